/*
 * Paused state: prepare ends the tracking timer and installs only a seek-complete listener. doPlay
 * seeks back to the saved position, and when the seek completes the listener starts the player and
 * moves to StartedState. endPlay moves on to CompletePlayState.
 */
package com.jalreza.vast_player.state;

import android.media.MediaPlayer;

class PausedState extends BaseState{
    private static final PausedState singleton = new PausedState();
    public static VastPlayerState getInstance(){return singleton;}

    /**
     * The other four getters return null, so completion, error, info and prepared callbacks are
     * detached while paused.
     */
    @Override
    public void prepare(final VastPlayerContext context) {
        context.setOnSeekCompleteListener(this.getOnSeekCompleteListener(context));
        context.setOnCompletionListener(this.getOnCompletionListener(context));
        context.setOnErrorListener(this.getOnErrorListener(context));
        context.setOnInfoListener((this.getOnInfoListener(context)));
        context.setOnPreparedListener(this.getOnPreparedListener(context));
        //タイマーの破棄
        context.endTimer();
    }

    @Override
    public void endPlay(VastPlayerContext context) {
        context.changeState(CompletePlayState.getInstance());
    }

    /**
     * seekTo returns before the seek is done, so playback resumes in onSeekComplete below rather
     * than here.
     */
    @Override
    public void doPlay(VastPlayerContext context) {
        //再生時位置にシーク
        context.mediaPlayer.seekTo(context.currentMediaPlayerPosition);
    }

    @Override
    public void doPause(VastPlayerContext context) {

    }

    /**
     * 未使用のListener
     */

    @Override
    MediaPlayer.OnErrorListener getOnErrorListener(VastPlayerContext context) {
        return null;
    }

    @Override
    MediaPlayer.OnCompletionListener getOnCompletionListener(VastPlayerContext context) {
        return null;
    }

    @Override
    MediaPlayer.OnPreparedListener getOnPreparedListener(VastPlayerContext context) {
        return null;
    }

    @Override
    MediaPlayer.OnSeekCompleteListener getOnSeekCompleteListener(final VastPlayerContext context) {
        // StartedState.prepare, reached next, restarts the timer and sends resume tracking instead
        // of start tracking when the saved position is above zero.
        return new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                //再生
                context.mediaPlayer.start();
                //スタートステートに遷移
                context.changeState(StartedState.getInstance());
            }
        };
    }

    @Override
    MediaPlayer.OnInfoListener getOnInfoListener(VastPlayerContext context) {
        return null;
    }
}
