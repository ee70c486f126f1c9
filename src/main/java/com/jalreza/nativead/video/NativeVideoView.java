/*
 * Drives one native video through caching, preparation, playback and the end card. load() picks a
 * media file and starts caching. cacheCompleted adds a SurfaceView, and creating that surface
 * prepares a MediaPlayer, which fires creativeView once prepared and starts playback when
 * auto-play is set. While the state is PLAYING, a runnable re-posted every 250 ms fires progress
 * events by playback position. On completion, the remaining progress events are flushed, complete
 * is fired, and the end card is shown. The state, player and media file are kept on the shared
 * AdstirNativeVideo object.
 */
package com.jalreza.nativead.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.common.Http;
import com.jalreza.common.Intent;
import com.jalreza.common.Log;

/**
 * Plays a native video ad: picks the video file for the screen, caches it, plays it on a
 * SurfaceView (starting by itself when the ad says so), sends its tracking events by position,
 * opens the click-through on a tap, and shows the end card when the video is over.
 */
class NativeVideoView extends FrameLayout implements AdstirNativeVideoCacheListener {
    private static final int PROGRESS_INTERVAL_MS = 250;

    private AdstirNativeVideoListener listener;
    private AdstirNativeVideo video;
    private SurfaceView surfaceView;
    private final String ua;
    /**
     * Reschedules itself only while a player exists and the state is PLAYING, so leaving that
     * state or clearing the player ends the loop. start() removes any pending copy before posting,
     * so two loops never run at once.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = video == null ? null : video.getMediaPlayer();
            if (player != null && video.getCurrentState() == AdstirNativeVideo.State.PLAYING) {
                video.getMediaEvents().fireProgress(player.getCurrentPosition(), ua);
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    NativeVideoView(Context context) {
        super(context);
        ua = Http.getUA(context);
    }

    void setAdstirNativeVideoListener(AdstirNativeVideoListener listener) {
        this.listener = listener;
    }

    void load(AdstirNativeVideo video) {
        this.video = video;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Measures the screen's shape as the log of height over width, computed in double. For
        // example, a 1920-high, 1080-wide screen gives log(1.78) ≈ 0.58, and a square screen gives
        // 0, so portrait screens are positive and landscape screens negative.
        AdstirNativeMedia media = video.selectVideo(getContext(), Math.log((double) metrics.heightPixels / metrics.widthPixels));
        // When no file fits, the failure goes through cacheFailed, which also pings the ad's error
        // URL before telling the listener.
        if (media == null) {
            cacheFailed(ErrorCode.VIDEO_NOT_SPECIFIED);
            return;
        }
        video.setCurrentState(AdstirNativeVideo.State.IDLE);
        AdstirNativeVideoCache.cache(getContext(), media.getUrl(), this);
    }

    @Override
    public void cacheCompleted(final String path) {
        if (video == null) {
            return;
        }
        video.setMediaFile(path);
        surfaceView = new SurfaceView(getContext());
        // No player exists until this surface is created; prepare() runs only from surfaceCreated.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                prepare(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                release();
            }
        });
        // The tap handler is attached only after caching succeeds, so taps before that do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                click();
            }
        });
    }

    private void prepare(SurfaceHolder holder) {
        // Returns when a player already exists, so a repeated surfaceCreated does not build a
        // second one. release() clears the player, which lets a recreated surface prepare again.
        if (video == null || video.getMediaPlayer() != null) {
            return;
        }
        try {
            MediaPlayer player = new MediaPlayer();
            video.setMediaPlayer(player);
            player.setDataSource(video.getMediaFile());
            player.setDisplay(holder);
            // The player is muted unless the sound setting is on; otherwise both channels play at
            // the ad's volume ratio.
            float volume = video.isSoundSetting() ? video.getVolumeRatio() : 0f;
            player.setVolume(volume, volume);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    video.setCurrentState(AdstirNativeVideo.State.PREPARED);
                    video.getMediaEvents().fire("creativeView", ua);
                    if (video.isAutoPlay()) {
                        start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    complete();
                }
            });
            // PREPARING is set before prepareAsync, so the PREPARED state set in onPrepared always
            // comes after it.
            video.setCurrentState(AdstirNativeVideo.State.PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            // Any error while setting up the player, such as a data source that can't be opened,
            // is reported as VIDEO_CACHE_ERROR.
            Log.e(e);
            cacheFailed(ErrorCode.VIDEO_CACHE_ERROR);
        }
    }

    /**
     * Posting the progress runnable right away makes events with offset 0 fire at the first tick
     * rather than 250 ms later.
     */
    private void start() {
        video.getMediaPlayer().start();
        video.setCurrentState(AdstirNativeVideo.State.PLAYING);
        video.getMediaEvents().fire("start", ua);
        removeCallbacks(progress);
        post(progress);
    }

    private void complete() {
        // Integer.MAX_VALUE passes every offset, so progress events not yet sent go out before
        // complete. This covers, for instance, an offset near the end that fell between two 250 ms
        // ticks.
        video.getMediaEvents().fireProgress(Integer.MAX_VALUE, ua);
        video.getMediaEvents().fire("complete", ua);
        video.setCurrentState(AdstirNativeVideo.State.ENDCARD);
        Endcard endcard = video.getEndcard();
        if (endcard != null) {
            addView(endcard.createCardView(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            endcard.showCard();
        }
    }

    /**
     * Every click-tracking URL is sent on each tap. The click-through is opened only when the
     * view's context is an Activity.
     */
    private void click() {
        if (video.getClickTrackingUrl() != null) {
            for (String url : video.getClickTrackingUrl()) {
                AdStirHttpClient.sendTrackingRequest(url, ua, 5);
            }
        }
        if (getContext() instanceof Activity) {
            Intent.send((Activity) getContext(), android.content.Intent.ACTION_VIEW, video.getClickThroughUrl(), null, null, 0);
        }
    }

    @Override
    public void cacheFailed(ErrorCode errorCode) {
        if (video != null && video.getErrorUrl() != null) {
            AdStirHttpClient.sendTrackingRequest(video.getErrorUrl(), ua, 5);
        }
        if (listener != null) {
            listener.onFailed(errorCode);
        }
    }

    /**
     * Runs when the surface is destroyed. It stops the progress loop and clears the video's player
     * through setMediaPlayer(null), so a new surface can prepare again. The end card is released
     * only if its view was created.
     */
    void release() {
        removeCallbacks(progress);
        if (video != null) {
            video.setMediaPlayer(null);
            if (video.getEndcard() != null && video.getEndcard().getView() != null) {
                video.getEndcard().release();
            }
        }
    }
}
