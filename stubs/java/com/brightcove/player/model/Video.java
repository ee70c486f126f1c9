// Stand-in for the Brightcove player SDK's Video (not served by a public registry): a stream address and its
// delivery type, as the SSBP video offer creates it.
package com.brightcove.player.model;

public class Video {
    private final String url;
    private final DeliveryType deliveryType;

    private Video(String url, DeliveryType deliveryType) {
        this.url = url;
        this.deliveryType = deliveryType;
    }

    public static Video createVideo(String url, DeliveryType deliveryType) {
        return new Video(url, deliveryType);
    }

    public String getUrl() {
        return url;
    }
}
