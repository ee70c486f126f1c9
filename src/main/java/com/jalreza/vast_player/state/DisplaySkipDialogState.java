/*
 * State shown while the skip dialog is open. prepare shows the dialog and detaches every
 * MediaPlayer listener. endPlay then skips and doPlay resumes, and both go by way of PausedState;
 * pause requests are ignored.
 */
package com.jalreza.vast_player.state;

import android.media.MediaPlayer;

import com.jalreza.vast_player.SkipDialogFragment;

class DisplaySkipDialogState extends BaseState{
    private static final DisplaySkipDialogState singleton = new DisplaySkipDialogState();
    public static VastPlayerState getInstance(){return singleton;}

    /**
     * The dialog is shown under a fixed tag on the context's fragment manager; all five listener
     * getters return null, so no player callback is handled while it is open.
     */
    @Override
    public void prepare(VastPlayerContext context) {
        //ダイアログを表示
        SkipDialogFragment.newInstance(context.adType,
                context.getSkipDialogFragmentListener())
                .show(context.getFragmentManager(),
                        "ADSTIR_VAST_SKIP_DIALOG");
        context.setOnCompletionListener(this.getOnCompletionListener(context));
        context.setOnPreparedListener(this.getOnPreparedListener(context));
        context.setOnSeekCompleteListener(this.getOnSeekCompleteListener(context));
        context.setOnErrorListener(this.getOnErrorListener(context));
        context.setOnInfoListener(this.getOnInfoListener(context));
    }

    @Override
    public void endPlay(VastPlayerContext context) {
        // Returns to PausedState before calling skip(), the same state that doPlay returns to, so
        // both dialog outcomes leave from the paused state.
        context.changeState(PausedState.getInstance());
        context.skip();
    }

    @Override
    public void doPlay(VastPlayerContext context) {
        // PausedState.doPlay seeks to the saved position, and its seek listener then starts the
        // player and moves to StartedState.
        context.changeState(PausedState.getInstance());
        context.play();
    }

    @Override
    public void doPause(VastPlayerContext context) {

    }

    /**
     * 使用しないリスナ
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
    MediaPlayer.OnInfoListener getOnInfoListener(VastPlayerContext context) {
        return null;
    }

    @Override
    MediaPlayer.OnPreparedListener getOnPreparedListener(VastPlayerContext context) {
        return null;
    }

    @Override
    MediaPlayer.OnSeekCompleteListener getOnSeekCompleteListener(VastPlayerContext context) {
        return null;
    }
}
