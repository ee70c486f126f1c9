/*
 * Playing state: prepare restarts the tracking timer, installs the completion and error listeners
 * and sends start or resume tracking. On its first entry it also adds the video display fragment.
 * doPause pauses the player and moves to PausedState. When playback completes, the player is
 * released and the state becomes CompletePlayState.
 */
package com.jalreza.vast_player.state;

import android.media.MediaPlayer;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalreza.develop.adstirwebviewsdk.R;
import com.jalreza.vast_player.VastAdDisplayFragment;
import com.jalreza.vast_player.vast.Linear;

class StartedState extends BaseState{
    private static final StartedState singleton = new StartedState();
    public static VastPlayerState getInstance(){return singleton;}

    @Override
    public void prepare(final VastPlayerContext context) {
        //タイマーの再起動
        context.startTimer();
        context.setOnErrorListener(this.getOnErrorListener(context));
        context.setOnCompletionListener(this.getOnCompletionListener(context));
        context.setOnSeekCompleteListener(this.getOnSeekCompleteListener(context));
        context.setOnInfoListener(this.getOnInfoListener(context));
        context.setOnPreparedListener(this.getOnPreparedListener(context));
        //各種トラッキングの送信
        if(context.currentMediaPlayerPosition > 0){
            context.adstirVastTrackingEvents.trackResume();
        }else{
            context.adstirVastTrackingEvents.trackStart();
        }

        // The display fragment is created only on the first entry; on later entries after a pause
        // the existing fragment stays and only tracking is sent.
        if(context.vastAdDisplayFragment != null) return;
        // The fragment receives the Linear that encloses the selected media file and the player's
        // duration, which is available because this state is only reached after preparation.
        context.vastAdDisplayFragment = VastAdDisplayFragment.newInstance(
                (Linear) context.getAdstirVastVideo().getSelectedMediaFile().findParent(Linear.class),
                context.mediaPlayer.getDuration());
        context.vastAdDisplayFragment.setVastAdDisplayFragmentListener(
                context.getVastAdDisplayFragmentListener());
        // Registering the fragment as a media player listener lets it receive the context's player
        // updates.
        context.addVastMediaPlayerListener(context.vastAdDisplayFragment);
        //Fragment表示
        FragmentManager fragmentManager = context.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragmentContainer, context.vastAdDisplayFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void endPlay(VastPlayerContext context) {

    }

    @Override
    public void doPlay(VastPlayerContext context) {

    }

    @Override
    public void doPause(VastPlayerContext context) {
        // When the player is not playing, the pause call and its tracking are skipped, but the
        // state still moves to PausedState.
        if(context.mediaPlayer.isPlaying()){
            //再生の停止
            context.mediaPlayer.pause();
            //pauseトラッキングの送信
            context.adstirVastTrackingEvents.trackPause();
        }
        //状態遷移
        context.changeState(PausedState.getInstance());
    }

    @Override
    MediaPlayer.OnErrorListener getOnErrorListener(VastPlayerContext context) {
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors during playback are not handled here; returning false makes MediaPlayer
                // call the completion listener, which moves to CompletePlayState.
                return false;
            }
        };
    }

    @Override
    MediaPlayer.OnCompletionListener getOnCompletionListener(final VastPlayerContext context) {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //再生リソースの解放
                mp.release();
                //状態遷移
                context.changeState(CompletePlayState.getInstance());
            }
        };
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
    MediaPlayer.OnInfoListener getOnInfoListener(VastPlayerContext context) {
        return null;
    }
}
