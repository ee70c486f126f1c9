/*
 * Banner panel that adds a window background color and a body text color to MessagePanel's fields,
 * each read from the panel JSON with a default.
 */
package app.message;

import android.graphics.Color;

import org.json.JSONObject;

public class BannerPanel extends MessagePanel {

    /**
     * Color.argb(242, 28, 28, 28) is 0xF21C1C1C, a dark grey at about 95% opacity.
     */
    private static final int DEFAULT_BG_COLOR = Color.argb(242, 28, 28, 28);

    private final int bgColor;
    private final int textColor;

    BannerPanel(JSONObject data, boolean isLoyn) {
        super(data, isLoyn);
        bgColor = MessagePanel.getColor(data, "window_bg_color", DEFAULT_BG_COLOR);
        textColor = MessagePanel.getColor(data, "body_text_color", Color.WHITE);
    }

    @Override
    public int getWindowBgColor() {
        return bgColor;
    }

    @Override
    public int getBodyTextColor() {
        return textColor;
    }

}
