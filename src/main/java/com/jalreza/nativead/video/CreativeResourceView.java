/*
 * A RelativeLayout that renders one Icon, either as an HTML WebView or as an asynchronously loaded
 * image. It is created GONE, so callers must make it visible. WebView touches are consumed and
 * turned into a click on this view. Detaching from the window releases the child.
 */
package com.jalreza.nativead.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jalreza.common.view.ImageViewAsync;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

class CreativeResourceView extends RelativeLayout {

	private ImageViewAsync imageView;
	private WebView webView;

	public CreativeResourceView(Context context) {
		super(context);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public CreativeResourceView(Context context, Icon icon) {
		super(context);
		LayoutParams paramFill = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Only the exact type "html" uses a WebView; any other type loads the image from
		// getImgSrc().
		if (icon.getType().equals("html")) {
			webView = new WebView(context);
			webView.setBackgroundColor(0);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setSupportMultipleWindows(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setHorizontalFadingEdgeEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.loadDataWithBaseURL(null, icon.getHtml(), "text/html",
					"UTF-8", null);

			// このWebViewのクリックはこのViewが取るようにする
			webView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// このViewの親のクリックを呼ぶ
						CreativeResourceView.super.callOnClick();
					}
					return true;
				}
			});

			// Index 0 places the content beneath any children added later.
			addView(webView, 0, paramFill);

		} else {
			imageView = new ImageViewAsync(context, icon.getImgSrc());
			addView(imageView, 0, paramFill);
		}

		// 初期はGONEでつくっておく
		setVisibility(View.GONE);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		DetectTouchUtils.viewOnTouch("com.jalreza", this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		release();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Called on detach; the fields are not cleared, so the same view should not be reused
	 * afterwards.
	 */
	public void release() {
		if (webView != null) {
			this.removeView(webView);
			webView.setWebViewClient(null);
			webView.setWebChromeClient(null);
			webView.removeAllViews();
			webView.destroy();
		}
		if (imageView != null) {
			this.removeView(imageView);
			imageView.release();
		}
	}
}
