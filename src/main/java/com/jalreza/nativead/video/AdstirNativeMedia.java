/*
 * Mutable holder for one video file of a native video ad: its type, URL, width and height, all set
 * through setters. NativeVideoView caches the file found at getUrl().
 */
package com.jalreza.nativead.video;

/** One video file of a native video ad. */
class AdstirNativeMedia {
    private String type;
    private String url;
    private int width;
    private int height;

    String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    int getHeight() {
        return height;
    }

    void setHeight(int height) {
        this.height = height;
    }
}
