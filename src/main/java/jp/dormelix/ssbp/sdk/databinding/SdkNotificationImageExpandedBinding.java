/*
 * Binds the views of the sdk_notification_image_expanded layout to final fields: the two inflate
 * overloads build the layout and pass its root to bind, which finds an action button, an image
 * view and two text views under that root. bind needs the root to be a LinearLayout and all four
 * children to be present. If any child is missing it throws before an object exists, so a
 * constructed binding never holds a missing view.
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

public final class SdkNotificationImageExpandedBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button sdkBtnAction;

  @NonNull
  public final ImageView sdkIvNotification;

  @NonNull
  public final TextView sdkTvContent;

  @NonNull
  public final TextView sdkTvTitle;

  public SdkNotificationImageExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull Button sdkBtnAction, @NonNull ImageView sdkIvNotification,
      @NonNull TextView sdkTvContent, @NonNull TextView sdkTvTitle) {
    this.rootView = rootView;
    this.sdkBtnAction = sdkBtnAction;
    this.sdkIvNotification = sdkIvNotification;
    this.sdkTvContent = sdkTvContent;
    this.sdkTvTitle = sdkTvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdkNotificationImageExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, no container layout params are applied and nothing is
    // attached; the caller places the root later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SdkNotificationImageExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false and the view is added by hand, so parent still supplies
    // layout params while attaching happens here; attachToParent true with a null parent fails in
    // addView.
    View root = inflater.inflate(R.layout.sdk_notification_image_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdkNotificationImageExpandedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // Every failed lookup breaks out of this labelled block to one shared error path, with id
    // still holding the view that was not found.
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

      // The cast works only when the layout's root element is a LinearLayout; any other root
      // throws ClassCastException here.
      return new SdkNotificationImageExpandedBinding((LinearLayout) rootView, sdkBtnAction,
          sdkIvNotification, sdkTvContent, sdkTvTitle);
    }
    // Turns the numeric id into its resource name in package:type/name form, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

  }
}
