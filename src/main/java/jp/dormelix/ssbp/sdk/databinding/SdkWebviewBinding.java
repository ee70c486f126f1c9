/*
 * Binds the views of the sdk_webview layout: a RelativeLayout root holding another RelativeLayout,
 * a LinearLayout and a WebView. inflate builds the layout and passes its root to bind, which finds
 * the three children and keeps them in final fields. bind throws if any child is missing or if the
 * root is not a RelativeLayout.
 */
package jp.dormelix.ssbp.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.dormelix.ssbp.sdk.R;

public final class SdkWebviewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * A child found below the root, distinct from rootView even though both are RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout rlMain;

  @NonNull
  public final LinearLayout sdkLlClose;

  @NonNull
  public final WebView sdkWebview;

  public SdkWebviewBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout rlMain,
      @NonNull LinearLayout sdkLlClose, @NonNull WebView sdkWebview) {
    this.rootView = rootView;
    this.rlMain = rlMain;
    this.sdkLlClose = sdkLlClose;
    this.sdkWebview = sdkWebview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SdkWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SdkWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added manually after inflating detached, so a true attachToParent with a null
    // parent fails.
    View root = inflater.inflate(R.layout.sdk_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SdkWebviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // Each failed lookup jumps out with id still set to the missing view, so the error names the
    // exact view that is absent.
    missingId: {
      id = R.id.rlMain;
      RelativeLayout rlMain = ViewBindings.findChildViewById(rootView, id);
      if (rlMain == null) {
        break missingId;
      }

      id = R.id.sdk_ll_close;
      LinearLayout sdkLlClose = ViewBindings.findChildViewById(rootView, id);
      if (sdkLlClose == null) {
        break missingId;
      }

      id = R.id.sdk_webview;
      WebView sdkWebview = ViewBindings.findChildViewById(rootView, id);
      if (sdkWebview == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout.
      return new SdkWebviewBinding((RelativeLayout) rootView, rlMain, sdkLlClose, sdkWebview);
    }
    // Resolves the id to its package:type/name string so the exception message can include it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
