/*
 * Overlay panel that reads seven colors from the panel JSON: the window background, header, body,
 * and the text and background of both buttons. Each color has its own default for when the key is
 * missing or unparsable.
 */
package app.message;

import android.graphics.Color;

import org.json.JSONObject;

public class OverlayPanel extends MessagePanel {

    /**
     * 0xE0000000 is black at about 88% opacity.
     */
    private static final int DEFAULT_BG_COLOR = Color.argb(0xE0, 0x00, 0x00, 0x00);
    /**
     * 0xFFE0E0E0 is an opaque light grey, so body text defaults to a dimmer color than the white
     * header.
     */
    private static final int DEFAULT_TEXT_COLOR = Color.argb(0xFF, 0xE0, 0xE0, 0xE0);
    private static final int DEFAULT_BUTTON_BG_COLOR = Color.argb(0xFF, 0x30, 0x30, 0x30);
    private final int bgColor;
    private final int headerTextColor;
    private final int bodyTextColor;
    private final int ctaPrimaryTextColor;
    private final int ctaPrimaryBgColor;
    private final int ctaSecondaryTextColor;
    private final int ctaSecondaryBgColor;

    OverlayPanel(JSONObject data, boolean isLoyn) {
        super(data, isLoyn);
        bgColor = MessagePanel.getColor(data, "window_bg_color", DEFAULT_BG_COLOR);
        // Header and button text default to white on 0xFF303030 buttons; unlike DialogPanel there
        // is no dialog background color, so getDialogBgColor stays 0.
        headerTextColor = MessagePanel.getColor(data, "header_text_color", Color.WHITE);
        bodyTextColor = MessagePanel.getColor(data, "body_text_color", DEFAULT_TEXT_COLOR);
        ctaPrimaryTextColor = MessagePanel.getColor(data, "cta_primary_text_color", Color.WHITE);
        ctaPrimaryBgColor = MessagePanel.getColor(data, "cta_primary_bg_color", DEFAULT_BUTTON_BG_COLOR);
        ctaSecondaryTextColor = MessagePanel.getColor(data, "cta_secondary_text_color", Color.WHITE);
        ctaSecondaryBgColor = MessagePanel.getColor(data, "cta_secondary_bg_color", DEFAULT_BUTTON_BG_COLOR);
    }

    @Override
    public int getWindowBgColor() {
        return bgColor;
    }

    @Override
    public int getHeaderTextColor() {
        return headerTextColor;
    }

    @Override
    public int getBodyTextColor() {
        return bodyTextColor;
    }

    @Override
    public int getCtaPrimaryTextColor() {
        return ctaPrimaryTextColor;
    }

    @Override
    public int getCtaPrimaryBgColor() {
        return ctaPrimaryBgColor;
    }

    @Override
    public int getCtaSecondaryTextColor() {
        return ctaSecondaryTextColor;
    }

    @Override
    public int getCtaSecondaryBgColor() {
        return ctaSecondaryBgColor;
    }

}
