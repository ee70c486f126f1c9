/*
 * Holds a template element whose content is HTML with bracketed placeholders, plus flags saying
 * which ad fields the template uses. canShowTemplate checks that an InLine ancestor exists and
 * that the content is non-empty. It also checks that each field flagged by useDescription,
 * useAdvertiser, useCta or useIcon has a source, looking at the InLine and, when this template's
 * parent is an AdParameters, at its PlayerAdParameters. getHtml runs that check and takes the
 * click-through from the Companion that owns the given StaticResource. It then substitutes escaped
 * values into the placeholders, with PlayerAdParameters values taking precedence over the
 * InLine's.
 */
package com.jalreza.vast_player.vast;

import android.text.TextUtils;

import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import util001.framework.init.ConstantsA;

public class CompanionTemplate extends VastElement {
    @VastXmlAttribute(
            name = "type",
            required = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final String type;
    @VastXmlAttribute(
            name = "useAdTitle",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final boolean useAdTitle;
    @VastXmlAttribute(
            name = "useDescription",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final boolean useDescription;
    @VastXmlAttribute(
            name = "useAdvertiser",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final boolean useAdvertiser;
    @VastXmlAttribute(
            name = "useCta",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final boolean useCta;
    @VastXmlAttribute(
            name = "useIcon",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final boolean useIcon;
    @VastXmlAttribute(
            name = "templateId",
            optional = {"2.0", "3.0", "4.0", "4.1", "4.2"}
    )
    private final String templateId;

    public CompanionTemplate(VastElement parent, Node node) throws AdstirVastElementException {
        super(parent, node);
        Element e = (Element) node;
        this.type = e.getAttribute(ConstantsA.CompanionTemplateTYPE);
        // Each flag is read through parseAttributeToBoolean with false passed in; useAdTitle is
        // stored, but canShowTemplate never tests it.
        this.useAdTitle = parseAttributeToBoolean(e.getAttribute("useAdTitle"), false);
        this.useDescription = parseAttributeToBoolean(e.getAttribute("useDescription"), false);
        this.useAdvertiser = parseAttributeToBoolean(e.getAttribute("useAdvertiser"), false);
        this.useCta = parseAttributeToBoolean(e.getAttribute("useCta"), false);
        this.useIcon = parseAttributeToBoolean(e.getAttribute("useIcon"), false);
        this.templateId = e.getAttribute("templateId");
        VastElement.check(this, e);
    }

    /**
     * Checks run in order, and the first failing one returns false. Description may come from the
     * InLine or the player parameters, advertiser only from the InLine, and CTA and icon only from
     * the player parameters. Example: with useCta true and a parent that is not AdParameters,
     * playerAdParameters stays null and the result is false, even if the InLine has everything
     * else.
     */
    public boolean canShowTemplate() {
        String html = this.getContent();
        PlayerAdParameters playerAdParameters = null;
        // Player parameters are looked up only when this template sits directly under an
        // AdParameters; a template whose parent is a CompanionAdsExtension sees none.
        if (this.getParent() instanceof AdParameters) {
            AdParameters adParameters = (AdParameters) this.getParent();
            playerAdParameters = adParameters.getPlayerAdParameters();
        }

        InLine inLine = (InLine) this.findParent(InLine.class);
        if (inLine == null) {
            return false;
        } else if (TextUtils.isEmpty(html)) {
            return false;
        } else if (this.isUseDescription() && inLine.getDescription() == null && (playerAdParameters == null || playerAdParameters.getDescription() == null)) {
            return false;
        } else if (this.isUseAdvertiser() && inLine.getAdvertiser() == null) {
            return false;
        } else if (this.isUseCta() && (playerAdParameters == null || playerAdParameters.getCtaButton() == null)) {
            return false;
        } else {
            // The icon test passes when the flag is off, or when player parameters carry an icon
            // image.
            return !this.isUseIcon() || playerAdParameters != null && playerAdParameters.getIconImage() != null;
        }
    }

    /**
     * Returns "" whenever canShowTemplate fails, the StaticResource is not a direct child of a
     * Companion, or that Companion has no CompanionClickThrough. The click-through comes from the
     * resource's own Companion, not from this template's ancestors.
     */
    public String getHtml(StaticResource staticResource) {
        InLine inLine = (InLine) this.findParent(InLine.class);
        if (this.canShowTemplate() && inLine != null) {
            if (!(staticResource.getParent() instanceof Companion)) {
                return "";
            } else {
                Companion companion = (Companion) staticResource.getParent();
                if (companion.getCompanionClickThrough() == null) {
                    return "";
                } else {
                    String template = this.getContent();
                    PlayerAdParameters playerAdParameters = null;
                    if (this.getParent() instanceof AdParameters) {
                        AdParameters adParameters = (AdParameters) this.getParent();
                        playerAdParameters = adParameters.getPlayerAdParameters();
                    }

                    // Starts from the InLine's values, then lets any PlayerAdParameters value
                    // replace them. For example, InLine title A and player title B give B, while a
                    // player block without a title keeps A. An absent description, advertiser, CTA
                    // or icon stays an empty string.
                    String adTitle = inLine.getAdTitle().getContent();
                    String clickThrough = companion.getCompanionClickThrough().getContent();
                    String staticResourceImage = staticResource.getContent();
                    String xml = "";
                    if (inLine.getDescription() != null) {
                        xml = inLine.getDescription().getContent();
                    }

                    String advertiser = "";
                    if (inLine.getAdvertiser() != null) {
                        advertiser = inLine.getAdvertiser().getContent();
                    }

                    String iconImage = "";
                    String ctaText = "";
                    if (playerAdParameters != null) {
                        if (playerAdParameters.getAdTitle() != null) {
                            adTitle = playerAdParameters.getAdTitle().getContent();
                        }

                        if (playerAdParameters.getDescription() != null) {
                            xml = playerAdParameters.getDescription().getContent();
                        }

                        if (playerAdParameters.getCtaButton() != null) {
                            ctaText = playerAdParameters.getCtaButton().getContent();
                        }

                        if (playerAdParameters.getIconImage() != null) {
                            iconImage = playerAdParameters.getIconImage().getContent();
                        }
                    }

                    // Every substituted value is HTML-escaped, so "&" in the click-through URL
                    // becomes "&amp;" inside the template. Replacement happens in sequence, so a
                    // value that contains a later placeholder token would itself be substituted.
                    String resultHtml = template.replace("[STATIC_RESOURCE_IMAGE]", TextUtils.htmlEncode(staticResourceImage))
                            .replace("[ICON_IMAGE]", TextUtils.htmlEncode(iconImage))
                            .replace("[AD_TITLE]", TextUtils.htmlEncode(adTitle)
                            ).replace("[DESCRIPTION]", TextUtils.htmlEncode(xml)
                            ).replace("[ADVERTISER]", TextUtils.htmlEncode(advertiser)
                            ).replace("[CLICK_THROUGH_URL]"
                                    , TextUtils.htmlEncode(clickThrough)
                            ).replace("[CTA_TEXT]", TextUtils.htmlEncode(ctaText));
                    return resultHtml;
                }
            }
        } else {
            return "";
        }
    }

    public String getTemplateId() {
        return this.templateId;
    }

    public String getType() {
        return this.type;
    }

    public boolean isUseAdTitle() {
        return this.useAdTitle;
    }

    public boolean isUseAdvertiser() {
        return this.useAdvertiser;
    }

    public boolean isUseCta() {
        return this.useCta;
    }

    public boolean isUseDescription() {
        return this.useDescription;
    }

    public boolean isUseIcon() {
        return this.useIcon;
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }
}
