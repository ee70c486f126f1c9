/*
 * Hosts a CouponView. The layout goes to the superclass constructor, so the view exists once
 * super.onCreate returns. The activity then tells it to load coupons and passes on each pause and
 * resume.
 */
package jp.dormelix.ssbp.lite.view.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.dormelix.ssbp.sdk.R;

public class CouponActivity extends AppCompatActivity {
    public CouponView couponView;

    public static Intent newIntent(Context context) {
        // NEW_TASK lets the intent be started from a context that is not an activity.
        return new Intent(context, CouponActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public CouponActivity() {
        super(R.layout.activity_coupon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        couponView = findViewById(R.id.viewCoupon);
        couponView.loadCoupon(this);
    }

    @Override
    public void onPause() {
        couponView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        couponView.onResume(this);
        super.onResume();
    }
}
