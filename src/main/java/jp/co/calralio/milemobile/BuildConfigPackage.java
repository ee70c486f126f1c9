/*
 * React Native package that hands BuildConfigModule to the bridge: each createNativeModules call
 * builds one new module bound to the given context, and createViewManagers returns an empty list.
 */
package jp.co.calralio.milemobile;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers BuildConfigModule with React Native; this package provides no native views.
 */
public class BuildConfigPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new BuildConfigModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
