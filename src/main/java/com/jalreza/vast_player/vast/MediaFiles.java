/*
 * Groups the media entries of a creative. The constructor walks the element's children once and
 * builds a MediaFile, Mezzanine, InteractiveCreativeFile or ClosedCaptionFiles for each one,
 * always with this as its parent. The three lists keep document order and start empty, so their
 * getters never return null. closedCaptionFiles stays null when that child is absent.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MediaFiles extends VastElement {

    @VastElement.VastXmlElement(name = "MediaFile",bounded = VastElement.Bounded.ONE_OR_MORE, required = {"2.0","3.0","4.0","4.1","4.2"})
    private final List<MediaFile> mediaFile = new ArrayList<>();

    @VastElement.VastXmlElement(name = "Mezzanine",bounded = VastElement.Bounded.ZERO_OR_ONE,  optional = {"4.0","4.1","4.2"})
    private final List<Mezzanine> mezzanine = new ArrayList<>();

    @VastElement.VastXmlElement(name ="InteractiveCreativeFile",bounded = VastElement.Bounded.ZERO_OR_ONE, optional = {"4.2"} )
    private final List<InteractiveCreativeFile> interactiveCreativeFiles = new ArrayList<>();

    @VastElement.VastXmlElement(name = "ClosedCaptionFiles", bounded = VastElement.Bounded.ZERO_OR_ONE,  optional = {"4.1","4.2"})
    private ClosedCaptionFiles closedCaptionFiles;

    public MediaFiles(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        // Any child whose node name is not one of the four cases throws and aborts the whole
        // parse, including text nodes named "#text".
        for(int i = 0; i < node.getChildNodes().getLength(); ++i) {
            Node childNode = node.getChildNodes().item(i);
            String nodeName = childNode.getNodeName();
            switch (nodeName) {
                case "MediaFile":
                    // MediaFile, Mezzanine and InteractiveCreativeFile are appended without a
                    // count check, so every repeat is kept.
                    mediaFile.add(new MediaFile(this, childNode));
                    break;
                case "Mezzanine":
                    mezzanine.add(new Mezzanine(this, childNode));
                    break;
                case "ClosedCaptionFiles":
                    // ClosedCaptionFiles may appear only once: a second one throws rather than
                    // replacing the first.
                    if (closedCaptionFiles != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
                    }
                    closedCaptionFiles = new ClosedCaptionFiles(this, childNode);
                    break;
                case "InteractiveCreativeFile":
                    interactiveCreativeFiles.add(new InteractiveCreativeFile(this, childNode));
                    break;
                default:
                    throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : "+childNode.getNodeName());
            }
        }
        // check runs after all children are attached.
        check(this,(Element)node);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public ClosedCaptionFiles getClosedCaptionFiles() {
        return closedCaptionFiles;
    }

    public List<InteractiveCreativeFile> getInteractiveCreativeFiles() {
        return interactiveCreativeFiles;
    }

    /**
     * Returns the live list, so this object sees any changes a caller makes.
     */
    public List<MediaFile> getMediaFile() {
        return mediaFile;
    }

    public List<Mezzanine> getMezzanine() {
        return mezzanine;
    }
}
