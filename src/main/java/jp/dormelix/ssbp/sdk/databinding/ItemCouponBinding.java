/*
 * Binds item_coupon, a FrameLayout-rooted layout for one coupon entry with a card, coupon and
 * brand images, favorite, new and used markers, the coupon name, two Guidelines and two plain
 * guide views. Both inflate overloads inflate the layout and pass its root to bind. bind resolves
 * each of the eleven children into final fields, so callers reach views through this object
 * instead of repeated lookups. A missing child aborts bind with a NullPointerException naming that
 * child's resource.
 */
package jp.dormelix.ssbp.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.dormelix.ssbp.sdk.R;

public final class ItemCouponBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Guideline brandGuidelineVer;

  @NonNull
  public final Guideline favoriteGuidelineVer;

  @NonNull
  public final ImageView imBrandLogo;

  @NonNull
  public final ImageView imvCoupon;

  /**
   * Typed as plain View, so any view class carrying this id satisfies bind; the same holds for
   * itemFavoriteGuide.
   */
  @NonNull
  public final View itemBrandGuide;

  @NonNull
  public final CardView itemCardView;

  @NonNull
  public final ImageView itemFavorite;

  @NonNull
  public final View itemFavoriteGuide;

  @NonNull
  public final ImageView itemNew;

  /**
   * Bound as a ConstraintLayout, so the view with this id must be one, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout itemUsed;

  @NonNull
  public final TextView tvCouponName;

  public ItemCouponBinding(@NonNull FrameLayout rootView, @NonNull Guideline brandGuidelineVer,
      @NonNull Guideline favoriteGuidelineVer, @NonNull ImageView imBrandLogo,
      @NonNull ImageView imvCoupon, @NonNull View itemBrandGuide, @NonNull CardView itemCardView,
      @NonNull ImageView itemFavorite, @NonNull View itemFavoriteGuide, @NonNull ImageView itemNew,
      @NonNull ConstraintLayout itemUsed, @NonNull TextView tvCouponName) {
    this.rootView = rootView;
    this.brandGuidelineVer = brandGuidelineVer;
    this.favoriteGuidelineVer = favoriteGuidelineVer;
    this.imBrandLogo = imBrandLogo;
    this.imvCoupon = imvCoupon;
    this.itemBrandGuide = itemBrandGuide;
    this.itemCardView = itemCardView;
    this.itemFavorite = itemFavorite;
    this.itemFavoriteGuide = itemFavoriteGuide;
    this.itemNew = itemNew;
    this.itemUsed = itemUsed;
    this.tvCouponName = tvCouponName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means default layout parameters and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the parent only provides layout parameters; the explicit addView
    // follows when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCouponBinding bind(@NonNull View rootView) {
    // id is set before every lookup so the failure message after the labelled block names the
    // first child that was not found.
    int id;
    missingId: {
      id = R.id.brand_guideline_ver;
      // findChildViewById searches the root's children, not the root itself, and casts to the
      // declared type, so a wrong class gives ClassCastException rather than the missing-id
      // exception.
      Guideline brandGuidelineVer = ViewBindings.findChildViewById(rootView, id);
      if (brandGuidelineVer == null) {
        break missingId;
      }

      id = R.id.favorite_guideline_ver;
      Guideline favoriteGuidelineVer = ViewBindings.findChildViewById(rootView, id);
      if (favoriteGuidelineVer == null) {
        break missingId;
      }

      id = R.id.imBrandLogo;
      ImageView imBrandLogo = ViewBindings.findChildViewById(rootView, id);
      if (imBrandLogo == null) {
        break missingId;
      }

      id = R.id.imvCoupon;
      ImageView imvCoupon = ViewBindings.findChildViewById(rootView, id);
      if (imvCoupon == null) {
        break missingId;
      }

      id = R.id.item_brand_guide;
      View itemBrandGuide = ViewBindings.findChildViewById(rootView, id);
      if (itemBrandGuide == null) {
        break missingId;
      }

      id = R.id.itemCardView;
      CardView itemCardView = ViewBindings.findChildViewById(rootView, id);
      if (itemCardView == null) {
        break missingId;
      }

      id = R.id.itemFavorite;
      ImageView itemFavorite = ViewBindings.findChildViewById(rootView, id);
      if (itemFavorite == null) {
        break missingId;
      }

      id = R.id.item_favorite_guide;
      View itemFavoriteGuide = ViewBindings.findChildViewById(rootView, id);
      if (itemFavoriteGuide == null) {
        break missingId;
      }

      id = R.id.itemNew;
      ImageView itemNew = ViewBindings.findChildViewById(rootView, id);
      if (itemNew == null) {
        break missingId;
      }

      id = R.id.itemUsed;
      ConstraintLayout itemUsed = ViewBindings.findChildViewById(rootView, id);
      if (itemUsed == null) {
        break missingId;
      }

      id = R.id.tvCouponName;
      TextView tvCouponName = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponName == null) {
        break missingId;
      }

      // All eleven lookups succeeded here; the root cast throws ClassCastException unless the
      // tree's root is a FrameLayout.
      return new ItemCouponBinding((FrameLayout) rootView, brandGuidelineVer, favoriteGuidelineVer,
          imBrandLogo, imvCoupon, itemBrandGuide, itemCardView, itemFavorite, itemFavoriteGuide,
          itemNew, itemUsed, tvCouponName);
    }
    // Only reached through a break; the resource name in package:type/name form makes the missing
    // view identifiable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
