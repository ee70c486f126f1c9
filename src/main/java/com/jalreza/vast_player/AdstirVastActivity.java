/*
 * Runs one VAST video ad on screen and reports its progress as broadcasts. onCreate reads the ad's
 * id, orientation, video and ad type from the starting intent and builds a VastPlayerContext. It
 * then routes each player callback to send(), which broadcasts a VastVideoAction tagged with that
 * id. The SurfaceView's callbacks give the player the surface while it exists, and size reports
 * resize the view through fitSurface. The lifecycle methods play, pause and release the player,
 * each checking for null because player stays null when construction fails.
 */
package com.jalreza.vast_player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.jalreza.common.AdstirErrorCode;
import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.develop.adstirwebviewsdk.R;
import com.jalreza.vast_player.state.VastPlayerContext;

/**
 * The screen a VAST video plays on: a SurfaceView for the player, with the overlay and the end
 * card in the fragment container above it. What the player reports goes back to the AdstirVastAd
 * that started this screen as ADSTIR_VAST_AD_ACTION broadcasts; CLOSE goes when the screen ends.
 */
public class AdstirVastActivity extends FragmentActivity {
    /**
     * Null until construction in onCreate succeeds, and null again once onDestroy releases it.
     */
    private VastPlayerContext player;
    private SurfaceView surfaceView;
    /**
     * Echoed into every broadcast from send(), so each report carries the id the starting intent
     * held, or null if the intent had none.
     */
    private String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        classId = intent.getStringExtra(AdstirVastAd.THIS_CLASS_ID);
        // Defaults to unspecified when the intent carries no orientation.
        setRequestedOrientation(intent.getIntExtra(AdstirVastAd.ADSTIR_VAST_AD_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        setContentView(R.layout.adstir_vast_activity);
        surfaceView = findViewById(R.id.adstirVastSurfaceView);

        // A missing extra arrives as null and is passed on to VastPlayerContext as null.
        AdstirVastVideo video = (AdstirVastVideo) intent.getSerializableExtra(AdstirVastVideo.ADSTIR_VAST_VIDEO);
        AdstirVastAd.AdType adType = (AdstirVastAd.AdType) intent.getSerializableExtra(AdstirVastAd.THIS_AD_TYPE);
        try {
            player = new VastPlayerContext(getSupportFragmentManager(), video, Http.getUA(this), adType, new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    fitSurface(width, height);
                }
            });
        } catch (Exception e) {
            // The return skips registering the listener and surface callback. onDestroy still
            // follows finish() and adds CLOSE after START_FAILED.
            Log.e(e);
            send(AdstirVastAd.VastVideoAction.START_FAILED);
            finish();
            return;
        }
        player.setAdstirVastPlayerListener(new AdstirVastPlayerListener() {
            // Cache outcomes send nothing from this screen.
            public void OnVideoCacheCompleted() {
            }
            public void OnVideoCacheFailed(AdstirVastAd ad, AdstirErrorCode errorCode) {
            }
            public void OnVastVideoFailToStart(AdstirVastAd ad, AdstirErrorCode errorCode) {
                // onDestroy then follows with CLOSE, so a failed start yields START_FAILED then
                // CLOSE.
                send(AdstirVastAd.VastVideoAction.START_FAILED);
                finish();
            }
            public void OnVastVideoStart() {
                send(AdstirVastAd.VastVideoAction.STARTED);
            }
            public void OnVastVideoPause() {
                send(AdstirVastAd.VastVideoAction.PAUSE);
            }
            public void OnVastVideoResume() {
                send(AdstirVastAd.VastVideoAction.RESUME);
            }
            public void OnVastVideoSkip() {
                send(AdstirVastAd.VastVideoAction.SKIP);
            }
            public void OnReward(boolean incentivized) {
                send(incentivized ? AdstirVastAd.VastVideoAction.INCENTIVIZED : AdstirVastAd.VastVideoAction.NOT_INCENTIVIZED);
            }
            // COMPLETED goes out when the end card appears, not when the screen closes.
            public void OnVastVideoShowEndCard() {
                send(AdstirVastAd.VastVideoAction.COMPLETED);
            }
            // Only finishes. CLOSE comes from onDestroy, so it is sent however the screen ends.
            public void OnVastVideoClose() {
                finish();
            }
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Pairs with surfaceDestroyed: the player has the holder while the surface exists
                // and null after.
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });
    }

    /** Keeps the video's aspect ratio inside the screen. */
    private void fitSurface(int videoWidth, int videoHeight) {
        ViewGroup parent = (ViewGroup) surfaceView.getParent();
        // Waits until both video sizes are positive and the parent has a width, which also guards
        // the divisions below.
        if (videoWidth <= 0 || videoHeight <= 0 || parent.getWidth() <= 0) {
            return;
        }
        // The smaller ratio makes the whole video fit. For example, 1280x720 in a 1080x1920 parent
        // gives min(0.84375, 2.667) = 0.84375, so the view becomes 1080x607.
        float scale = Math.min((float) parent.getWidth() / videoWidth, (float) parent.getHeight() / videoHeight);
        // The cast requires the SurfaceView's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        surfaceView.setLayoutParams(params);
    }

    private void send(AdstirVastAd.VastVideoAction action) {
        Intent broadcast = new Intent(AdstirVastAd.ADSTIR_VAST_AD_ACTION);
        // Delivery is limited to this app's own package.
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(AdstirVastAd.THIS_CLASS_ID, classId);
        // The action goes as a Serializable enum extra under the same key as the intent action.
        broadcast.putExtra(AdstirVastAd.ADSTIR_VAST_AD_ACTION, action);
        sendBroadcast(broadcast);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            // Calls play on every resume, including the first one after onCreate.
            player.play();
        }
    }

    @Override
    protected void onPause() {
        if (player != null) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // Closes the linear ad before releasing, then drops the reference so the null checks
            // see it.
            player.closeLiner();
            player.release();
            player = null;
        }
        send(AdstirVastAd.VastVideoAction.CLOSE);
        super.onDestroy();
    }
}
