package jp.dormelix.ssbp.core.ads.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Create a background for ads: white fill with a light grey border.
 *
 */
public class AdsBackgroud extends GradientDrawable {

    public AdsBackgroud () {
        try {
            setShape(GradientDrawable.RECTANGLE);
            int strokeWidth = 2;
            int strokeColor = Color.rgb(228,228,228);
            setStroke(strokeWidth, strokeColor);
            // -1 is 0xFFFFFFFF as an ARGB int, so the fill is opaque white; the stroke width of 2
            // is in pixels, not dp.
            setColor(-1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
