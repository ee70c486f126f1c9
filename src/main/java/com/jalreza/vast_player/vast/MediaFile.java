/*
 * Reads a media file element's attributes into typed fields when constructed. It exposes them
 * through getters, visitor dispatch and two derived checks, for delivery type and frame
 * orientation. Width and height are parsed strictly, while the three bitrate attributes fall back
 * to 0 when missing. cachePath is the only field not taken from the XML: callers set it with
 * setCachePath and read it back with getCachePath.
 */
package com.jalreza.vast_player.vast;

import android.text.TextUtils;

import com.jalreza.vast_player.VastVisitor;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MediaFile extends VastElement {
    /**
     * Fixed-size list built by Arrays.asList: entries can be replaced, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> allowTypes = Arrays.asList("video/mp4","video/3gpp","video/webm","video/x-matroska");

    @VastElement.VastXmlAttribute(name = "delivery", required = {"2.0","3.0","4.0","4.1","4.2"})
    private final String delivery;
    @VastElement.VastXmlAttribute(name = "type", required = {"2.0","3.0","4.0","4.1","4.2"})
    private final String type;
    @VastElement.VastXmlAttribute(name = "width", required = {"2.0","3.0","4.0","4.1","4.2"})
    private final int width;
    @VastElement.VastXmlAttribute(name = "height", required = {"2.0","3.0","4.0","4.1","4.2"})
    private final int height;
    @VastElement.VastXmlAttribute(name = "codec", optional = {"3.0","4.0","4.1","4.2"})
    private final String codec;
    @VastElement.VastXmlAttribute(name = "id", optional = {"2.0","3.0","4.0","4.1","4.2"})
    private final String id;
    @VastElement.VastXmlAttribute(name = "apiFramework", optional = {"2.0","3.0","4.0","4.1","4.2"})
    private final String apiFramework;
    @VastElement.VastXmlAttribute(name = "bitrate",optional = {"2.0","3.0","4.0","4.1","4.2"})
    private  int bitrate;
    @VastElement.VastXmlAttribute(name = "minBitrate",optional = {"3.0","4.0","4.1","4.2"})
    private  int minBitrate;
    @VastElement.VastXmlAttribute(name = "maxBitrate",optional = {"3.0","4.0","4.1","4.2"})
    private  int maxBitrate;
    @VastElement.VastXmlAttribute(name = "scalable",optional = {"2.0","3.0","4.0","4.1","4.2"})
    private final boolean scalable;
    @VastElement.VastXmlAttribute(name = "maintainAspectRatio",optional = {"2.0","3.0","4.0","4.1","4.2"})
    private final boolean maintainAspectRatio;
    @VastElement.VastXmlAttribute(name = "fileSize", optional = {"4.1","4.2"})
    private byte fileSize;
    @VastElement.VastXmlAttribute(name = "mediaType", optional = {"4.1","4.2"})
    private final String mediaType;

    /**
     * Not read from the XML, and null until setCachePath is called.
     */
    private String cachePath;

    /**
     * getOrientation never returns DEFAULT. ScreenOrientation uses it when its content matches
     * neither known value.
     */
    public enum ORIENTATION{
        DEFAULT,
        LANDSCAPE,
        PORTRAIT,
    }

    public boolean isProgressive(){
        // The match is exact and case-sensitive, so "Progressive" gives false. delivery comes from
        // getAttribute, so a missing attribute is an empty string, not null.
        return getDelivery().equals("progressive");
    }

    public MediaFile(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        Element mediaFileElement = (Element) node;
        delivery = mediaFileElement.getAttribute("delivery");
        type = mediaFileElement.getAttribute("type");
        // width and height must be present integers. An empty or non-numeric value makes
        // Integer.parseInt throw NumberFormatException, and that exception escapes before check
        // runs.
        width = Integer.parseInt(mediaFileElement.getAttribute("width"));
        height = Integer.parseInt(mediaFileElement.getAttribute("height"));
        codec = mediaFileElement.getAttribute("codec");
        id = mediaFileElement.getAttribute("id");
        apiFramework = mediaFileElement.getAttribute("apiFramework");

        // TextUtils.isEmpty covers both null and "", so an absent bitrate leaves the field at 0.
        // minBitrate and maxBitrate follow the same pattern below.
        String bitrateStr = mediaFileElement.getAttribute("bitrate");
        if (!TextUtils.isEmpty(bitrateStr)) {
            bitrate = Integer.parseInt(bitrateStr);
        }

        String minBitrateStr = mediaFileElement.getAttribute("minBitrate");
        if(!TextUtils.isEmpty(minBitrateStr)) {
            minBitrate = Integer.parseInt(minBitrateStr);
        }

        String maxBitrateStr = mediaFileElement.getAttribute("maxBitrate");
        if(!TextUtils.isEmpty(maxBitrateStr)) {
            maxBitrate = Integer.parseInt(maxBitrateStr);
        }

        scalable = parseAttributeToBoolean(mediaFileElement.getAttribute("scalable"));
        maintainAspectRatio = parseAttributeToBoolean(mediaFileElement.getAttribute("maintainAspectRatio"));
        mediaType = mediaFileElement.getAttribute("mediaType");
        // check runs last, after every attribute field has been filled.
        check(this,mediaFileElement);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getCodec() {
        return codec;
    }

    public String getDelivery() {
        return delivery;
    }

    public byte getFileSize() {
        return fileSize;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public String getMediaType() {
        return mediaType;
    }

    public int getMinBitrate() {
        return minBitrate;
    }

    public ORIENTATION getOrientation(){
        // Only a frame strictly wider than tall counts as landscape; everything else, square
        // frames included, is portrait. For example, 1280x720 gives LANDSCAPE, while 720x1280 and
        // 500x500 give PORTRAIT.
        if(this.height < this.width){
            return ORIENTATION.LANDSCAPE;
        }
        return ORIENTATION.PORTRAIT;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    public boolean isScalable() {
        return scalable;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
