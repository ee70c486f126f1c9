/*
 * Shows an iframe resource by loading its content as a URL, and reports each touch to
 * DetectTouchUtils before normal dispatch.
 */
package com.jalreza.vast_player;

import android.content.Context;
import android.view.MotionEvent;

import com.jalreza.vast_player.vast.IFrameResource;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class IFrameResourceView extends AdstirResourceViewBase{

    /**
     * The resource's content is loaded as a URL, and its parent is passed to the base view.
     */
    public IFrameResourceView(Context context, IFrameResource iFrameResource) {
        super(context, iFrameResource.getParent());
        loadUrl(iFrameResource.getContent());
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0,0);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Unlike the HTML view, this one passes the package name as a literal string; the super
        // result is returned unchanged.
        DetectTouchUtils.viewOnTouch("com.jalreza", this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
