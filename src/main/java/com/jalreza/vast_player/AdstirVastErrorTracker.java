/*
 * Fills each Error URL's macros with the given code and sends the result as a tracking request,
 * using the user agent stored by setup.
 */
package com.jalreza.vast_player;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.vast_player.vast.Error;

import java.util.List;

/**
 * Sends a VAST document's Error URLs with the error code filled in.
 */
public class AdstirVastErrorTracker {
    /**
     * Shared by every trackError call, and null until setup runs.
     */
    private static String ua;

    public static void setup(String userAgent) {
        ua = userAgent;
    }

    public static void trackError(List<Error> errors, VASTErrorCode errorCode) {
        if (errors == null) {
            return;
        }
        for (Error error : errors) {
            if (error.getContent() == null || error.getContent().isEmpty()) {
                continue;
            }
            String url = AdstirVastAdMacroConverter.ConvertVideoMacro(error.getContent(), errorCode);
            AdStirHttpClient.sendTrackingRequest(url, ua, 5);
        }
    }
}
