package com.jalreza.common.endpoint;

/**
 * The fullscreen (MRAID) ad. get(AD) is the attribute of the script tag that loads the ad script;
 * get() is the ad tag URL itself.
 */
public class SwipeInterstitialEndPoint extends EndPoint {
    @Override
    public String get() {
        return url("/fullscreen/ad.js");
    }

    @Override
    public String get(EndPointType type) {
        // AD yields a quoted src attribute, not a URL, ready to splice into a script tag.
        return type == EndPointType.INIT ? url("/video/init") : "src=\"" + get() + "\"";
    }
}
