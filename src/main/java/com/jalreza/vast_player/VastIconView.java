/*
 * Renders one VAST Icon using its first available resource, preferring static, then HTML, then
 * iFrame. It positions itself in a RelativeLayout from the icon's x and y attributes. As a
 * VastMediaPlayerListener it shows itself once playback passes the icon's offset and hides again
 * at offset plus duration. A generated view id lets sibling views be laid out relative to it.
 */
package com.jalreza.vast_player;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalreza.common.Log;
import com.jalreza.vast_player.vast.HTMLResource;
import com.jalreza.vast_player.vast.IFrameResource;
import com.jalreza.vast_player.vast.Icon;
import com.jalreza.vast_player.vast.StaticResource;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import util001.framework.init.StringConstantsSeven;

public class VastIconView extends FrameLayout implements VastMediaPlayerListener {

    public enum DisplayPosition {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        FREE
    }

    private final Icon icon;

    public VastIconView(Context context, final Icon icon) {
        super(context);
        this.icon = icon;

        View view;
        // Only the first resource of the first non-empty kind is shown; an icon with no resources
        // leaves the frame empty.
        if (icon.getStaticResources().size() > 0) {
            view = new StaticResourceView(getContext(), icon.getStaticResources().get(0), 0);
            this.addView(view);
        } else if (icon.getHtmlResources().size() > 0) {
            view = new HtmlResourceView(getContext(), icon.getHtmlResources().get(0));
            this.addView(view);
        } else if (icon.getiFrameResources().size() > 0) {
            view = new IFrameResourceView(getContext(), icon.getiFrameResources().get(0));
            this.addView(view);
        }

        this.clearAnimation();

        // Icons with a positive offset start hidden and wait for updateCurrentPosition; an offset
        // of 0 or -1 shows the icon from the start.
        if (icon.getOffsetMS() > 0) {
            this.setVisibility(View.INVISIBLE);
        }

        // The display fragment uses this id in its LEFT_OF and RIGHT_OF rules.
        this.setId(View.generateViewId());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String sdkPackage = StringConstantsSeven.sdkPackage;
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int convertDpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Only the exact lowercase words "left" or "right" paired with "top" or "bottom" map to a
     * corner. Numeric positions, or a mix such as "left" with a numeric y, give FREE. Both values
     * must be non-null.
     */
    public DisplayPosition getDisplayPosition() {
        String xPosition = icon.getXPosition();
        String yPosition = icon.getYPosition();

        if (xPosition.equals("left")) {
            if (yPosition.equals("top")) {
                return DisplayPosition.TOP_LEFT;
            } else if (yPosition.equals("bottom")) {
                return DisplayPosition.BOTTOM_LEFT;
            }
        } else if (xPosition.equals("right")) {
            if (yPosition.equals("top")) {
                return DisplayPosition.TOP_RIGHT;
            } else if (yPosition.equals("bottom")) {
                return DisplayPosition.BOTTOM_RIGHT;
            }
        }

        return DisplayPosition.FREE;
    }

    public RelativeLayout.LayoutParams getLayoutParams(Context context, DisplayMetrics displayMetrics) {
        // Width and height are in dp and scaled by density, so a 40 x 40 dp icon at density 2.0
        // becomes 80 x 80 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(convertDpToPx(context, icon.getWidth()), convertDpToPx(context, icon.getHeight()));

        String xPosition = icon.getXPosition();
        if (xPosition.equals("left")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (xPosition.equals("right")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            // Any other x value is read as a dp offset from the left, so "12" at density 2.0 gives
            // a leftMargin of 24. A value that is not a number is logged and leaves the margin at
            // 0.
            try {
                params.leftMargin = (int) (Integer.parseInt(xPosition) * displayMetrics.density);
            } catch (NumberFormatException numberFormatException) {
                Log.d(numberFormatException);
            }
        }
        String yPosition = icon.getYPosition();
        if (yPosition.equals("top")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (yPosition.equals("bottom")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            // y is handled the same way as a top offset; a value that is not a number leaves the
            // icon at the top.
            try {
                params.topMargin = (int) (Integer.parseInt(yPosition) * displayMetrics.density);
            } catch (NumberFormatException numberFormatException) {
                Log.d(numberFormatException);
            }
        }
        return params;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Each touch is reported to a touch-detection utility under the package name from
        // StringConstantsSeven, then dispatched as usual.
        DetectTouchUtils.viewOnTouch(StringConstantsSeven.sdkPackage, this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void updateCurrentPosition(int currentPosition) {
        // 再生開始時間の設定
        int timeFrom = icon.getOffsetMS() != -1 ? icon.getOffsetMS() : 0;
        // 表示を終了する時間の設定
        int timeTo = icon.getDurationMS() != -1 ? timeFrom + icon.getDurationMS() : -1;

        // 再生開始時間で表示する
        if (this.getVisibility() == View.INVISIBLE && timeFrom > 0) {
            // With a window of 2000 to 5000, position 2100 reveals the icon. An update that jumps
            // straight past 5000 leaves it hidden.
            if (currentPosition > timeFrom && (timeTo <= 0 || currentPosition < timeTo)) {
                this.setVisibility(View.VISIBLE);
            }
        }

        // 再生終了時間で非表示とする
        if (this.getVisibility() == View.VISIBLE && timeTo > 0) {
            if (currentPosition >= timeTo) {
                this.setVisibility(View.INVISIBLE);
            }
        }
    }
}
