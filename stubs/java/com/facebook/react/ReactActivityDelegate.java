// Stand-in for React Native's activity delegate: loads the app's main component, that is, makes the React
// context with the app's modules and shows the root view JavaScript would draw into (no engine runs the bundle,
// so the root view stays empty).
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    protected void onCreate(Bundle savedInstanceState) {
        loadApp(mainComponentName);
    }

    protected void loadApp(String appKey) {
        ReactInstanceManager manager = getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        FrameLayout rootView = new FrameLayout(activity);
        // The key is only kept as the tag; React Native starts the component with it instead.
        rootView.setTag(appKey);
        activity.setContentView(rootView);
    }

    protected void onResume() {
        getReactNativeHost().getReactInstanceManager().onHostResume(activity);
    }

    protected void onDestroy() {
        getReactNativeHost().getReactInstanceManager().onHostDestroy(activity);
    }
}
