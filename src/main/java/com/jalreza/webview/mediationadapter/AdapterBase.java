package com.jalreza.webview.mediationadapter;

import java.util.Map;

/**
 * Base of the adapters that show a network's ad in place of the web view: the fullscreen one's
 * contract (parameters, fetch with a listener, the ad view, destroy).
 */
public abstract class AdapterBase extends com.jalreza.fullscreen.mediationadapter.AdapterBase {
    /**
     * Passes param unchanged to the fullscreen base; this class adds no state of its own.
     */
    public AdapterBase(Map<String, String> param) {
        super(param);
    }
}
