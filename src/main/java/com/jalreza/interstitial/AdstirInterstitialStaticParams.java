package com.jalreza.interstitial;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the start-up request tells the SDK about the app's spots: the kind of ad each one serves,
 * video (VAST) or fullscreen (MRAID).
 */
public class AdstirInterstitialStaticParams {
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_FULLSCREEN = "fullscreen";

    /**
     * Spot number to type. update never clears it, so spots named by an earlier answer stay until
     * a later answer names them again.
     */
    private final Map<Integer, String> spotTypes = new HashMap<>();

    /** Reads {"spots":{"<spot no>":{"type":"video"|"fullscreen"}}}. */
    synchronized void update(JSONObject init) {
        JSONObject spots = init.optJSONObject("spots");
        if (spots == null) {
            return;
        }
        java.util.Iterator<String> keys = spots.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject spot = spots.optJSONObject(key);
            if (spot != null) {
                // A spot with no "type" counts as video. A key that isn't a decimal number throws
                // NumberFormatException, which ends the update with the earlier keys already
                // stored.
                spotTypes.put(Integer.parseInt(key), spot.optString("type", TYPE_VIDEO));
            }
        }
    }

    /** A spot the start-up answer doesn't name serves video. */
    synchronized String getSpotType(int spotNo) {
        String type = spotTypes.get(spotNo);
        return type == null ? TYPE_VIDEO : type;
    }
}
