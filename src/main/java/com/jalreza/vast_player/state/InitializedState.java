/*
 * First state of a playback: prepare installs this state's listeners and starts asynchronous
 * preparation of the MediaPlayer. When preparation finishes, the prepared listener moves to
 * PreparedState and asks the context to play. When preparation fails, the error listener reports a
 * media-file error and a failed start. Play, pause and end requests are ignored in this state.
 */
package com.jalreza.vast_player.state;

import android.media.MediaPlayer;

import com.jalreza.vast_player.AdstirVastErrorTracker;
import com.jalreza.vast_player.VASTErrorCode;
import com.jalreza.videoreward.AdstirVideoRewardErrorCode;

class InitializedState extends BaseState{
    private static final InitializedState singleton = new InitializedState();
    public static VastPlayerState getInstance(){return singleton;}

    @Override
    public void prepare(final VastPlayerContext context) {

        context.setOnCompletionListener(this.getOnCompletionListener(context));
        context.setOnPreparedListener(this.getOnPreparedListener(context));
        context.setOnSeekCompleteListener(this.getOnSeekCompleteListener(context));
        context.setOnErrorListener(this.getOnErrorListener(context));
        context.setOnInfoListener(this.getOnInfoListener(context));

        // With no MediaPlayer nothing is prepared and neither listener ever fires, so the state
        // does not advance.
        if(context.mediaPlayer != null){
            context.mediaPlayer.prepareAsync();
        }
    }

    @Override
    public void endPlay(VastPlayerContext context) {

    }

    @Override
    public void doPlay(VastPlayerContext context) {

    }

    @Override
    public void doPause(VastPlayerContext context) {

    }

    @Override
    MediaPlayer.OnErrorListener getOnErrorListener(final VastPlayerContext context) {
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The file could not be prepared: the error is tracked and the screen is told that
                // the video failed to start. Returning false makes MediaPlayer call the
                // OnCompletionListener, which is empty in this state.
                AdstirVastErrorTracker.trackError(context.getAdstirVastVideo().getAd().getInLine().getError(),
                        VASTErrorCode.MEDIAFILE_PROBLEM_ERROR);
                if (context.adstirVastPlayerListener != null) {
                    context.adstirVastPlayerListener.OnVastVideoFailToStart(null, AdstirVideoRewardErrorCode.FailedToPlayback);
                }
                return false;
            }
        };
    }

    @Override
    MediaPlayer.OnInfoListener getOnInfoListener(VastPlayerContext context) {
        return null;
    }

    @Override
    MediaPlayer.OnPreparedListener getOnPreparedListener(final VastPlayerContext context) {
        // The state changes before play() is requested; doPlay here is empty, while
        // PreparedState.doPlay starts the player and the timer.
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //プリペアステートに変更
                context.changeState(PreparedState.getInstance());
                //再生開始
                context.play();
            }
        };
    }

    @Override
    MediaPlayer.OnCompletionListener getOnCompletionListener(final VastPlayerContext context) {
        // Runs after a preparation error because onError returns false; it does nothing, so a
        // failed start leaves the state unchanged.
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        };
    }

    /**
     * No seek is issued in this state, so this listener is a no-op.
     */
    @Override
    MediaPlayer.OnSeekCompleteListener getOnSeekCompleteListener(VastPlayerContext context) {
        return new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {

            }
        };
    }
}
