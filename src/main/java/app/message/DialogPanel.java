/*
 * Dialog panel that reads eight colors from the panel JSON at construction and returns them
 * through the MessagePanel color getters. Each color falls back to a fixed default when its key is
 * missing or z.d rejects the value.
 */
package app.message;

import android.graphics.Color;

import org.json.JSONObject;

public class DialogPanel extends MessagePanel {

    /**
     * 0xB3000000 is black at about 70% opacity.
     */
    private static final int DEFAULT_BG_COLOR = Color.argb(0xB3, 0x00, 0x00, 0x00);
    /**
     * The header, body and button backgrounds share one opaque dark grey default, 0xFF303030.
     */
    private static final int DEFAULT_HEADER_TEXT_COLOR = Color.argb(0xFF, 0x30, 0x30, 0x30);
    private static final int DEFAULT_BODY_TEXT_COLOR = Color.argb(0xFF, 0x30, 0x30, 0x30);
    private static final int DEFAULT_CTA_BG_COLOR = Color.argb(0xFF, 0x30, 0x30, 0x30);

    private final int bgColor;
    private final int dialogBgColor;
    private final int headerTextColor;
    private final int bodyTextColor;
    private final int ctaPrimaryTextColor;
    private final int ctaPrimaryBgColor;
    private final int ctaSecondaryTextColor;
    private final int ctaSecondaryBgColor;

    DialogPanel(JSONObject data, boolean isLoyn) {
        super(data, isLoyn);
        bgColor = MessagePanel.getColor(data, "window_bg_color", DEFAULT_BG_COLOR);
        // The dialog box itself defaults to white, unlike the window behind it, and both buttons
        // default to white text on dark grey.
        dialogBgColor = MessagePanel.getColor(data, "dialog_bg_color", Color.WHITE);
        headerTextColor = MessagePanel.getColor(data, "header_text_color", DEFAULT_HEADER_TEXT_COLOR);
        bodyTextColor = MessagePanel.getColor(data, "body_text_color", DEFAULT_BODY_TEXT_COLOR);
        ctaPrimaryTextColor = MessagePanel.getColor(data, "cta_primary_text_color", Color.WHITE);
        ctaPrimaryBgColor = MessagePanel.getColor(data, "cta_primary_bg_color", DEFAULT_CTA_BG_COLOR);
        ctaSecondaryTextColor = MessagePanel.getColor(data, "cta_secondary_text_color", Color.WHITE);
        ctaSecondaryBgColor = MessagePanel.getColor(data, "cta_secondary_bg_color", DEFAULT_CTA_BG_COLOR);
    }

    @Override
    public int getWindowBgColor() {
        return bgColor;
    }

    @Override
    public int getDialogBgColor() {
        return dialogBgColor;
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
