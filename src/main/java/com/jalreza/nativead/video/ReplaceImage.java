package com.jalreza.nativead.video;

import org.json.JSONObject;

/** The card shown in place of the video while it can't play. */
class ReplaceImage extends Card {
    ReplaceImage(JSONObject jsonObject) throws InstantiationException {
        super(jsonObject);
    }
}
