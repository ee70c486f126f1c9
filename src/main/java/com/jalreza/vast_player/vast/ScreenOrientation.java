/*
 * Maps an element's text to a MediaFile.ORIENTATION value, and any unrecognized text becomes
 * DEFAULT.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ScreenOrientation extends VastElement{
    MediaFile.ORIENTATION orientation;

    public ScreenOrientation(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        // Matching is exact and case-sensitive. "landscape" gives LANDSCAPE, but "Landscape", or
        // "landscape" with a leading space, falls through to DEFAULT.
        switch (getContent()){
            case "portrait":
                this.orientation = MediaFile.ORIENTATION.PORTRAIT;
                break;
            case "landscape":
                this.orientation = MediaFile.ORIENTATION.LANDSCAPE;
                break;
            default:
                this.orientation = MediaFile.ORIENTATION.DEFAULT;
                break;
        }

        check(this,(Element)node);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public MediaFile.ORIENTATION getOrientation() {
        return orientation;
    }
}
