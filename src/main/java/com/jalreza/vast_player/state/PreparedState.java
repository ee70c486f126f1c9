/*
 * State between preparation and the first frame. doPlay sends impressions and verification
 * tracking, then starts the player and the tracking timer. The info listener moves to StartedState
 * once the first video frame is rendered. Only the info listener is installed; the other four are
 * cleared.
 */
package com.jalreza.vast_player.state;

import android.media.MediaPlayer;

import com.jalreza.vast_player.AdstirVastErrorTracker;
import com.jalreza.vast_player.VASTErrorCode;

class PreparedState extends BaseState{
    private static final PreparedState singleton = new PreparedState();
    public static VastPlayerState getInstance(){return singleton;}

    @Override
    public void prepare(VastPlayerContext context) {
        //リスナ設定
        context.setOnInfoListener(this.getOnInfoListener(context));
        context.setOnSeekCompleteListener(this.getOnSeekCompleteListener(context));
        context.setOnCompletionListener(this.getOnCompletionListener(context));
        context.setOnErrorListener(this.getOnErrorListener(context));
        context.setOnPreparedListener(this.getOnPreparedListener(context));
    }

    @Override
    public void endPlay(VastPlayerContext context) {
    }

    @Override
    public void doPlay(VastPlayerContext context) {
        // Guards against a second call sending the impressions and verification tracking again
        // while the video is already playing.
        if(context.mediaPlayer.isPlaying()) return;
        //表示通知の送信
        context.adstirVastImpressions.trackImpressions();
        //一応verificationNotExecutedも送信しておく
        context.adstirVastTrackingEvents.trackVerificationNotExecute();

        // The error is reported only when the InLine declares AdVerifications; the not-executed
        // event above is sent in every case.
        if(context.getAdstirVastVideo().getAd().getInLine() != null
                && context.getAdstirVastVideo().getAd().getInLine().getAdVerifications() != null){
            //エラー通知
            AdstirVastErrorTracker.trackError(context.getAdstirVastVideo().getAd().getInLine().getError(),
                    VASTErrorCode.VERIFICATION_WAS_NO_EXECUTED);
        }
        //mp4の再生
        context.mediaPlayer.start();
        //tracking用タイマーの起動
        context.startTimer();
    }

    @Override
    public void doPause(VastPlayerContext context) {

    }

    /**
     * 未使用Listener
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
    MediaPlayer.OnSeekCompleteListener getOnSeekCompleteListener(VastPlayerContext context) {
        return null;
    }

    @Override
    MediaPlayer.OnInfoListener getOnInfoListener(final VastPlayerContext context) {
        return new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what){
                    // This code arrives when the first frame is pushed for rendering, so the start
                    // tracking sent by StartedState follows actual display rather than the start()
                    // call.
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        //表示が開始されたならスタートステートに変更
                        context.changeState(StartedState.getInstance());
                        break;
                }
                // Other info codes are ignored; false reports that the info was not handled.
                return false;
            }
        };
    }
}
