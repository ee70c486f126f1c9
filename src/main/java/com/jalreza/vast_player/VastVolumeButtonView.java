/*
 * Draws its icon in onDraw from fractions of its own size: a filled speaker, plus a cross while
 * muted. The two setters only change that flag and invalidate, so the next frame redraws the icon.
 */
package com.jalreza.vast_player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The mute button over the video: a speaker, crossed out while muted.
 */
public class VastVolumeButtonView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean muted;

    public VastVolumeButtonView(Context context, boolean soundOn) {
        super(context);
        // The inverse of soundOn, so a view created with sound off starts crossed out.
        this.muted = !soundOn;
        paint.setColor(Color.WHITE);
        // 4 dp converted to pixels, for example 8 px at density 2; this sets how thick the cross
        // lines are.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        setContentDescription("volume");
    }

    public void setMuteImage() {
        muted = true;
        invalidate();
    }

    public void setUnMuteImage() {
        muted = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        Path speaker = new Path();
        // In a 100×100 view the speaker runs from x 20 to 55, and its cone spans y 20 to 80.
        speaker.moveTo(w * 0.2f, h * 0.4f);
        speaker.lineTo(w * 0.35f, h * 0.4f);
        speaker.lineTo(w * 0.55f, h * 0.2f);
        speaker.lineTo(w * 0.55f, h * 0.8f);
        speaker.lineTo(w * 0.35f, h * 0.6f);
        speaker.lineTo(w * 0.2f, h * 0.6f);
        speaker.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(speaker, paint);
        if (muted) {
            canvas.drawLine(w * 0.65f, h * 0.35f, w * 0.85f, h * 0.65f, paint);
            canvas.drawLine(w * 0.85f, h * 0.35f, w * 0.65f, h * 0.65f, paint);
        }
    }
}
