package com.jalreza.vast_player;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.vast_player.vast.DelayImpression;
import com.jalreza.vast_player.vast.Extension;
import com.jalreza.vast_player.vast.Impression;
import com.jalreza.vast_player.vast.InLine;

/**
 * Sends an inline ad's impressions when it starts playing: its Impression URLs at once, and the
 * delayed impressions of its adstir extensions after their offsets.
 */
public class AdstirVastImpressions {
    private final InLine inLine;
    private final String ua;

    public AdstirVastImpressions(InLine inLine, String ua) {
        this.inLine = inLine;
        this.ua = ua;
    }

    /**
     * Impression URLs go out at once, and each delayed impression is started here. Calling this
     * twice sends the Impression URLs twice.
     */
    public void trackImpressions() {
        for (Impression impression : inLine.getImpression()) {
            // The placeholder an InLine without impressions gets has no URL.
            if (impression.getContent() == null || impression.getContent().isEmpty()) {
                continue;
            }
            String url = AdstirVastAdMacroConverter.ConvertVideoMacro(impression.getContent());
            AdStirHttpClient.sendTrackingRequest(url, ua, 5);
        }
        // Extensions are optional. Without them only the plain Impression URLs are sent.
        if (inLine.getExtensions() != null) {
            for (Extension extension : inLine.getExtensions().getExtensions()) {
                for (DelayImpression delayImpression : extension.getDelayImpression()) {
                    delayImpression.startDelayImpression(ua);
                }
            }
        }
    }
}
