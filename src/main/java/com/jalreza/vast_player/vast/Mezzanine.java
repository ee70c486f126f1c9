/*
 * Reads a mezzanine element's attributes into typed fields and exposes them through getters and
 * visitor dispatch. String fields come straight from getAttribute, numeric fields are parsed with
 * Integer.parseInt, and check runs once all fields are set.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Mezzanine extends VastElement {
    @VastElement.VastXmlAttribute(name = "delivery", required = {"4.1","4.2"})
    private final String delivery;
    @VastElement.VastXmlAttribute(name = "type", required = {"4.1","4.2"})
    private final String type;
    @VastElement.VastXmlAttribute(name = "width", required = {"4.1","4.2"})
    private final int width;
    @VastElement.VastXmlAttribute(name = "height", required = {"4.1","4.2"})
    private final int height;
    @VastElement.VastXmlAttribute(name = "codec", optional = {"4.1","4.2"})
    private final String codec;
    @VastElement.VastXmlAttribute(name = "id", optional = {"4.1","4.2"})
    private final String id;
    @VastElement.VastXmlAttribute(name = "fileSize", optional = {"4.1","4.2"})
    private  int fileSize;
    @VastElement.VastXmlAttribute(name = "mediaType", optional = {"4.1","4.2"})
    private final String mediaType;

    public Mezzanine(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        Element mediaFileElement = (Element) node;
        delivery = mediaFileElement.getAttribute("delivery");
        type = mediaFileElement.getAttribute("type");
        // width and height have no presence check. An absent or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        width = Integer.parseInt(mediaFileElement.getAttribute("width"));
        height = Integer.parseInt(mediaFileElement.getAttribute("height"));
        codec = mediaFileElement.getAttribute("codec");
        id = mediaFileElement.getAttribute("id");
        // hasAttribute guards only against absence, so a missing fileSize leaves 0. fileSize=""
        // still reaches parseInt and throws NumberFormatException. MediaFile instead tests its
        // optional numbers with TextUtils.isEmpty.
        if(mediaFileElement.hasAttribute("fileSize")) {
            fileSize = Integer.parseInt(mediaFileElement.getAttribute("fileSize"));
        }
        // Like the other string attributes, an absent mediaType is stored as an empty string, not
        // null.
        mediaType = mediaFileElement.getAttribute("mediaType");
        check(this,mediaFileElement);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getCodec() {
        return codec;
    }

    public String getDelivery() {
        return delivery;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }
}
