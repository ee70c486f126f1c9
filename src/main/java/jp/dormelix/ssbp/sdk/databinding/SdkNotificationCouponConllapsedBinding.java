/*
 * Binds the sdk_notification_coupon_conllapsed layout, a RelativeLayout root with an ImageView and
 * a title TextView found by ID. It is the smallest of these bindings, with no content text view,
 * so bind performs only two lookups before building the holder or throwing.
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

public final class SdkNotificationCouponConllapsedBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView sdkIvNotification;

  /**
   * Only a title TextView is bound here; a tree that also holds sdk_tv_content is still accepted,
   * but that view gets no field.
   */
  @NonNull
  public final TextView sdkTvTitle;

  public SdkNotificationCouponConllapsedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView sdkIvNotification, @NonNull TextView sdkTvTitle) {
    this.rootView = rootView;
    this.sdkIvNotification = sdkIvNotification;
    this.sdkTvTitle = sdkTvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdkNotificationCouponConllapsedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it directly.
   */
  @NonNull
  public static SdkNotificationCouponConllapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sdk_notification_coupon_conllapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdkNotificationCouponConllapsedBinding bind(@NonNull View rootView) {
    int id;
    // With the image found and sdk_tv_title missing, id holds R.id.sdk_tv_title at the break, and
    // the message names it.
    missingId: {
      id = R.id.sdk_iv_notification;
      ImageView sdkIvNotification = ViewBindings.findChildViewById(rootView, id);
      if (sdkIvNotification == null) {
        break missingId;
      }

      id = R.id.sdk_tv_title;
      TextView sdkTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (sdkTvTitle == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; a root that is not a RelativeLayout throws a
      // ClassCastException at this cast.
      return new SdkNotificationCouponConllapsedBinding((RelativeLayout) rootView,
          sdkIvNotification, sdkTvTitle);
    }
    // Builds the message from the full resource name of the ID left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
