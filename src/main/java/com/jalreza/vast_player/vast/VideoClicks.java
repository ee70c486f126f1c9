/*
 * Builds the click section of an ad from a DOM node: the constructor walks the direct children,
 * parsing at most one ClickThrough and any number of ClickTracking and CustomClick entries, then
 * validates the result with check. mergeVideoClicks later folds another instance's clicks into
 * this one and re-parents the adopted tracking and custom entries.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.vast_player.VastVisitor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**<h4>2.0 - 4.2</h4>
 * <p>ClickThrough、ClickTracking、CustomClickの各要素を保持する要素。</p>
 *
 */
public class VideoClicks extends VastElement {

    /**
     * <p>ClickThrough要素</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "ClickThrough", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private ClickThrough clickThrough;

    /**
     * <p>ClickTracking要素のリスト。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "ClickTracking", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final List<ClickTracking> clickTrackings = new ArrayList<>();

    /**
     * <p>CustomClick要素のリスト。</p>
     */
    @VastXmlElement(bounded = Bounded.ZERO_OR_ONE, name = "CustomClick", optional = {"2.0", "3.0", "4.0", "4.1", "4.2"})
    private final List<CustomClick> customClicks = new ArrayList<>();

    /**
     * <p>Nodeを解析して新しいインスタンスを生成する。</p>
     *
     * @param parent 親要素。
     */
    public VideoClicks(final VastElement parent, final Node node) throws AdstirVastElementException {
        super(parent, node);
        // Only direct children are visited; any node whose name matches none of the cases,
        // including DOM text or comment nodes named "#text" or "#comment", reaches the default
        // branch and aborts construction.
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            final Node n = node.getChildNodes().item(i);
            final String name = n.getNodeName();
            switch (name) {
                case "ClickThrough":
                    // A second ClickThrough throws rather than replacing the first one.
                    if (clickThrough == null) {
                        clickThrough = new ClickThrough(this, n);
                    } else {
                        throw new AdstirVastElementException(this.getClass().getSimpleName() + " does not allow multiple " + name + " element.");
                    }
                    break;
                case "ClickTracking":
                    clickTrackings.add(new ClickTracking(this, n));
                    break;
                case "CustomClick":
                    customClicks.add(new CustomClick(this, n));
                    break;
                default:
                    throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow Node : " + n.getNodeName());
            }
        }
        // Validation runs after every child has been assigned, so it sees the finished instance.
        check(this, (Element) node);
    }

    @Override
    public void accept(final VastVisitor visitor) {
        visitor.visit(this);
    }

    public ClickThrough getClickThrough() {
        return clickThrough;
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this instance.
     */
    public List<ClickTracking> getClickTrackings() {
        return clickTrackings;
    }

    public List<CustomClick> getCustomClicks() {
        return customClicks;
    }

    /**
     * <p>与えられたクリックにて、未設定のパラメータを本インスタンスへ補完する。</p>
     *
     * <p>ClickTrackingとCustomClickに関しては、引数による自身への追加のみを行う。</p>
     *
     * @param vc クリック情報のインスタンス。
     */
    public void mergeVideoClicks(final VideoClicks vc) {
        // An existing ClickThrough is kept; only when this has none is the one from vc taken over,
        // and it is the same object, not a copy.
        if (getClickThrough() == null) {
            clickThrough = vc.getClickThrough();
        }
        // Entries from vc are appended after this instance's own ones, with setParent pointing
        // each at this; vc's lists still hold the same objects afterwards.
        for (final ClickTracking ct : vc.getClickTrackings()) {
            clickTrackings.add(ct);
            ct.setParent(this);
        }
        for (final CustomClick cc : vc.getCustomClicks()) {
            customClicks.add(cc);
            cc.setParent(this);
        }
    }
}
