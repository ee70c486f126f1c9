/*
 * Shows a companion's HTML content in the view provided by AdstirResourceViewBase, and reports
 * each touch to DetectTouchUtils before normal dispatch.
 */
package com.jalreza.vast_player;

import android.content.Context;
import android.view.MotionEvent;

import com.jalreza.vast_player.vast.Companion;
import com.jalreza.vast_player.vast.HTMLResource;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import util001.framework.init.ConstantsH;

public class HtmlResourceView extends AdstirResourceViewBase {


    /**
     * Loads the resource's HTML string with a null base URL and passes the resource's own parent
     * to the base view.
     */
    public HtmlResourceView(Context context, HTMLResource priRes) {
        super(context, priRes.getParent());
        this.loadDataWithBaseURL(null, priRes.getContent(), ConstantsH.MIME_TYPE, ConstantsH.ENCODING, null);
    }


    /**
     * Takes raw markup and the Companion parent directly, instead of reading both from an
     * HTMLResource.
     */
    public HtmlResourceView(Context context, String content, Companion parent) {
        super(context, parent);
        this.loadDataWithBaseURL(null, content, ConstantsH.MIME_TYPE, ConstantsH.ENCODING, null);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String packageName = ConstantsH.PACKAGE_NAME;
        if (1 == 0) {
            setMeasuredDimension(0,0);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The result of normal dispatch is returned unchanged, so the touch report never consumes
        // the event.
        DetectTouchUtils.viewOnTouch(ConstantsH.PACKAGE_NAME, this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
