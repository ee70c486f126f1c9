// Stand-in for React Native's instance manager: holds the app's packages, and makes the React context with the
// packages' modules when the app is loaded (at once: there is no JavaScript engine to start).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = new ArrayList<>(packages);
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public synchronized void createReactContextInBackground() {
        // Builds at once on the caller's thread, and later calls do nothing, unlike React Native,
        // which builds on a background thread.
        if (currentReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(application);
            new NativeModuleRegistry(context, packages);
            currentReactContext = context;
        }
    }

    public synchronized ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void onHostResume(Activity activity) {
        ReactContext context = getCurrentReactContext();
        if (context != null) context.onHostResume(activity);
    }

    public void onHostDestroy(Activity activity) {
        ReactContext context = getCurrentReactContext();
        if (context != null && context.getCurrentActivity() == activity) context.onHostDestroy();
    }
}
