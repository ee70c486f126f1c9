/*
 * Common base for the player states in this package: each state returns either an anonymous
 * listener or null for each kind of MediaPlayer callback, and each state's prepare installs all
 * five on the context.
 */
package com.jalreza.vast_player.state;

import android.media.MediaPlayer;

/**
 *
 * 全stateに共通するリスナは必ず、抽象メソッドとしてListenerの実装を匿名クラスとして返却する
 *
 */
abstract class BaseState implements VastPlayerState{
    abstract MediaPlayer.OnErrorListener getOnErrorListener(VastPlayerContext context);
    abstract MediaPlayer.OnCompletionListener getOnCompletionListener(VastPlayerContext context);
    abstract MediaPlayer.OnPreparedListener getOnPreparedListener(VastPlayerContext context);
    abstract MediaPlayer.OnSeekCompleteListener getOnSeekCompleteListener(VastPlayerContext context);
    abstract MediaPlayer.OnInfoListener getOnInfoListener(VastPlayerContext context);
}
