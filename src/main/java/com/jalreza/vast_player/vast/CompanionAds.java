/*
 * Parses a CompanionAds element into a list of Companion objects, one per child, and exposes its
 * required attribute as an enum. The constructor rejects any child that is not a Companion, then
 * runs VastElement.check. mergeWrapperCompanionAds later appends companions taken from another
 * CompanionAds.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 하나 이상의 Companion 요소를 담는 CompanionAds 요소.
 */
public class CompanionAds extends VastElement {
    public static enum REQUIRED_TYPE {
        ALL,
        ANY,
        NONE;

        private REQUIRED_TYPE() {
        }
    }
    /**
     * Companion 요소
     */
    @VastXmlElement(
            name = "Companion",
            bounded = Bounded.ONE_OR_MORE,
            required = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final List<Companion> companion = new ArrayList();
    /**
     * @required : CompanionAds.REQUIRED_TYPE
     */
    @VastXmlAttribute(
            name = "required",
            optional = {"3.0", "4.0", "4.1", "4.2"}
    )
    private final String required;

    public CompanionAds(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element domElement = (Element) node;
        this.required = domElement.getAttribute("required");
        int i = 0;

        for (int count = node.getChildNodes().getLength(); i < count; i++) {
            Node child = node.getChildNodes().item(i);
            String tagName = child.getNodeName();
            // Unlike Companion, this loop does not skip comment nodes: any child not named exactly
            // Companion throws.
            if (!tagName.equals("Companion")) {
                throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : " + child.getNodeName());
            }
            this.companion.add(new Companion(this, child));
        }

        VastElement.check(this, domElement);
    }

    public List<Companion> getCompanion() {
        return this.companion;
    }

    public REQUIRED_TYPE getRequiredType() {
        REQUIRED_TYPE rt;
        // Exact, case-sensitive match: "all" gives ALL and "any" gives ANY, while any other value,
        // as with an absent attribute, gives NONE.
        switch (this.required) {
            case "all":
                rt = REQUIRED_TYPE.ALL;
                break;
            case "any":
                rt = REQUIRED_TYPE.ANY;
                break;
            default:
                rt = REQUIRED_TYPE.NONE;
        }

        return rt;
    }

    /**
     * Appends the wrapper's companions after this element's own and re-parents each one to this.
     * The same objects also stay in the wrapper's list, since nothing is removed there.
     */
    public void mergeWrapperCompanionAds(CompanionAds wrapperCompanionAds) {
        Iterator<Companion> iterator = wrapperCompanionAds.getCompanion().iterator();

        while (iterator.hasNext()) {
            Companion element = iterator.next();
            this.companion.add(element);
            element.setParent(this);
        }

    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
