/*
 * Image view that fetches its bitmap from a URL as soon as it is constructed. loadImage downloads
 * on a new thread, then posts back through handler, so the bitmap is set and the listener runs on
 * the thread that created the view. The constructor installs a listener that switches to
 * top-aligned, bounds-adjusting scaling once the image arrives. release, also run on detach, drops
 * queued posts and recycles the bitmap.
 */
package com.jalreza.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jalreza.common.Http;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

@SuppressLint("ViewConstructor")
public class ImageViewAsync extends ImageView {
	private Bitmap bitmap;
	/**
	 * Created during construction, so it is bound to the constructing thread's looper; results
	 * posted here touch the view on that thread.
	 */
	private final Handler handler = new Handler();
    private Runnable runnable;

    private final String imageUrl;
    private ImageDownloadListener listener = null;

    /**
     * インタフェースの定義
     */
    interface ImageDownloadListener {
        public void onDownloadSuccess(final ImageViewAsync imageViewAsync);
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param imageUrl
     */
    public ImageViewAsync(final Context context, final String imageUrl) {
        super(context);
        this.imageUrl = imageUrl;
        // Set before loadImage starts, so listener is non-null by the time the completion post
        // runs.
        this.setOnDownloadListener(new ImageDownloadListener() {
            @Override
            public void onDownloadSuccess( final ImageViewAsync imageViewAsync) {
                imageViewAsync.setScaleType(ScaleType.FIT_START);
                imageViewAsync.setAdjustViewBounds(true);
            }
        });
        loadImage();
    }

    /**
     * 画像をダウンロードする
     */
    private void loadImage() {
        // 非同期でダウンロードを開始する
        this.runnable = new Runnable() {
            @Override
            public void run() {
                // Runs off the view's thread. The result is kept in the shared bitmap field so
                // release can later recycle it.
                bitmap = Http.loadBitmap(imageUrl); // HTTP通信でデータを取得
                // ダウンロードの完了をハンドラに通知する
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageViewAsync.this.setImageBitmap(bitmap);
                        listener.onDownloadSuccess(ImageViewAsync.this);
                    }
                });
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * ダウンロード完了時のリスナーをセットする
     *
     * @param listener
     */
    private void setOnDownloadListener(final ImageDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Each touch is first reported to the touch utility together with this view, then
        // dispatched normally, so the return value is unchanged.
        DetectTouchUtils.viewOnTouch("com.jalreza", this, event);
        
        return super.dispatchTouchEvent(event);
    }
    
    @Override
	protected void onDetachedFromWindow() {
        release();
		super.onDetachedFromWindow();
	}

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if(1 == 0)
        {
            setMeasuredDimension(0, 0);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * リリース
     */
    public void release() {
        // Removing all callbacks cancels a completion post that is already queued, so it will not
        // set a bitmap on a released view.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        // Clearing the drawable after recycling keeps the view from drawing a recycled bitmap.
        this.setImageBitmap(null);
    }

}
