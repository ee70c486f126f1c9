/*
 * Builds a parsed node for a linear extension element from a DOM node, reading its skipoffset
 * attribute and at most one PlayerAdParameters child, and exposes both to visitors and callers.
 * The constructor fills the fields and then hands the object to check. mergeExtension lets a
 * second instance donate its PlayerAdParameters when this one has none, and re-parents it to this
 * object.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LinearExtension extends VastElement{
    @VastElement.VastXmlElement(name = "PlayerAdParameters", bounded = VastElement.Bounded.ZERO_OR_ONE,  optional = {"2.0","3.0","4.0","4.1","4.2"})
    private PlayerAdParameters playerAdParameters;
    @VastElement.VastXmlAttribute(name = "skipoffset",optional = {"2.0","3.0","4.0","4.1","4.2"})
    private final String skipoffset;

    public LinearExtension(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        Element linearElement = (Element) node;
        // getAttribute returns an empty string rather than null when the attribute is absent, so
        // skipoffset is never null here.
        skipoffset = linearElement.getAttribute("skipoffset");

        // Every child node must be a PlayerAdParameters element. Any other node name throws,
        // including text nodes, which DOM reports as "#text".
        for(int i = 0; i < linearElement.getChildNodes().getLength(); ++i) {
            Node childNode = linearElement.getChildNodes().item(i);
            String nodeName = childNode.getNodeName();
            switch (nodeName) {
                case "PlayerAdParameters":
                    // A second PlayerAdParameters child throws instead of overwriting the first
                    // one.
                    if (this.playerAdParameters != null) {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + nodeName + " element.");
                    }
                    playerAdParameters = new PlayerAdParameters(this, childNode);
                    break;
                default:
                    throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : "+childNode.getNodeName());
            }
        }
        // check is called only after skipoffset and the child element are set.
        check(this,linearElement);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }


    public PlayerAdParameters getPlayerAdParameters() {
        return playerAdParameters;
    }

    public String getSkipoffset() {
        return skipoffset;
    }

    public void mergeExtension(LinearExtension e){
        // Only fills a gap: an existing PlayerAdParameters here is kept, and a null one in e
        // changes nothing. Afterwards both instances hold the same object, and its parent points
        // to this one.
        if(this.playerAdParameters==null && e.getPlayerAdParameters()!=null){
            this.playerAdParameters = e.getPlayerAdParameters();
            this.playerAdParameters.setParent(this);
        }
    }

    @Deprecated
    public void setPlayerAdParameters(VastElement parent,PlayerAdParameters playerAdParameters) {
        this.playerAdParameters = playerAdParameters;
        this.playerAdParameters.setParent(parent);
    }
}
