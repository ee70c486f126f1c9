// Stand-in for Firebase App Check (not served on Maven Central): keeps the provider factory the app installs; it
// attests nothing and fetches no token (that needs Google's servers).
package com.google.firebase.appcheck;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();
    private AppCheckProviderFactory factory;

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Firebase, this needs no initialized default FirebaseApp; Firebase's getInstance
     * throws IllegalStateException without one.
     */
    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        this.factory = factory;
    }

    public AppCheckProviderFactory getInstalledAppCheckProviderFactory() {
        return factory;
    }
}
