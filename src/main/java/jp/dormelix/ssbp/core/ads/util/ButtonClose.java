/*
 * Builds a round close-button drawable whose look follows the view's pressed and focused states.
 * The constructor takes one base grey and makes four oval colour layers from it with the private
 * lighten and darken helpers. It stacks each shadow and face pair under the system close icon and
 * registers the two stacks as state entries. Sizes go through dpToPixels, which reads the stored
 * context, so the context is saved before any size is converted. Any exception during setup is
 * printed and swallowed, and the drawable keeps only the states added before the failure.
 */
package jp.dormelix.ssbp.core.ads.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Close button drawable with pressed/focused and normal states.
 *
 */
public class ButtonClose extends StateListDrawable {
    /**
     * Set at the start of the constructor and read only by dpToPixels to reach the display
     * metrics.
     */
    private Context context;

    public ButtonClose(Context context) {
        try {
            String hexColor = "#313131";
            int baseColor = Color.parseColor(hexColor);

            // Must come before the first dpToPixels call just below, which dereferences this
            // field.
            this.context =context;
            // Pressed or focused face: the base grey lightened 20% toward white, so a channel of
            // 49 becomes 255*0.2 + 49*0.8 = 90.2, truncated to 90.
            GradientDrawable actForeGrad = new GradientDrawable();
            actForeGrad.setColor(this.getLightColor(baseColor, 0.2f));
            actForeGrad.setShape(GradientDrawable.OVAL);
            actForeGrad.setCornerRadius(dpToPixels(4f));

            // Pressed shadow: the lightened face colour darkened to 90%, so 90 becomes 81.
            GradientDrawable actShadowGrad = new GradientDrawable();
            actShadowGrad.setColor(this.getDarktColor(this.getLightColor(baseColor, 0.2f), 0.9f));
            actShadowGrad.setShape(GradientDrawable.OVAL);
            actShadowGrad.setCornerRadius(dpToPixels(4f));

            // Normal face and shadow use the base colour unlightened; the shadow darkens 49 to 90%
            // of its value, giving 44.
            GradientDrawable inactForeGrad = new GradientDrawable();
            inactForeGrad.setColor(baseColor);
            inactForeGrad.setShape(GradientDrawable.OVAL);
            inactForeGrad.setCornerRadius(dpToPixels(4f));

            GradientDrawable inactShadowGrad = new GradientDrawable();
            inactShadowGrad.setColor(this.getDarktColor(baseColor, 0.9f));
            inactShadowGrad.setShape(GradientDrawable.OVAL);
            inactShadowGrad.setCornerRadius(dpToPixels(4f));

            Resources resource = context.getResources();
            // Both layer stacks below hold this same icon object.
            Drawable theX = resource.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);

            // Layers paint in array order, so each shadow goes first, the face over it, and the X
            // on top.
            LayerDrawable inactLayerDrawable = new LayerDrawable(new Drawable[]{inactShadowGrad, inactForeGrad, theX});
            LayerDrawable actLayerDrawable = new LayerDrawable(new Drawable[]{actShadowGrad, actForeGrad, theX});

            // StateListDrawable uses the first entry whose spec matches, and a negative attribute
            // means that state must be absent. Pressed without focus and any focused state both
            // show the active stack, and only neither state shows the inactive one.
            this.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed}, actLayerDrawable);
            this.addState(new int[]{android.R.attr.state_focused}, actLayerDrawable);
            this.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed}, inactLayerDrawable);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Converts density-independent pixels to device pixels with the screen's metrics, so 4 dp
     * becomes 8 px at a density of 2.0.
     */
    private float dpToPixels(Float dip) {
        Resources resource = this.context.getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);

        return px;
    }


    /**
     * Scales each RGB channel by f and truncates, keeping alpha. For example, 90 with f = 0.9
     * gives 81.
     */
    private int getDarktColor(int color, float f) {
        if (f < 0.0F && f > 1.0F) {
            f = 0.5F;
        }

        int red = (int) (Color.red(color) * f);
        int green = (int) (Color.green(color) * f);
        int blue = (int) (Color.blue(color) * f);
        red = Math.max(red, 0);
        green = Math.max(green, 0);
        blue = Math.max(blue, 0);
        int alpha = Color.alpha(color);
        color = Color.argb(alpha, red, green, blue);
        return color;
    }

    /**
     * Blends each RGB channel toward 255 by fraction f and keeps alpha: f = 0 leaves the colour
     * unchanged and f = 1 gives white.
     */
    private int getLightColor(int color, float f) {
        if (f < 0.0F && f > 1.0F) {
            f = 0.5F;
        }

        float fred = Color.red(color);
        float fgreen = Color.green(color);
        float fblue = Color.blue(color);
        // Equivalent to 255*f + channel*(1 - f); the cast truncates, so 90.2 becomes 90.
        int red = (int)(255.0F * (f + fred * (1.0F - f) / 255.0F));
        int green = (int)(255.0F * (f + fgreen * (1.0F - f) / 255.0F));
        int blue = (int)(255.0F * (f + fblue * (1.0F - f) / 255.0F));
        int alpha = Color.alpha(color);

        return Color.argb(alpha, red, green, blue);
    }

}
