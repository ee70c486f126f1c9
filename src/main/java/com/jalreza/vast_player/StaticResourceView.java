/*
 * Loads a VAST static resource as an image and sets up its click handling based on the resource's
 * parent. An Icon parent or a Companion parent gets a handler that sends every click-tracking URL
 * and then opens the click-through URL if there is one. View-tracking URLs are gathered in the
 * constructor and sent on the first draw.
 */
package com.jalreza.vast_player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.common.Http;
import com.jalreza.common.Intent;
import com.jalreza.common.Log;
import com.jalreza.common.view.ImageViewAsync;
import com.jalreza.vast_player.vast.Companion;
import com.jalreza.vast_player.vast.CompanionClickTracking;
import com.jalreza.vast_player.vast.Icon;
import com.jalreza.vast_player.vast.IconClickTracking;
import com.jalreza.vast_player.vast.IconViewTracking;
import com.jalreza.vast_player.vast.StaticResource;
import com.jalreza.vast_player.vast.Tracking;
import com.jalreza.vast_player.vast.VastElement;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StaticResourceView extends ImageViewAsync {

    /**
     * Holds icon view-tracking URLs, or a companion's creativeView URLs. The constructor fills it
     * and the first onDraw empties it, so each URL is requested at most once per view.
     */
    private final List<String> viewTrackingUrls = new ArrayList<>();

    public StaticResourceView(Context context, final StaticResource staticResource, int placeholderRes) {
        super(context, staticResource.getContent());

        VastElement parent = staticResource.getParent();
        // A parent that is neither Icon nor Companion gets no click listener and no view tracking.
        if(parent instanceof Icon) {
            Icon icon = (Icon) parent;
            setOnClickListener(generateOnClickListener(context, icon));

            Iterator<IconViewTracking> iconViewTrackingSize = icon.getIconViewTrackings().iterator();
            while(iconViewTrackingSize.hasNext()) {
                IconViewTracking iconViewTracking = iconViewTrackingSize.next();
                viewTrackingUrls.add(iconViewTracking.getContent());
            }

        } else if (parent instanceof Companion){
            Companion companion = (Companion)parent;
            setOnClickListener(generateOnClickListener(context, companion));
            // Only CREATIVE_VIEW events are kept; a companion with no tracking events leaves the
            // list empty.
            if (companion.getTrackingEvents() != null) {
                for (Tracking tracking : companion.getTrackingEvents().getTrackings()) {
                    if (tracking.getEventType() == Tracking.EventType.CREATIVE_VIEW) {
                        viewTrackingUrls.add(tracking.getContent());
                    }
                }

            }
        }
        // The value is used directly as a colour; VastIconView passes 0, which gives a transparent
        // background.
        setBackgroundColor(placeholderRes);

    }

    private android.view.View.OnClickListener generateOnClickListener(final Context context, final Icon icon) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An icon without IconClicks does nothing on tap: no tracking and no
                // click-through.
                if (icon.getIconClicks() == null) {
                    return;
                }

                // Click Tracking
                for (IconClickTracking entity: icon.getIconClicks().getIconClickTrackings()) {
                    // Each tracking URL has its macros expanded before it is sent with the device
                    // user agent.
                    AdStirHttpClient.sendTrackingRequest(AdstirVastAdMacroConverter.ConvertVideoMacro(entity.getContent()), Http.getUA(context), 5);
                }

                // Click Through
                if (icon.getIconClicks().getIconClickThrough() != null) {
                    String url = icon.getIconClicks().getIconClickThrough().getContent();
                    Log.d(url);
                    // Casting the context to Activity means this view must be built with an
                    // Activity context, or a tap throws ClassCastException.
                    Intent.send((Activity) context, android.content.Intent.ACTION_VIEW, url, "text/html", null, 0);
                }
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Each touch is first reported to a touch-detection utility, then dispatched as usual.
        DetectTouchUtils.viewOnTouch("com.jalreza", this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Companion version of the click handler: it sends every click-tracking URL, then opens the
     * click-through if one is present. It has the same Activity-context requirement as the icon
     * handler.
     */
    View.OnClickListener generateOnClickListener(final Context context, final Companion companion) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click Tracking
                for (CompanionClickTracking entity : companion.getCompanionClickTracking()) {
                    AdStirHttpClient.sendTrackingRequest(AdstirVastAdMacroConverter.ConvertVideoMacro(entity.getContent()), Http.getUA(context), 5);
                }
                if (companion.getCompanionClickThrough() != null) {
                    String url = companion.getCompanionClickThrough().getContent();
                    Log.d(url);
                    Intent.send((Activity) context, android.content.Intent.ACTION_VIEW, url, "text/html", null, 0);
                }
            }
        };
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On the first draw every queued URL is expanded and sent. Clearing the list afterwards
        // means later redraws send nothing.
        for (final String eachViewTrackingUrl : viewTrackingUrls) {
            Log.d(eachViewTrackingUrl);
            AdStirHttpClient.sendTrackingRequest(AdstirVastAdMacroConverter.ConvertVideoMacro(eachViewTrackingUrl), Http.getUA(getContext()), 5);
        }
        viewTrackingUrls.clear();
    }
}
