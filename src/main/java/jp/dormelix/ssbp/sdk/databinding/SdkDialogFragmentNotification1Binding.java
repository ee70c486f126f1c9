/*
 * Binds the sdk_dialog_fragment_notification1 layout. inflate turns the resource into a tree under
 * a RelativeLayout root, and bind resolves seven required descendants by ID into final fields. The
 * lookup order, the exit from the labelled block and the exception for a missing ID work as in the
 * coupon code binding, so only a complete tree produces an instance.
 */
package jp.dormelix.ssbp.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.dormelix.ssbp.sdk.R;

public final class SdkDialogFragmentNotification1Binding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Typed as TextView, so a Button or any other TextView subclass under this ID passes the cast in
   * bind.
   */
  @NonNull
  public final TextView sdkBtnNotification;

  @NonNull
  public final ImageView sdkIvNotification;

  @NonNull
  public final LinearLayout sdkLlClose;

  @NonNull
  public final LinearLayout sdkLlPlayVideo;

  /**
   * A RelativeLayout found below the root, so it is a different object from rootView, which is the
   * tree's top-level view.
   */
  @NonNull
  public final RelativeLayout sdkRltMainView;

  @NonNull
  public final TextView sdkTvContent;

  @NonNull
  public final TextView sdkTvTitle;

  public SdkDialogFragmentNotification1Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView sdkBtnNotification, @NonNull ImageView sdkIvNotification,
      @NonNull LinearLayout sdkLlClose, @NonNull LinearLayout sdkLlPlayVideo,
      @NonNull RelativeLayout sdkRltMainView, @NonNull TextView sdkTvContent,
      @NonNull TextView sdkTvTitle) {
    this.rootView = rootView;
    this.sdkBtnNotification = sdkBtnNotification;
    this.sdkIvNotification = sdkIvNotification;
    this.sdkLlClose = sdkLlClose;
    this.sdkLlPlayVideo = sdkLlPlayVideo;
    this.sdkRltMainView = sdkRltMainView;
    this.sdkTvContent = sdkTvContent;
    this.sdkTvTitle = sdkTvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdkDialogFragmentNotification1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. The inflater uses parent only for layout
   * params, and the view is added with addView afterwards.
   */
  @NonNull
  public static SdkDialogFragmentNotification1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sdk_dialog_fragment_notification1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException that names the first missing ID in the order below, or a
   * ClassCastException if a found view or the root has the wrong class.
   */
  @NonNull
  public static SdkDialogFragmentNotification1Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If sdk_btn_notification is missing, the block exits at once with id equal to
      // R.id.sdk_btn_notification, and none of the other six lookups run.
      id = R.id.sdk_btn_notification;
      TextView sdkBtnNotification = ViewBindings.findChildViewById(rootView, id);
      if (sdkBtnNotification == null) {
        break missingId;
      }

      id = R.id.sdk_iv_notification;
      ImageView sdkIvNotification = ViewBindings.findChildViewById(rootView, id);
      if (sdkIvNotification == null) {
        break missingId;
      }

      id = R.id.sdk_ll_close;
      LinearLayout sdkLlClose = ViewBindings.findChildViewById(rootView, id);
      if (sdkLlClose == null) {
        break missingId;
      }

      id = R.id.sdk_ll_play_video;
      LinearLayout sdkLlPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (sdkLlPlayVideo == null) {
        break missingId;
      }

      id = R.id.sdk_rlt_main_view;
      RelativeLayout sdkRltMainView = ViewBindings.findChildViewById(rootView, id);
      if (sdkRltMainView == null) {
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

      // The root cast requires a RelativeLayout; the notification2 binding looks up the same seven
      // IDs but expects a LinearLayout root.
      return new SdkDialogFragmentNotification1Binding((RelativeLayout) rootView,
          sdkBtnNotification, sdkIvNotification, sdkLlClose, sdkLlPlayVideo, sdkRltMainView,
          sdkTvContent, sdkTvTitle);
    }
    // Builds the message from the package:type/entry name of the ID left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
