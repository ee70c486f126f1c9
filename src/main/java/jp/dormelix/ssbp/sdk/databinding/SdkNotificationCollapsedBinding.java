/*
 * Binds the sdk_notification_collapsed layout, a RelativeLayout root with one ImageView and two
 * TextViews found by ID. inflate produces the tree and calls bind. bind returns a holder only when
 * all three views exist, and otherwise throws an exception naming the first one missing.
 */
package jp.dormelix.ssbp.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.dormelix.ssbp.sdk.R;

public final class SdkNotificationCollapsedBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * These three fields use the same IDs and types as the matching fields of both dialog
   * notification bindings, but this binding has none of their close, play-video or button fields.
   */
  @NonNull
  public final ImageView sdkIvNotification;

  @NonNull
  public final TextView sdkTvContent;

  @NonNull
  public final TextView sdkTvTitle;

  public SdkNotificationCollapsedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView sdkIvNotification, @NonNull TextView sdkTvContent,
      @NonNull TextView sdkTvTitle) {
    this.rootView = rootView;
    this.sdkIvNotification = sdkIvNotification;
    this.sdkTvContent = sdkTvContent;
    this.sdkTvTitle = sdkTvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdkNotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Follows the same contract as the other bindings: parent only shapes the layout params unless
   * attachToParent asks for addView, which then needs a non-null parent.
   */
  @NonNull
  public static SdkNotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sdk_notification_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdkNotificationCollapsedBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order image, content, title, so if both text views are missing, the
    // message names sdk_tv_content because it is checked first.
    missingId: {
      id = R.id.sdk_iv_notification;
      ImageView sdkIvNotification = ViewBindings.findChildViewById(rootView, id);
      if (sdkIvNotification == null) {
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

      // The root is cast to RelativeLayout, so a tree with a root of another class throws a
      // ClassCastException here.
      return new SdkNotificationCollapsedBinding((RelativeLayout) rootView, sdkIvNotification,
          sdkTvContent, sdkTvTitle);
    }
    // Turns the ID left in id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
