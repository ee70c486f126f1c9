/*
 * Runnable that creates a SurfaceView and stores it in the view's package-visible sv field, so
 * that release() can remove it later. It then adds the view at full width and zero height.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

class AdstirNativeVideoViewSurfaceTask implements Runnable {

	final AdstirNativeVideoView view;
	final Context context;

	AdstirNativeVideoViewSurfaceTask(AdstirNativeVideoView view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public void run() {

		view.sv = new SurfaceView(context);

		// Height 0 keeps the surface in the hierarchy without taking up any vertical space.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 0);

		view.addView(view.sv, layoutParams);

	}
}
