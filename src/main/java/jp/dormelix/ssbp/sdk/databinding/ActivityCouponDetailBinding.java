/*
 * Binds the activity_coupon_detail layout, a NestedScrollView root holding the back and use
 * buttons, brand, coupon, shop and favorite images, two LinearLayout containers and the text views
 * for brand, conditions, contact, expiry, shop address and use limit. Both inflate overloads
 * inflate the layout and hand its root to bind. bind looks up each child once and stores it in a
 * final field. Lookup stops at the first missing child and reports its resource name, so a binding
 * that is returned has no null field.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.dormelix.ssbp.sdk.R;

public final class ActivityCouponDetailBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnUseCoupon;

  @NonNull
  public final ImageView imBrandLogo;

  @NonNull
  public final ImageView imShopAddress;

  @NonNull
  public final ImageView imvCoupon;

  @NonNull
  public final ImageView itemFavorite;

  /**
   * Same object as rootView, because the root view itself carries this id.
   */
  @NonNull
  public final NestedScrollView itemNesScroll;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final LinearLayout llItemTarm;

  @NonNull
  public final TextView tvBrandName;

  @NonNull
  public final TextView tvConditions;

  @NonNull
  public final TextView tvConditionsTitle;

  @NonNull
  public final TextView tvContactUrl;

  @NonNull
  public final TextView tvExpiry;

  @NonNull
  public final TextView tvShopAddress;

  @NonNull
  public final TextView tvUseLimit;

  /**
   * Stores the views as given; bind passes the root twice, as rootView and as itemNesScroll.
   */
  public ActivityCouponDetailBinding(@NonNull NestedScrollView rootView, @NonNull ImageView btnBack,
      @NonNull Button btnUseCoupon, @NonNull ImageView imBrandLogo,
      @NonNull ImageView imShopAddress, @NonNull ImageView imvCoupon,
      @NonNull ImageView itemFavorite, @NonNull NestedScrollView itemNesScroll,
      @NonNull LinearLayout llItemContainer, @NonNull LinearLayout llItemTarm,
      @NonNull TextView tvBrandName, @NonNull TextView tvConditions,
      @NonNull TextView tvConditionsTitle, @NonNull TextView tvContactUrl,
      @NonNull TextView tvExpiry, @NonNull TextView tvShopAddress, @NonNull TextView tvUseLimit) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnUseCoupon = btnUseCoupon;
    this.imBrandLogo = imBrandLogo;
    this.imShopAddress = imShopAddress;
    this.imvCoupon = imvCoupon;
    this.itemFavorite = itemFavorite;
    this.itemNesScroll = itemNesScroll;
    this.llItemContainer = llItemContainer;
    this.llItemTarm = llItemTarm;
    this.tvBrandName = tvBrandName;
    this.tvConditions = tvConditions;
    this.tvConditionsTitle = tvConditionsTitle;
    this.tvContactUrl = tvContactUrl;
    this.tvExpiry = tvExpiry;
    this.tvShopAddress = tvShopAddress;
    this.tvUseLimit = tvUseLimit;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCouponDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets default layout parameters and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCouponDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets it provide layout parameters; the root is added below
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_coupon_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCouponDetailBinding bind(@NonNull View rootView) {
    // id always holds the resource id of the lookup in progress, so a break reports exactly that
    // view; for example, a layout lacking tvExpiry passes every check through tvContactUrl and
    // then fails with the tvExpiry name.
    int id;
    missingId: {
      id = R.id.btnBack;
      // findChildViewById searches only the children of rootView, not rootView itself, and casts
      // the result to the local's type, so a view with the right id but the wrong class throws
      // ClassCastException instead of the missing-id error.
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnUseCoupon;
      Button btnUseCoupon = ViewBindings.findChildViewById(rootView, id);
      if (btnUseCoupon == null) {
        break missingId;
      }

      id = R.id.imBrandLogo;
      ImageView imBrandLogo = ViewBindings.findChildViewById(rootView, id);
      if (imBrandLogo == null) {
        break missingId;
      }

      id = R.id.imShopAddress;
      ImageView imShopAddress = ViewBindings.findChildViewById(rootView, id);
      if (imShopAddress == null) {
        break missingId;
      }

      id = R.id.imvCoupon;
      ImageView imvCoupon = ViewBindings.findChildViewById(rootView, id);
      if (imvCoupon == null) {
        break missingId;
      }

      id = R.id.itemFavorite;
      ImageView itemFavorite = ViewBindings.findChildViewById(rootView, id);
      if (itemFavorite == null) {
        break missingId;
      }

      // Taken directly rather than searched for, since findChildViewById skips the root and would
      // never find the view holding this id; throws ClassCastException if the root is not a
      // NestedScrollView.
      NestedScrollView itemNesScroll = (NestedScrollView) rootView;

      id = R.id.llItemContainer;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.llItemTarm;
      LinearLayout llItemTarm = ViewBindings.findChildViewById(rootView, id);
      if (llItemTarm == null) {
        break missingId;
      }

      id = R.id.tvBrandName;
      TextView tvBrandName = ViewBindings.findChildViewById(rootView, id);
      if (tvBrandName == null) {
        break missingId;
      }

      id = R.id.tvConditions;
      TextView tvConditions = ViewBindings.findChildViewById(rootView, id);
      if (tvConditions == null) {
        break missingId;
      }

      id = R.id.tvConditionsTitle;
      TextView tvConditionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConditionsTitle == null) {
        break missingId;
      }

      id = R.id.tvContactUrl;
      TextView tvContactUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvContactUrl == null) {
        break missingId;
      }

      id = R.id.tvExpiry;
      TextView tvExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiry == null) {
        break missingId;
      }

      id = R.id.tvShopAddress;
      TextView tvShopAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvShopAddress == null) {
        break missingId;
      }

      id = R.id.tvUseLimit;
      TextView tvUseLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvUseLimit == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded, so every field of the new binding is
      // non-null.
      return new ActivityCouponDetailBinding((NestedScrollView) rootView, btnBack, btnUseCoupon,
          imBrandLogo, imShopAddress, imvCoupon, itemFavorite, itemNesScroll, llItemContainer,
          llItemTarm, tvBrandName, tvConditions, tvConditionsTitle, tvContactUrl, tvExpiry,
          tvShopAddress, tvUseLimit);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
