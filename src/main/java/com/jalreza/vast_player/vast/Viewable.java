/*
 * Represents a Viewable entry under ViewableImpression; the constructor reads no attributes or
 * children itself and only hands the node to the base class and check.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**<h4>4.0 - 4.2</h4>
 * <p>{@link ViewableImpression}要素内の、
 * Viewableに関する子要素。</p>
 *
 */
public class Viewable extends VastElement{

    /**
     * <p>Nodeを解析して新しいインスタンスを生成する。</p>
     *
     * @param parent 親要素。
     */
    public Viewable(final VastElement parent, final Node node) throws AdstirVastElementException{
        super(parent, node);
        check(this, (Element) node);
    }

    @Override
    public void accept(final VastVisitor visitor) {
        visitor.visit(this);
    }
}
