package com.jalreza.fullscreen.mediationadapter;

import com.jalreza.common.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the network adapter the ad server names, by class name. Null when the app doesn't hold
 * that adapter.
 */
public class AdapterFactory {
    public static AdapterBase getAdapter(String className, HashMap<String, String> params) {
        try {
            // The class must be an AdapterBase with a public constructor taking a Map; anything
            // else, or an absent class, gives null.
            return (AdapterBase) Class.forName(className).getConstructor(Map.class).newInstance(params);
        } catch (Throwable t) {
            Log.d("no adapter: " + className);
            return null;
        }
    }
}
