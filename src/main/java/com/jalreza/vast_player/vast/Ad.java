/*
 * Builds one ad of a parsed VAST tree from a DOM element, reading its id, sequence and adType
 * attributes and its single child, which must be a Wrapper or an InLine. The finished object is
 * walked through accept. mergeWrapperIntoInLine hands a given Wrapper to its InLine, and
 * removeWrapper drops its own Wrapper.
 */
package com.jalreza.vast_player.vast;

import android.text.TextUtils;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Ad extends VastElement {
    @VastXmlElement(name = "Wrapper", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}, bounded = VastElement.Bounded.ZERO_OR_ONE)
    private Wrapper wrapper;
    @VastXmlElement(name = "InLine", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}, bounded = VastElement.Bounded.ZERO_OR_ONE)
    private InLine inLine;
    @VastXmlAttribute(name = "id", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final String id;
    @VastXmlAttribute(name = "sequence", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private int sequence = 0;
    @VastXmlAttribute(name = "adType", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private String adType = "video";

    public Ad(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        // The count covers every DOM child node, so an element with none or with two children is
        // rejected before any attribute is read.
        if (element.getChildNodes().getLength() != 1) {
            throw new AdstirVastElementException("Ad is only one child node allowed.");
        }
        id = element.getAttribute("id");
        String sequenceString = element.getAttribute("sequence");
        // A non-numeric value such as "1a" makes Integer.parseInt throw NumberFormatException,
        // which is not wrapped in AdstirVastElementException.
        if(!TextUtils.isEmpty(sequenceString))
            this.sequence = Integer.parseInt(sequenceString);
        String adTypeString = element.getAttribute("adType");
        if(!TextUtils.isEmpty(adTypeString)) {
            this.adType = adTypeString;
        }
        // The child's name alone decides which field is set, so a successfully built Ad holds
        // exactly one of wrapper or inLine until removeWrapper is called.
        String childNodeName = element.getChildNodes().item(0).getNodeName();
        switch (childNodeName) {
            case "Wrapper":
                if (wrapper != null) {
                    throw new AdstirVastElementException(
                            getClass().getSimpleName() + " does not allow multiple " + element.getChildNodes().item(0).getNodeName() + "element.");
                }
                wrapper = new Wrapper(this, element.getChildNodes().item(0));
                break;
            case "InLine":
                if (inLine != null) {
                    throw new AdstirVastElementException(
                            getClass().getSimpleName() + " does not allow multiple " + element.getChildNodes().item(0).getNodeName() + "element.");
                }
                inLine = new InLine(this, element.getChildNodes().item(0));
                break;
            default:
                throw new AdstirVastElementException(
                        getClass().getSimpleName() + " is not allow Node : " + element.getChildNodes().item(0).getNodeName());
        }
        // check runs last, after every annotated field has been assigned.
        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getAdType() {
        return adType;
    }

    public String getId() {
        return id;
    }

    public InLine getInLine() {
        return inLine;
    }

    public int getSequence() {
        return sequence;
    }

    public Wrapper getWrapper() {
        return wrapper;
    }

    /**
     * Only an ad holding an InLine takes part in the merge; for a Wrapper-only ad the call does
     * nothing.
     */
    public void mergeWrapperIntoInLine(Wrapper outerWrapper) {
        if(inLine != null) {
            inLine.mergeWrapper(outerWrapper);
        }
    }

    public void removeWrapper() {
        wrapper = null;
    }
}
