/*
 * A TextView that, after each layout, shrinks its text one pixel at a time until an estimated
 * wrapped height fits the view's height, with 10 px as the floor. The line estimate splits the
 * text on newlines and divides the total measured width among the lines in proportion to their
 * byte length in the default charset. Touch events are passed to DetectTouchUtils.viewOnTouch
 * before normal dispatch.
 */
package com.jalreza.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.nio.charset.Charset;

public class ResizeTextView extends TextView {

    public ResizeTextView(Context context) {
        super(context);
    }

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void resize() {
        float viewHeight = this.getHeight();
        float textSize = this.getTextSize();
        Paint paint = new Paint();

        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Line height is taken as |top| + |descent| of the font metrics at the current size.
        float textHeight = Math.abs(metrics.top) + Math.abs(metrics.descent);
        float textWidth = paint.measureText(this.getText().toString());

        float totalHeight = textHeight * getLines(this.getText().toString(), "\n", textWidth);

        // The loop stops when the estimate fits or the size reaches 10: for example, starting at
        // 12 px it tries 11 and then 10, and the next pass clamps the size and exits.
        while (viewHeight < totalHeight) {
            if (textSize > 10) {
                textSize -= 1;
            } else {
                textSize = 10;
                break;
            }
            paint.setTextSize(textSize);
            metrics = paint.getFontMetrics();
            textHeight = Math.abs(metrics.top) + Math.abs(metrics.descent);
            totalHeight = textHeight * getLines(this.getText().toString(), "\n", textWidth);
            textWidth = paint.measureText(this.getText().toString());
        }

        // Applied in raw pixels, the same unit getTextSize returns, so no density scaling is
        // added.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent touchEvent){
        // SafeDK touch detection
        String packageName = "com.jalreza";
        DetectTouchUtils.viewOnTouch(packageName, this, touchEvent);
        return super.dispatchTouchEvent(touchEvent);
    }

    /**
     * For empty text, countSum is 0 and the share becomes NaN. NaN fails the width comparison, so
     * the text counts as one line.
     */
    int getLines(String text, String regex, float textWidth) {
        float boundMax = this.getWidth();
        String strArray[] = text.split(regex);
        int countSum = 0;
        int lines = 0;

        for (String l: strArray) {
            //全行のバイト数を合計
            countSum += l.getBytes(Charset.defaultCharset()).length;
        }

        // Each segment gets a share of textWidth by bytes: with 30 total bytes and a 300 px width,
        // a 20-byte line is estimated at 200 px.
        for (String str: strArray) {
            //各文章の1行分の幅を取得
            float textWidthSum = (textWidth / countSum) * (str.getBytes(Charset.defaultCharset()).length);

            if (textWidthSum > boundMax) {
                // Ceils and counts lines beyond the first, e.g. 2.4 view widths adds 2 extra lines (3 total)
                // while 1.2 adds 1 (2 total).
                int lineAmount = (int) Math.ceil(textWidthSum / (float) boundMax) - 1;
                lines += lineAmount;
            }

            lines++;
        }

        return lines;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout pass, when the final width and height are known.
        resize();
    }

    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        boolean isTablet = false;
        if(isTablet) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthSize, heightSize);
        }
    }
}
