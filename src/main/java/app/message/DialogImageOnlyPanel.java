/*
 * Image-only dialog panel that adds just a window background color, which defaults to 0xB3000000,
 * black at about 70% opacity.
 */
package app.message;

import android.graphics.Color;

import org.json.JSONObject;

public class DialogImageOnlyPanel extends MessagePanel {

    private static final int DEFAULT_BG_COLOR = Color.argb(0xB3, 0x00, 0x00, 0x00);
    private final int bgColor;

    DialogImageOnlyPanel(JSONObject data, boolean isLoyn) {
        super(data, isLoyn);
        bgColor = MessagePanel.getColor(data, "window_bg_color", DEFAULT_BG_COLOR);
    }

    @Override
    public int getWindowBgColor() {
        return bgColor;
    }
    
}
