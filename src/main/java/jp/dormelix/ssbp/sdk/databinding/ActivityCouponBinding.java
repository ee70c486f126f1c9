/*
 * Wraps the inflated activity_coupon layout, whose root is a LinearLayout, and keeps a typed
 * reference to the CouponView inside it. Both inflate overloads end in bind, and bind can also be
 * called on an existing view tree, so the child is looked up once and later code reads the field.
 */
package jp.dormelix.ssbp.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.dormelix.ssbp.lite.view.coupon.CouponView;
import jp.dormelix.ssbp.sdk.R;

public final class ActivityCouponBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CouponView viewCoupon;

  public ActivityCouponBinding(@NonNull LinearLayout rootView, @NonNull CouponView viewCoupon) {
    this.rootView = rootView;
    this.viewCoupon = viewCoupon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCouponBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can supply layout parameters, but attach stays false; the view is
    // added next only on request, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCouponBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.viewCoupon;
      CouponView viewCoupon = ViewBindings.findChildViewById(rootView, id);
      if (viewCoupon == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root of the given tree is not a LinearLayout.
      return new ActivityCouponBinding((LinearLayout) rootView, viewCoupon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
