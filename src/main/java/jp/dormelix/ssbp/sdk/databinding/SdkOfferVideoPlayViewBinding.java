/*
 * Binds the views of the sdk_offer_video_play_view layout. The layout holds a Brightcove ExoPlayer
 * video view, a YouTube player view, a RelativeLayout and a LinearLayout, all inside a
 * LinearLayout root. inflate creates the layout and passes its root to bind, which looks up each
 * child and keeps it in a final field. Both player views are required together. Layout XML that
 * drops either player makes bind throw, even if only one player is ever used.
 */
package jp.dormelix.ssbp.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import jp.dormelix.ssbp.sdk.R;

public final class SdkOfferVideoPlayViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The Brightcove player is held here only by reference; starting and stopping playback is left
   * to whoever uses this binding.
   */
  @NonNull
  public final BrightcoveExoPlayerVideoView sdkBrightcoveVideoView;

  @NonNull
  public final RelativeLayout sdkClMainView;

  @NonNull
  public final LinearLayout sdkLlClose;

  @NonNull
  public final YouTubePlayerView viewYoutubePlayer;

  public SdkOfferVideoPlayViewBinding(@NonNull LinearLayout rootView,
      @NonNull BrightcoveExoPlayerVideoView sdkBrightcoveVideoView,
      @NonNull RelativeLayout sdkClMainView, @NonNull LinearLayout sdkLlClose,
      @NonNull YouTubePlayerView viewYoutubePlayer) {
    this.rootView = rootView;
    this.sdkBrightcoveVideoView = sdkBrightcoveVideoView;
    this.sdkClMainView = sdkClMainView;
    this.sdkLlClose = sdkLlClose;
    this.viewYoutubePlayer = viewYoutubePlayer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdkOfferVideoPlayViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SdkOfferVideoPlayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; a true attachToParent adds the view afterwards and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.sdk_offer_video_play_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdkOfferVideoPlayViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // Lookups run in field order. The first one that returns null leaves its id in place for the
    // error message below.
    missingId: {
      id = R.id.sdk_brightcove_video_view;
      // The search covers only views below rootView, and the result is typed by assignment, so a
      // view of a different class under this id throws ClassCastException.
      BrightcoveExoPlayerVideoView sdkBrightcoveVideoView = ViewBindings.findChildViewById(rootView, id);
      if (sdkBrightcoveVideoView == null) {
        break missingId;
      }

      id = R.id.sdk_cl_main_view;
      RelativeLayout sdkClMainView = ViewBindings.findChildViewById(rootView, id);
      if (sdkClMainView == null) {
        break missingId;
      }

      id = R.id.sdk_ll_close;
      LinearLayout sdkLlClose = ViewBindings.findChildViewById(rootView, id);
      if (sdkLlClose == null) {
        break missingId;
      }

      id = R.id.view_youtube_player;
      YouTubePlayerView viewYoutubePlayer = ViewBindings.findChildViewById(rootView, id);
      if (viewYoutubePlayer == null) {
        break missingId;
      }

      // Works only when the layout root is a LinearLayout; otherwise the cast fails.
      return new SdkOfferVideoPlayViewBinding((LinearLayout) rootView, sdkBrightcoveVideoView,
          sdkClMainView, sdkLlClose, viewYoutubePlayer);
    }
    // getResourceName converts the int id to its package:type/name string for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
