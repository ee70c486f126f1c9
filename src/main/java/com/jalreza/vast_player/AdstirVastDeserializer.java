package com.jalreza.vast_player;

import com.jalreza.common.Log;
import com.jalreza.vast_player.vast.VAST;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Parses a VAST document into its element model. The elements accept only element children (and
 * text or CDATA where they hold a value), so comments and whitespace-only text are dropped first.
 */
public class AdstirVastDeserializer {

    /** Null when the text is not XML or not a VAST document the model accepts. */
    public VAST deserializeVast(String xml) {
        // Any failure while parsing or building the model is logged and ends in null, so callers
        // only have to check for null.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringComments(true);
            // Off so CDATA sections stay their own nodes instead of being merged into the text
            // next to them.
            factory.setCoalescing(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(new StringReader(xml)));
            Node root = document.getDocumentElement();
            strip(root);
            return new VAST(root);
        } catch (Exception e) {
            Log.d(e);
            return null;
        }
    }

    /**
     * Removes comments and whitespace-only text below this node, going down through element
     * children. The next sibling is read before a removal, because removeChild detaches the child
     * from its siblings.
     */
    private static void strip(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.COMMENT_NODE
                    || (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())) {
                node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                strip(child);
            }
            child = next;
        }
    }
}
