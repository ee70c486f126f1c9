/*
 * Final state, entered when playback completes or is ended from the paused state. It stops the
 * tracking timer, detaches all MediaPlayer listeners, releases the player and sends tracking for
 * the last recorded position. When the selected media file sits inside an InLine creative, it then
 * replaces the video fragment with an end-card companion fragment. Play, pause and end requests do
 * nothing in this state.
 */
package com.jalreza.vast_player.state;

import android.media.MediaPlayer;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalreza.develop.adstirwebviewsdk.R;
import com.jalreza.vast_player.VastCompanionFragment;
import com.jalreza.vast_player.vast.Creative;
import com.jalreza.vast_player.vast.InLine;
import com.jalreza.vast_player.vast.VastElement;

class CompletePlayState extends BaseState{
    /**
     * Stateless singleton shared by every player; all per-playback data lives in the
     * VastPlayerContext passed to each method.
     */
    private static final CompletePlayState singleton = new CompletePlayState();
    public static VastPlayerState getInstance(){return singleton;}

    @Override
    public void prepare(final VastPlayerContext context) {

        //タイマーを停止させる
        context.endTimer();

        // All five getters return null here, so these calls detach whatever listeners the previous
        // state installed before the player is released.
        context.setOnCompletionListener(this.getOnCompletionListener(context));
        context.setOnPreparedListener(this.getOnPreparedListener(context));
        context.setOnSeekCompleteListener(this.getOnSeekCompleteListener(context));
        context.setOnErrorListener(this.getOnErrorListener(context));
        context.setOnInfoListener(this.getOnInfoListener(context));

        //MediaPlayerを破棄します
        if(context.mediaPlayer != null){
            context.mediaPlayer.release();
        }

        //現在再生されてる位置でトラッキングを送る
        context.adstirVastTrackingEvents.trackWithMediaPlayerPosition(3600000,
                context.currentMediaPlayerPosition);
        // Without an InLine there is no creative list to pick a companion from, so prepare stops
        // after tracking.
        InLine inLine = context.getAdstirVastVideo().getAd().getInLine();
        if(inLine == null){
            return;
        }
        final VastElement mediaFile = context.getAdstirVastVideo().getSelectedMediaFile();
        // Together with the next check, this ensures the walk up to the third ancestor can be
        // made; a media file with fewer ancestors gets no end card.
        if(mediaFile.getParent() == null){
            return;
        }
        if(mediaFile.getParent().getParent() == null){
            return;
        }

        //エンドカードfragmentの表示
        Creative creative = (Creative) mediaFile.getParent().getParent().getParent();
        // Reached when the third ancestor is absent; if that ancestor exists but is not a
        // Creative, the cast above throws ClassCastException instead.
        if(creative == null){
            return;
        }

        // The end card gets the companion group matched to this creative's sequence number,
        // together with the linear's VideoClicks.
        VastCompanionFragment endCardFragment = VastCompanionFragment.newInstance(inLine,
                inLine.getCreatives().getEndCardCompanionAds(
                        inLine.getCreatives().getCompanionSequence(creative.getSequence())),
                context.getAdstirVastVideo().getLinear().getVideoClicks());
        FragmentManager fragmentManager = context.getFragmentManager();
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        // Adding the end card and removing the video fragment in one transaction swaps them in one
        // step; because of addToBackStack, popping the back stack reverses the swap.
        fragmentTransaction.add(R.id.fragmentContainer, endCardFragment);
        //動画表示部分を削除
        fragmentTransaction.remove(context.vastAdDisplayFragment);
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

    }

    /**
     * 使用しないListener
     */

    @Override
    MediaPlayer.OnCompletionListener getOnCompletionListener(VastPlayerContext context) {
        return null;
    }

    @Override
    MediaPlayer.OnErrorListener getOnErrorListener(VastPlayerContext context) {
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
    MediaPlayer.OnInfoListener getOnInfoListener(VastPlayerContext context) {
        return null;
    }
}
