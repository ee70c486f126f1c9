package com.jalreza.common.endpoint;

/**
 * The video ad server: start-up and the VAST request.
 */
public class InterstitialEndPoint extends EndPoint {
    @Override
    public String get(EndPointType type) {
        // Any type but INIT, including AD, resolves to the VAST ad path.
        return type == EndPointType.INIT ? url("/video/init") : url("/video/ad");
    }
}
