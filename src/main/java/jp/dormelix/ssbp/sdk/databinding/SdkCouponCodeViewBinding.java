/*
 * Holds typed references to the views of the sdk_coupon_code_view layout, whose top-level view is
 * a RelativeLayout. Either inflate overload turns the layout resource into a view tree and hands
 * it to bind. bind looks up twenty-one required descendants by ID, and only when every one is
 * present does it build the immutable holder through the constructor. Callers then reach the tree
 * through the public final fields or through getRoot. A tree that lacks any of the listed IDs
 * never yields an instance, because bind throws instead.
 */
package jp.dormelix.ssbp.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.dormelix.ssbp.sdk.R;

public final class SdkCouponCodeViewBinding implements ViewBinding {
  /**
   * The tree's top-level view, stored as the RelativeLayout that bind cast it to; getRoot returns
   * this same object.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Every field here is final and is set once in the constructor, so each keeps pointing at the
   * view found during bind even if the tree is changed later.
   */
  @NonNull
  public final Button btnBarCodeUnusedAndCLose;

  @NonNull
  public final Button btnBarCodeUseAndCLose;

  @NonNull
  public final Button btnCouponCodeUnusedAndClose;

  @NonNull
  public final Button btnCouponCodeUseAndClose;

  @NonNull
  public final ConstraintLayout ctCouponCode;

  /**
   * Both guideline fields are typed as ConstraintLayout's Guideline, so if a view of another class
   * sits under these IDs, the assignment in bind fails with a ClassCastException rather than a
   * missing-view error.
   */
  @NonNull
  public final Guideline guidelineEndVer;

  @NonNull
  public final Guideline guidelineStartVer;

  @NonNull
  public final ImageView imBarcode;

  /**
   * These five fields are typed only as View, so any view class under their IDs is accepted.
   */
  @NonNull
  public final View itemBottomGuide;

  @NonNull
  public final View itemButtonCloseBarcodeGuide;

  @NonNull
  public final View itemButtonCloseCouponGuide;

  @NonNull
  public final View itemTopButtonCloseGuide;

  @NonNull
  public final View itemTopGuide;

  @NonNull
  public final LinearLayout llBarcode;

  @NonNull
  public final LinearLayout llCouponCode;

  @NonNull
  public final ConstraintLayout rlMain;

  @NonNull
  public final LinearLayout sdkLlClose;

  @NonNull
  public final LinearLayout sdkLlCloseBarcode;

  @NonNull
  public final LinearLayout sdkLlCloseCouponCode;

  @NonNull
  public final WebView sdkWebview;

  @NonNull
  public final TextView tvCouponCode;

  public SdkCouponCodeViewBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnBarCodeUnusedAndCLose, @NonNull Button btnBarCodeUseAndCLose,
      @NonNull Button btnCouponCodeUnusedAndClose, @NonNull Button btnCouponCodeUseAndClose,
      @NonNull ConstraintLayout ctCouponCode, @NonNull Guideline guidelineEndVer,
      @NonNull Guideline guidelineStartVer, @NonNull ImageView imBarcode,
      @NonNull View itemBottomGuide, @NonNull View itemButtonCloseBarcodeGuide,
      @NonNull View itemButtonCloseCouponGuide, @NonNull View itemTopButtonCloseGuide,
      @NonNull View itemTopGuide, @NonNull LinearLayout llBarcode,
      @NonNull LinearLayout llCouponCode, @NonNull ConstraintLayout rlMain,
      @NonNull LinearLayout sdkLlClose, @NonNull LinearLayout sdkLlCloseBarcode,
      @NonNull LinearLayout sdkLlCloseCouponCode, @NonNull WebView sdkWebview,
      @NonNull TextView tvCouponCode) {
    this.rootView = rootView;
    this.btnBarCodeUnusedAndCLose = btnBarCodeUnusedAndCLose;
    this.btnBarCodeUseAndCLose = btnBarCodeUseAndCLose;
    this.btnCouponCodeUnusedAndClose = btnCouponCodeUnusedAndClose;
    this.btnCouponCodeUseAndClose = btnCouponCodeUseAndClose;
    this.ctCouponCode = ctCouponCode;
    this.guidelineEndVer = guidelineEndVer;
    this.guidelineStartVer = guidelineStartVer;
    this.imBarcode = imBarcode;
    this.itemBottomGuide = itemBottomGuide;
    this.itemButtonCloseBarcodeGuide = itemButtonCloseBarcodeGuide;
    this.itemButtonCloseCouponGuide = itemButtonCloseCouponGuide;
    this.itemTopButtonCloseGuide = itemTopButtonCloseGuide;
    this.itemTopGuide = itemTopGuide;
    this.llBarcode = llBarcode;
    this.llCouponCode = llCouponCode;
    this.rlMain = rlMain;
    this.sdkLlClose = sdkLlClose;
    this.sdkLlCloseBarcode = sdkLlCloseBarcode;
    this.sdkLlCloseCouponCode = sdkLlCloseCouponCode;
    this.sdkWebview = sdkWebview;
    this.tvCouponCode = tvCouponCode;
  }

  /**
   * Overrides ViewBinding's root accessor with the RelativeLayout type, so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container; use the three-argument form when the view is going into a known parent.
   */
  @NonNull
  public static SdkCouponCodeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so that the root's layout params are built for that
   * container; attaching is done afterwards by hand with addView, before binding. When
   * attachToParent is true, parent must not be null, because addView is called on it directly.
   */
  @NonNull
  public static SdkCouponCodeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sdk_coupon_code_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated tree, not only one built by inflate, as long as the tree
   * contains every ID below and its root is a RelativeLayout.
   */
  @NonNull
  public static SdkCouponCodeViewBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block and set before each lookup, so after a break it
    // still holds the ID that was not found.
    int id;
    // Each lookup searches only below rootView, and the first null breaks out of the block,
    // skipping the remaining lookups and the constructor. When several IDs are missing, only the
    // first in this order is reported.
    missingId: {
      id = R.id.btnBarCodeUnusedAndCLose;
      Button btnBarCodeUnusedAndCLose = ViewBindings.findChildViewById(rootView, id);
      if (btnBarCodeUnusedAndCLose == null) {
        break missingId;
      }

      id = R.id.btnBarCodeUseAndCLose;
      Button btnBarCodeUseAndCLose = ViewBindings.findChildViewById(rootView, id);
      if (btnBarCodeUseAndCLose == null) {
        break missingId;
      }

      id = R.id.btnCouponCodeUnusedAndClose;
      Button btnCouponCodeUnusedAndClose = ViewBindings.findChildViewById(rootView, id);
      if (btnCouponCodeUnusedAndClose == null) {
        break missingId;
      }

      id = R.id.btnCouponCodeUseAndClose;
      Button btnCouponCodeUseAndClose = ViewBindings.findChildViewById(rootView, id);
      if (btnCouponCodeUseAndClose == null) {
        break missingId;
      }

      // For example, if the four buttons above are found but ct_coupon_code is absent, id is left
      // equal to R.id.ct_coupon_code at the break, and the exception below names that entry.
      id = R.id.ct_coupon_code;
      ConstraintLayout ctCouponCode = ViewBindings.findChildViewById(rootView, id);
      if (ctCouponCode == null) {
        break missingId;
      }

      id = R.id.guideline_end_ver;
      Guideline guidelineEndVer = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEndVer == null) {
        break missingId;
      }

      id = R.id.guideline_start_ver;
      Guideline guidelineStartVer = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStartVer == null) {
        break missingId;
      }

      id = R.id.imBarcode;
      ImageView imBarcode = ViewBindings.findChildViewById(rootView, id);
      if (imBarcode == null) {
        break missingId;
      }

      id = R.id.item_bottom_guide;
      View itemBottomGuide = ViewBindings.findChildViewById(rootView, id);
      if (itemBottomGuide == null) {
        break missingId;
      }

      id = R.id.item_button_close_barcode_guide;
      View itemButtonCloseBarcodeGuide = ViewBindings.findChildViewById(rootView, id);
      if (itemButtonCloseBarcodeGuide == null) {
        break missingId;
      }

      id = R.id.item_button_close_coupon_guide;
      View itemButtonCloseCouponGuide = ViewBindings.findChildViewById(rootView, id);
      if (itemButtonCloseCouponGuide == null) {
        break missingId;
      }

      id = R.id.item_top_button_close_guide;
      View itemTopButtonCloseGuide = ViewBindings.findChildViewById(rootView, id);
      if (itemTopButtonCloseGuide == null) {
        break missingId;
      }

      id = R.id.item_top_guide;
      View itemTopGuide = ViewBindings.findChildViewById(rootView, id);
      if (itemTopGuide == null) {
        break missingId;
      }

      id = R.id.ll_barcode;
      LinearLayout llBarcode = ViewBindings.findChildViewById(rootView, id);
      if (llBarcode == null) {
        break missingId;
      }

      id = R.id.ll_coupon_code;
      LinearLayout llCouponCode = ViewBindings.findChildViewById(rootView, id);
      if (llCouponCode == null) {
        break missingId;
      }

      id = R.id.rlMain;
      ConstraintLayout rlMain = ViewBindings.findChildViewById(rootView, id);
      if (rlMain == null) {
        break missingId;
      }

      id = R.id.sdk_ll_close;
      LinearLayout sdkLlClose = ViewBindings.findChildViewById(rootView, id);
      if (sdkLlClose == null) {
        break missingId;
      }

      id = R.id.sdk_ll_close_barcode;
      LinearLayout sdkLlCloseBarcode = ViewBindings.findChildViewById(rootView, id);
      if (sdkLlCloseBarcode == null) {
        break missingId;
      }

      id = R.id.sdk_ll_close_coupon_code;
      LinearLayout sdkLlCloseCouponCode = ViewBindings.findChildViewById(rootView, id);
      if (sdkLlCloseCouponCode == null) {
        break missingId;
      }

      id = R.id.sdk_webview;
      WebView sdkWebview = ViewBindings.findChildViewById(rootView, id);
      if (sdkWebview == null) {
        break missingId;
      }

      id = R.id.tv_coupon_code;
      TextView tvCouponCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponCode == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded; the cast still throws a
      // ClassCastException if the root is not a RelativeLayout.
      return new SdkCouponCodeViewBinding((RelativeLayout) rootView, btnBarCodeUnusedAndCLose,
          btnBarCodeUseAndCLose, btnCouponCodeUnusedAndClose, btnCouponCodeUseAndClose,
          ctCouponCode, guidelineEndVer, guidelineStartVer, imBarcode, itemBottomGuide,
          itemButtonCloseBarcodeGuide, itemButtonCloseCouponGuide, itemTopButtonCloseGuide,
          itemTopGuide, llBarcode, llCouponCode, rlMain, sdkLlClose, sdkLlCloseBarcode,
          sdkLlCloseCouponCode, sdkWebview, tvCouponCode);
    }
    // getResourceName turns the int ID into its full package:type/entry name, so the message shows
    // a readable name rather than a number. It throws Resources.NotFoundException if those
    // resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, keeps the @NonNull promise of bind and of both
    // inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
