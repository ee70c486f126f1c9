package com.facebook.react;

import java.util.ArrayList;
import java.util.Arrays;

import com.brivavik.BrivavikPackage;
import jp.telroto.shared.SharedPreferencesPackage;
import org.devio.rn.splashscreen.SplashScreenReactPackage;

/**
 * The autolinked packages (what React Native's Gradle plugin generates from the app's native dependencies): those of
 * this tree's library modules and npm packages. MainApplication adds the app's own packages to them.
 */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        // A new mutable list on each call, so MainApplication can add its own packages to it.
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new SplashScreenReactPackage(),
                new SharedPreferencesPackage(),
                new BrivavikPackage()));
    }
}
