/*
 * Collects every Verification child of an element into a list and throws on any other child.
 * mergeWrapperAdVerification can then append the verifications of another instance.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AdVerifications extends VastElement {
    public AdVerifications(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        // Each child is turned into a Verification in document order; any other name aborts
        // construction.
        for (int i = 0; i < node.getChildNodes().getLength(); ++i) {
            Node childNode = node.getChildNodes().item(i);
            switch (childNode.getNodeName()) {
                case "Verification" -> verification.add(new Verification(this, childNode));
                default -> throw new AdstirVastElementException(
                    getClass().getSimpleName() + " is not allow Node : " + childNode.getNodeName());
            }
        }
        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public List<Verification> getVerification() {
        return verification;
    }

    /**
     * The field is declared below the constructor, but Java runs field initializers before the
     * constructor body, so the list exists when the loop adds to it.
     */
    @VastXmlElement(name = "Verification", optional = {"4.0", "4.1", "4.2"}, bounded = VastElement.Bounded.ZERO_OR_ONE)
    private final List<Verification> verification = new ArrayList<>();

    /**
     * Null input is a no-op. Each merged Verification is re-parented to this instance and appended
     * after the existing entries, so this list keeps its own entries first, while the other
     * instance's list still refers to the same objects.
     */
    public void mergeWrapperAdVerification(AdVerifications wrapperAdVerification) {
        if(wrapperAdVerification == null) {
            return;
        }
        for(Verification verification : wrapperAdVerification.getVerification()) {
            verification.setParent(this);
            this.verification.add(verification);
        }
    }
}
