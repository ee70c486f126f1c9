/*
 * A RelativeLayout that shows a parsed AdstirNativeVideo, either as a fallback image or as a
 * NativeVideoView child, and forwards its listener to that child. Each load() clears earlier
 * content first. Detaching from the window calls release(), which removes and releases the current
 * children, including a SurfaceView that AdstirNativeVideoViewSurfaceTask may have placed in the
 * package-visible sv field.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.jalreza.common.view.ImageViewAsync;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class AdstirNativeVideoView extends RelativeLayout {

	private final Context context;
	private ImageViewAsync imageView;
	private AdstirNativeVideoListener listener;
	private NativeVideoView nativeVideoView;

	public AdstirNativeVideoView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public AdstirNativeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public AdstirNativeVideoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	private void initView(final Context context) {
	}

	private void showAltImage(ImageViewAsync imageView) {
		this.imageView = imageView;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(imageView, layoutParams);
	}

	private void showVideo(final AdstirNativeVideo obj) {
		nativeVideoView = new NativeVideoView(context);
		// The listener is passed at creation, and setAdstirNativeVideoListener also updates an
		// existing child, so it can be set before or after load().
		nativeVideoView.setAdstirNativeVideoListener(listener);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(nativeVideoView, layoutParams);
		nativeVideoView.load(obj);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		DetectTouchUtils.viewOnTouch("com.jalreza", this, ev);
		return super.dispatchTouchEvent(ev);
	}

	public void load(AdstirNativeVideo obj) {

		// Clears the previous image or video so that repeated loads do not stack children.
		this.removeAllViews();

		if (obj == null) {
			if (listener != null) {
				// The failure is reported only when a listener is already set; otherwise a null
				// video is silently ignored.
				listener.onFailed(ErrorCode.VIDEO_NOT_SPECIFIED);
			}
			return;
		}

		ImageViewAsync altImageView = obj.createImageView(context);

		// A non-null image from createImageView replaces the video, which is then never created or
		// loaded.
		if (altImageView == null) {
			showVideo(obj);
		} else {
			showAltImage(altImageView);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		release();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean isValid = true;
		if (!isValid) {
			this.setMeasuredDimension(0, 0);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void release() {
		if (imageView != null) {
			this.removeView(imageView);
			imageView.release();
		}

		if (nativeVideoView != null) {
			this.removeView(nativeVideoView);
			nativeVideoView.release();
		}

		if (sv != null) {
			this.removeView(sv);
		}

		// Removes any remaining children without requesting a new layout pass.
		this.removeAllViewsInLayout();
	}

	public void setAdstirNativeVideoListener(AdstirNativeVideoListener listener) {
		this.listener = listener;
		if (nativeVideoView != null) {
			nativeVideoView.setAdstirNativeVideoListener(listener);
		}
	}

	/**
	 * Assigned by AdstirNativeVideoViewSurfaceTask and removed in release().
	 */
	SurfaceView sv;
}
