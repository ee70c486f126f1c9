/*
 * Binds the sdk_dialog_fragment_notification2 layout, whose top-level view is a LinearLayout. It
 * resolves the same seven IDs, with the same field types, as the notification1 binding, so code
 * that only reads the child fields can treat the two alike; only the return type of getRoot
 * differs. Inflation, the ordered lookups and the exception on a missing ID follow the same path
 * as in the other bindings.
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

public final class SdkDialogFragmentNotification2Binding implements ViewBinding {
  /**
   * Typed LinearLayout, unlike the RelativeLayout root of the notification1 binding, so a caller
   * that needs layout-specific methods on the root must know which binding it holds.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView sdkBtnNotification;

  @NonNull
  public final ImageView sdkIvNotification;

  /**
   * sdkLlClose and sdkLlPlayVideo are LinearLayouts found below the root, so neither is the same
   * object as rootView.
   */
  @NonNull
  public final LinearLayout sdkLlClose;

  @NonNull
  public final LinearLayout sdkLlPlayVideo;

  @NonNull
  public final RelativeLayout sdkRltMainView;

  @NonNull
  public final TextView sdkTvContent;

  @NonNull
  public final TextView sdkTvTitle;

  /**
   * Stores the given views without checking them; bind is the path that verifies each one exists.
   */
  public SdkDialogFragmentNotification2Binding(@NonNull LinearLayout rootView,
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
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdkDialogFragmentNotification2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the LinearLayout root gets layout params from parent when one
   * is given, then adds the root by hand. parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static SdkDialogFragmentNotification2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sdk_dialog_fragment_notification2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdkDialogFragmentNotification2Binding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so the code after the block knows which ID was absent.
    missingId: {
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

      // For example, with the first four views present but sdk_rlt_main_view missing, the break
      // leaves id at R.id.sdk_rlt_main_view, and sdk_tv_content and sdk_tv_title are never
      // searched.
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

      // A tree whose root is a RelativeLayout, such as one that binds as notification1, fails here
      // with a ClassCastException even though every lookup succeeded.
      return new SdkDialogFragmentNotification2Binding((LinearLayout) rootView, sdkBtnNotification,
          sdkIvNotification, sdkLlClose, sdkLlPlayVideo, sdkRltMainView, sdkTvContent, sdkTvTitle);
    }
    // getResourceName gives the package:type/entry form of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
