/*
 * Binds the views of the sdk_notification_video_expanded layout. The layout is the image variant
 * plus one extra LinearLayout, sdkLlPlayVideo. inflate creates the layout and passes its root to
 * bind. bind looks up the five children in a fixed order and stores them in final fields that
 * callers read directly. Every child is required and the root must be a LinearLayout. If either
 * condition fails, bind throws instead of returning a partial binding.
 */
package jp.dormelix.ssbp.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.dormelix.ssbp.sdk.R;

public final class SdkNotificationVideoExpandedBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button sdkBtnAction;

  @NonNull
  public final ImageView sdkIvNotification;

  /**
   * A container rather than a button, so a caller that wants it clickable attaches a listener to
   * the whole layout.
   */
  @NonNull
  public final LinearLayout sdkLlPlayVideo;

  @NonNull
  public final TextView sdkTvContent;

  @NonNull
  public final TextView sdkTvTitle;

  public SdkNotificationVideoExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull Button sdkBtnAction, @NonNull ImageView sdkIvNotification,
      @NonNull LinearLayout sdkLlPlayVideo, @NonNull TextView sdkTvContent,
      @NonNull TextView sdkTvTitle) {
    this.rootView = rootView;
    this.sdkBtnAction = sdkBtnAction;
    this.sdkIvNotification = sdkIvNotification;
    this.sdkLlPlayVideo = sdkLlPlayVideo;
    this.sdkTvContent = sdkTvContent;
    this.sdkTvTitle = sdkTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdkNotificationVideoExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SdkNotificationVideoExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and then added explicitly, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.sdk_notification_video_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdkNotificationVideoExpandedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // The order of lookups decides which view the error names. For example, if sdk_ll_play_video
    // is absent, the button and image are found first, the break happens with id set to
    // sdk_ll_play_video, and the message names that id rather than a later one.
    missingId: {
      id = R.id.sdk_btn_action;
      Button sdkBtnAction = ViewBindings.findChildViewById(rootView, id);
      if (sdkBtnAction == null) {
        break missingId;
      }

      id = R.id.sdk_iv_notification;
      ImageView sdkIvNotification = ViewBindings.findChildViewById(rootView, id);
      if (sdkIvNotification == null) {
        break missingId;
      }

      id = R.id.sdk_ll_play_video;
      // findChildViewById searches the views below rootView but not rootView itself, so the id
      // must sit on a descendant.
      LinearLayout sdkLlPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (sdkLlPlayVideo == null) {
        break missingId;
      }

      id = R.id.sdk_tv_content;
      TextView sdkTvContent = ViewBindings.findChildViewById(rootView, id);
      if (sdkTvContent == null) {
        break missingId;
      }

      id = R.id.sdk_tv_title;
      TextView sdkTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (sdkTvTitle == null) {
        break missingId;
      }

      return new SdkNotificationVideoExpandedBinding((LinearLayout) rootView, sdkBtnAction,
          sdkIvNotification, sdkLlPlayVideo, sdkTvContent, sdkTvTitle);
    }
    // This is reached only through a break, so id always holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

  }
}
