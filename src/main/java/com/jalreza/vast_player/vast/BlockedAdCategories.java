/*
 * Reads an element with an authority attribute whose text lists category codes, and answers
 * whether a given Category falls under it.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BlockedAdCategories extends VastElement {
    @VastXmlAttribute(name = "authority", required = {"4.1", "4.2"})
    private final String authority;
    public BlockedAdCategories(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element element = (Element) node;
        authority = element.getAttribute("authority");

        check(this, element);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * Matching needs an exact authority match and an exact match with one list entry, since
     * entries are not trimmed; e.g. content "12,15" blocks "15" but not " 15" or "1".
     */
    public boolean isBlocked(Category category) {
        if(!category.getAuthority().equals(getAuthority())) {
            return false;
        }
        // content is a comma separated list of blocked category codes
        for(String no : getContent().split(",")) {
            if(category.getContent().equals(no)) {
                return true;
            }
        }
        return false;
    }
}
