/*
 * Icon data read from JSON. type is required and throws when absent. html and imgSrc are each null
 * when missing, whatever the type says.
 */
package com.jalreza.nativead.video;

import org.json.JSONException;
import org.json.JSONObject;

/** An icon over a native video: {"type":"html","html":..} or {"type":"image","imgSrc":..}. */
class Icon {
    private final String type;
    private final String html;
    private final String imgSrc;

    Icon(JSONObject json) throws JSONException {
        type = json.getString("type");
        html = json.optString("html", null);
        imgSrc = json.optString("imgSrc", null);
    }

    String getType() {
        return type;
    }

    String getHtml() {
        return html;
    }

    String getImgSrc() {
        return imgSrc;
    }
}
