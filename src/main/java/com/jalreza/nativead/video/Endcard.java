package com.jalreza.nativead.video;

import org.json.JSONObject;

/** The card shown when the video has ended. */
class Endcard extends Card {
    /**
     * Any InstantiationException comes from Card's constructor.
     */
    Endcard(JSONObject jsonObject) throws InstantiationException {
        super(jsonObject);
    }
}
