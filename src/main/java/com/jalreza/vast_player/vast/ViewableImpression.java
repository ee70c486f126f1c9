/*
 * Parses a ViewableImpression node into its id attribute and three lists, one each for Viewable,
 * NotViewable and ViewUndetermined children, and validates the result with check.
 * mergeWrapperViewableImpression appends another instance's entries, so entries gathered from a
 * wrapper can be combined with earlier ones while this instance keeps its own id.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**<h4>4.0 - 4.2</h4>
 * <p>視認性についてのトラッキング要素の情報を保持する要素。</p>
 *
 */
public class ViewableImpression extends VastElement {

    /**
     * <p>Viewable要素のリスト。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_MORE,name = "Viewable",optional = {"4.0", "4.1", "4.2"})
    private final List<Viewable> viewable = new ArrayList<>();

    /**
     * <p>NotViewable要素のリスト。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_MORE,name = "NotViewable",optional = {"4.0", "4.1", "4.2"})
    private final List<NotViewable> notViewable = new ArrayList<>();

    /**
     * <p>ViewUndetermined要素のリスト。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_MORE,name = "ViewUndetermined",optional = {"4.0", "4.1", "4.2"})
    private final List<ViewUndetermined> viewUndetermined = new ArrayList<>();

    /**
     * <p>Node内のid属性情報。</p>
     */
    @VastXmlAttribute(name = "id",optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final String id;

    /**
     * <p>Nodeを解析して新しいインスタンスを生成する。</p>
     *
     * @param parent 親要素。
     */
    public ViewableImpression(final VastElement parent, final Node node) throws AdstirVastElementException{
        super(parent, node);
        final Element e = (Element) node;
        // For an absent id attribute, the DOM getAttribute call yields an empty string rather than
        // null.
        id = e.getAttribute("id");
        // Each child is dispatched by node name; repeated names are all kept in document order,
        // and any other name, including DOM text nodes, throws.
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            final Node n = node.getChildNodes().item(i);
            final String name = n.getNodeName();
            switch (name) {
                case "Viewable":
                    viewable.add(new Viewable(this, n));
                    break;
                case "NotViewable":
                    notViewable.add(new NotViewable(this, n));
                    break;
                case "ViewUndetermined":
                    viewUndetermined.add(new ViewUndetermined(this, n));
                    break;
                default:
                    throw new AdstirVastElementException( this.getClass().getSimpleName() + " is not allow Node : " + n.getNodeName());
            }
        }
        // Checks run on the filled instance after all children are parsed.
        check(this, e);
    }

    @Override
    public void accept(final VastVisitor visitor) {
        visitor.visit(this);
    }

    public String getId() {
        return id;
    }

    /**
     * These getters return the internal lists, so changes made by a caller affect this instance.
     */
    public List<NotViewable> getNotViewable() {
        return notViewable;
    }

    public List<ViewUndetermined> getViewUndetermined() {
        return viewUndetermined;
    }

    public List<Viewable> getViewable() {
        return viewable;
    }

    /**
     * <p>Wrapperを解析して得られたViewableImpressionを、
     * 前に解析されたViewableImpression類へマージする。</p>
     *
     * @param vi ViewableImpression。
     */
    public void mergeWrapperViewableImpression(final ViewableImpression vi) {
        // A null argument leaves this instance untouched.
        if (vi == null) {
            return;
        }
        //IDは取り込まない。
        viewable.addAll(vi.viewable);
        notViewable.addAll(vi.notViewable);
        viewUndetermined.addAll(vi.viewUndetermined);
    }
}
