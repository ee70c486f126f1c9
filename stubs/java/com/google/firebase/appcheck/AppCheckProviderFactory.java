// Stand-in for Firebase App Check (not served on Maven Central): the kind of attestation provider an app installs.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
