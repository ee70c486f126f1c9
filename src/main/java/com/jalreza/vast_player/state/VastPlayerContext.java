/*
 * Plays one cached VAST video ad through a state machine: the constructor loads the cached media
 * file into a MediaPlayer and enters the initialized state, and play, pause and skip are handed to
 * whichever VastPlayerState is current. changeState swaps the state, lets the new state prepare
 * itself, and reports selected transitions to the player listener. Once startTimer is called, a
 * background scheduler posts a position poll to the main thread every 100 ms, and that poll passes
 * the playback position to every registered media player listener, the tracking events included.
 * The display fragment and skip dialog listeners route taps back into the same state machine.
 */
package com.jalreza.vast_player.state;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.jalreza.common.AdStirHttpClient;
import com.jalreza.common.Http;
import com.jalreza.common.Intent;
import com.jalreza.common.Log;
import com.jalreza.vast_player.AdstirVastAd;
import com.jalreza.vast_player.AdstirVastAdMacroConverter;
import com.jalreza.vast_player.AdstirVastImpressions;
import com.jalreza.vast_player.AdstirVastPlayerListener;
import com.jalreza.vast_player.AdstirVastTrackingEvents;
import com.jalreza.vast_player.AdstirVastVideo;
import com.jalreza.vast_player.SkipDialogFragment;
import com.jalreza.vast_player.VastAdDisplayFragment;
import com.jalreza.vast_player.VastMediaPlayerListener;
import com.jalreza.vast_player.VastVolumeButtonView;
import com.jalreza.vast_player.vast.AdstirVastElementException;
import com.jalreza.vast_player.vast.ClickTracking;
import com.jalreza.vast_player.vast.InLine;
import com.jalreza.vast_player.vast.VideoClicks;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import util001.framework.init.StringConstantsThree;

public class VastPlayerContext {
    @NonNull
    private final AdstirVastVideo adstirVastVideo;
    @NonNull
    private final List<VastMediaPlayerListener> vastMediaPlayerListeners = new ArrayList<>();
    @NonNull
    protected final AdstirVastTrackingEvents adstirVastTrackingEvents;
    @Nullable
    private final FragmentManager fragmentManager;
    @Nullable
    final AdstirVastAd.AdType adType;
    @Nullable
    private VastAdDisplayFragment.VastAdDisplayFragmentListener vastAdDisplayFragmentListener;
    @Nullable
    private SkipDialogFragment.SkipDialogFragmentListener skipDialogFragmentListener;
    @Nullable
    protected AdstirVastPlayerListener adstirVastPlayerListener;
    @NonNull
    protected final AdstirVastImpressions adstirVastImpressions;
    /**
     * Starts false, so the first volume tap mutes; the volume button flips it on each tap.
     */
    private boolean isMediaPlayerMuted = false;
    @Nullable
    private ScheduledFuture<?> future;
    /**
     * Created lazily by startTimer and set back to null by endTimer, so a later start builds a
     * fresh executor.
     */
    private ScheduledExecutorService timer;
    @Nullable
    protected MediaPlayer mediaPlayer;
    /**
     * Last polled playback position in milliseconds, as returned by
     * MediaPlayer.getCurrentPosition.
     */
    protected int currentMediaPlayerPosition;
    VastAdDisplayFragment vastAdDisplayFragment;
    @Nullable
    private VastPlayerState playerState;
    @NonNull
    private final Runnable  task = new Runnable() {
        public void run() {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(taskMediaPlayerNotice);
        }
    };
    @NonNull
    private final Runnable taskMediaPlayerNotice = new Runnable() {
        public void run() {
            // If the player is in a state where the position cannot be read, the
            // IllegalStateException is logged and this tick delivers nothing to the listeners.
            try {
                currentMediaPlayerPosition = mediaPlayer.getCurrentPosition();
                for (VastMediaPlayerListener vastMediaPlayerListener : vastMediaPlayerListeners) {
                    vastMediaPlayerListener.updateCurrentPosition(currentMediaPlayerPosition);
                }
            } catch (IllegalStateException e) {
                Log.e(e);
            }
        }
    };

    /**
     * Any failure is rethrown unchanged through sneakyThrow, even though the constructor declares
     * no checked exceptions. This covers the IOException from reading the cache file and the
     * missing InLine element.
     */
    public VastPlayerContext(@Nullable FragmentManager fragmentManager, @NonNull AdstirVastVideo adVideo, String frameFragmentTag, @Nullable AdstirVastAd.AdType adType, MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        try {
            this.fragmentManager = fragmentManager;
            this.adstirVastVideo = adVideo;
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);

            this.adstirVastTrackingEvents = new AdstirVastTrackingEvents(adVideo, frameFragmentTag);
            this.adType = adType;
            // The tracking events are registered as the first media player listener, so they
            // receive every position update.
            addVastMediaPlayerListener(adstirVastTrackingEvents);

            InLine inLine = adVideo.getAd().getInLine();
            if (inLine == null) {
                throw new AdstirVastElementException("InLine is null");
            }
            this.adstirVastImpressions = new AdstirVastImpressions(inLine, frameFragmentTag);

            // The stream is closed in the finally block whether setup succeeded or not. A caught
            // IOException is held and rethrown only after the close; a failure while closing is
            // only logged.
            FileInputStream fileInputStream = null;
            IOException ioe = null;
            try {
                File file = new File(adVideo.getSelectedMediaFile().getCachePath());
                fileInputStream = new FileInputStream(file);
                FileDescriptor fileDescriptor = fileInputStream.getFD();
                mediaPlayer.setDataSource(fileDescriptor);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (IOException e) {
                ioe = e;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        Log.e(e);
                    }
                }
            }
            if (ioe != null) {
                throw ioe;
            }

            // Reached only after the data source is set, so every constructed context starts in
            // InitializedState.
            changeState(InitializedState.getInstance());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void setAdstirVastPlayerListener(@Nullable AdstirVastPlayerListener adstirVastPlayerListener) {
        this.adstirVastPlayerListener = adstirVastPlayerListener;
    }

    /**
     * What play, pause and endPlay actually do depends entirely on the current state object.
     */
    public void play() {
        playerState.doPlay(this);
    }

    public void pause() {
        playerState.doPause(this);
    }

    public void skip() {
        // The skip is recorded before the current state decides how to end playback.
        adstirVastTrackingEvents.trackSkip();
        playerState.endPlay(this);
    }

    public void closeLiner() {
        adstirVastTrackingEvents.trackCloseLiner();
    }

    public void changeState(VastPlayerState state) {
        // States are compared by class, so a change to the state already current is ignored. In
        // that case prepare is not run again and no listener callback fires.
        if (playerState == null || playerState.getClass() != state.getClass()) {
            Class<?> beforeClass = null;
            if (playerState != null) {
                beforeClass = playerState.getClass();
            }
            this.playerState = state;
            // The callback checks below read playerState after prepare returns, so they see any
            // further state that prepare itself may have switched to.
            state.prepare(this);

            if (adstirVastPlayerListener != null) {
                // The order of these checks matters. Prepared to Started counts as a start, and
                // any other entry to Started counts as a resume. Paused to Complete counts as a
                // skip with OnReward(false), and any other entry to Complete gives OnReward(true).
                if (beforeClass == PreparedState.class && playerState.getClass() == StartedState.class) {
                    adstirVastPlayerListener.OnVastVideoStart();
                } else if (beforeClass == PausedState.class && playerState.getClass() == CompletePlayState.class) {
                    adstirVastPlayerListener.OnVastVideoSkip();
                    adstirVastPlayerListener.OnReward(false);
                    adstirVastPlayerListener.OnVastVideoShowEndCard();
                } else if (playerState.getClass() == PausedState.class) {
                    adstirVastPlayerListener.OnVastVideoPause();
                } else if (playerState.getClass() == StartedState.class) {
                    adstirVastPlayerListener.OnVastVideoResume();
                } else if (playerState.getClass() == CompletePlayState.class) {
                    adstirVastPlayerListener.OnReward(true);
                    adstirVastPlayerListener.OnVastVideoShowEndCard();
                }
            }
        }
    }

    protected void startTimer() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor();
        }
        // With an initial delay of 0, the first position update fires at once and then repeats
        // every 100 ms until the future is cancelled.
        future = timer.scheduleAtFixedRate(task, 0, 100, TimeUnit.MILLISECONDS);
    }

    protected void pauseTimer() {
        if (future != null) {
            // Cancelling stops further ticks but keeps the executor, so startTimer can resume on
            // the same thread.
            future.cancel(true);
        }
    }

    /**
     * Does nothing if the timer was never started or has already been ended. Otherwise it cancels
     * the pending ticks and shuts the executor down.
     */
    protected void endTimer() {
        if (timer != null) {
            pauseTimer();
            timer.shutdownNow();
            timer = null;
        }
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        // No surface is attached once the player has reached CompletePlayState or has been
        // released.
        if (mediaPlayer != null && !(playerState instanceof CompletePlayState)) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        mediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        mediaPlayer.setOnErrorListener(onErrorListener);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        mediaPlayer.setOnInfoListener(onInfoListener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        mediaPlayer.setOnPreparedListener(onPreparedListener);
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    public void addVastMediaPlayerListener(@NonNull VastMediaPlayerListener listener) {
        vastMediaPlayerListeners.add(listener);
    }

    private class DefaultVastAdDisplayFragmentListener implements VastAdDisplayFragment.VastAdDisplayFragmentListener {

        @Override
        public void onClickSkipButton(View view) {
            // Pauses first, then branches on the ad type. Reward ads move to the skip dialog
            // state, and other ad types end playback at once through skip.
            pause();
            if (adType == AdstirVastAd.AdType.REWARD) {
                changeState(DisplaySkipDialogState.getInstance());
            } else {
                skip();
            }
        }

        @Override
        public void onClickVideo(View view) {
            // Returns early if the linear has no VideoClicks. Otherwise every click tracking URL
            // is macro-expanded and sent before the click-through URL is handled.
            VideoClicks videoClicks = adstirVastVideo.getLinear().getVideoClicks();
            if (videoClicks == null) {
                return;
            }

            List<ClickTracking> clickTrackings = videoClicks.getClickTrackings();
            for (ClickTracking clickTracking : clickTrackings) {
                String url = AdstirVastAdMacroConverter.ConvertVideoMacro(clickTracking.getContent());
                AdStirHttpClient.sendTrackingRequest(url, Http.getUA(view.getContext()), 5);
                Log.d(url);
            }

            // Without a ClickThrough element, only the trackers are fired and nothing is opened.
            if (videoClicks.getClickThrough() == null) {
                return;
            }

            String clickThroughUrl = AdstirVastAdMacroConverter.ConvertVideoMacro(videoClicks.getClickThrough().getContent());
            Log.d(clickThroughUrl);
            // Casts the view's context to Activity, so the video view must be hosted directly in
            // an Activity.
            Intent.send((Activity) view.getContext(), StringConstantsThree.CLICK_THROUGH_INTENT_TYPE, clickThroughUrl, StringConstantsThree.CLICK_THROUGH_INTENT_OPTION, null, 0);
        }

        @Override
        public void onClickVolumeButton(VastVolumeButtonView volumeButton) {
            // Mute sets both channels to volume 0 and unmute sets them back to 1. The tracking
            // event and button image change even when the player has already been released.
            if (isMediaPlayerMuted) {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1, 1);
                }
                adstirVastTrackingEvents.trackUnMute();
                volumeButton.setUnMuteImage();
                isMediaPlayerMuted = false;
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0, 0);
                }
                adstirVastTrackingEvents.trackMute();
                volumeButton.setMuteImage();
                isMediaPlayerMuted = true;
            }
        }
    }

    @NonNull
    public VastAdDisplayFragment.VastAdDisplayFragmentListener getVastAdDisplayFragmentListener() {
        // Created once on first request; later calls return the same instance.
        if (vastAdDisplayFragmentListener == null) {
            vastAdDisplayFragmentListener = new DefaultVastAdDisplayFragmentListener();
        }
        return vastAdDisplayFragmentListener;
    }

    private class DefaultSkipDialogFragmentListener implements SkipDialogFragment.SkipDialogFragmentListener {
        @Override
        public void onClickPositiveButton() {
            // Confirming in the dialog ends playback through the normal skip path, tracking
            // included, and declining resumes playback through play.
            skip();
        }

        @Override
        public void onClickNegativeButton() {
            play();
        }
    }

    @NonNull
    public SkipDialogFragment.SkipDialogFragmentListener getSkipDialogFragmentListener() {
        // Created once on first request; later calls return the same instance.
        if (skipDialogFragmentListener == null) {
            skipDialogFragmentListener = new DefaultSkipDialogFragmentListener();
        }
        return skipDialogFragmentListener;
    }

    @Nullable
    public AdstirVastVideo getAdstirVastVideo() {
        return adstirVastVideo;
    }

    @Nullable
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void release() {
        // A second call does nothing. The listener setters run before the field is nulled because
        // each of them dereferences mediaPlayer. Clearing them drops the references held by the
        // released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            setOnInfoListener(null);
            setOnErrorListener(null);
            setOnCompletionListener(null);
            setOnPreparedListener(null);
            setOnSeekCompleteListener(null);
            mediaPlayer = null;
        }
    }

    // Rethrows any exception, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
