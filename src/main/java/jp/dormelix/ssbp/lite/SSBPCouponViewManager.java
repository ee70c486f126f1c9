/*
 * Holds the colours and vendor name used by coupon views in one lazily created shared instance.
 * Each colour setting is a SSBPColorCouponView pair with a dark and a light value, seeded with
 * defaults and changeable at runtime from colour strings. The vendor name falls back to a string
 * resource when none has been set, and the fallback is then cached.
 */
package jp.dormelix.ssbp.lite;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;

import jp.dormelix.ssbp.sdk.R;

public class SSBPCouponViewManager {
    public static final String TAG = "SSBPCouponViewManager - ";
    /**
     * Volatile so that the double-checked creation in getInstance(Context) publishes a fully built
     * instance to other threads.
     */
    private static volatile SSBPCouponViewManager instance = null;

    /**
     * Constructor arguments are (dark, light), so backgroundColor uses its first colour in the
     * dark variant and its second in the light one.
     */
    public SSBPColorCouponView backgroundColor = new SSBPColorCouponView(Color.parseColor("#000000"), Color.parseColor("#fefefe"));
    public SSBPColorCouponView textColor = new SSBPColorCouponView(Color.parseColor("#fefefe"), Color.parseColor("#000000"));

    public SSBPColorCouponView primaryButtonColor = new SSBPColorCouponView(Color.parseColor("#516c87"), Color.parseColor("#334455"));
    public SSBPColorCouponView primaryButtonTextColor = new SSBPColorCouponView(Color.parseColor("#000000"), Color.parseColor("#FEFEFE"));
    public SSBPColorCouponView primaryButtonDisableColor = new SSBPColorCouponView(Color.parseColor("#EBE9E9"), Color.parseColor("#858F99"));
    public SSBPColorCouponView primaryButtonDisableTextColor = new SSBPColorCouponView(Color.parseColor("#000000"), Color.parseColor("#FEFEFE"));
    public SSBPColorCouponView secondaryButtonColor = new SSBPColorCouponView(Color.parseColor("#000000"), Color.parseColor("#FFFFFF"));
    public SSBPColorCouponView secondaryButtonTextColor = new SSBPColorCouponView(Color.parseColor("#FFFFFF"), Color.parseColor("#000000"));

    public SSBPColorCouponView termOfUseBGColor = new SSBPColorCouponView(Color.parseColor("#424242"), Color.parseColor("#EBECEE"));

    private String vendorCompanyName;
    private Context mContext;

    private SSBPCouponViewManager(@NonNull Context context) {
        this.mContext = context;
    }

    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static SSBPCouponViewManager getInstance() {
        return instance;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static SSBPCouponViewManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (SSBPCouponViewManager.class) {
                if (instance == null) {
                    instance = new SSBPCouponViewManager(context);
                }
            }
        }

        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Get vendorCompanyName from SDK configure
     * if SDK not config vendorCompanyName will fallback to default value from string
     */
    public String getVendorCompanyName(@NonNull Context context) {
        // A null or empty name is replaced by the resource default and stored. Later calls then
        // return that stored value until setVendorCompanyName overwrites it.
        if (vendorCompanyName == null || vendorCompanyName.isEmpty()) {
            vendorCompanyName = context.getResources().getString(R.string.sdk_coupon_company_name_default);
        }
        return vendorCompanyName;
    }

    public void setVendorCompanyName(String vendorCompanyName) {
        this.vendorCompanyName = vendorCompanyName;
    }

    /**
     * Non-static inner class, so each pair is tied to an enclosing manager instance.
     */
    public class SSBPColorCouponView {
        private int light;
        private int dark;

        public SSBPColorCouponView(int dark, int light) {
            this.dark = dark;
            this.light = light;
        }

        public int getDark() {
            return dark;
        }

        public int getLight() {
            return light;
        }

        /**
         * A null or empty string leaves that channel unchanged. For example, setColor("",
         * "#FFFFFF") updates only light. Color.parseColor throws IllegalArgumentException for a
         * string it cannot parse.
         */
        public void setColor(String dark, String light) {
            if (dark != null && !dark.isEmpty()) {
                this.dark = Color.parseColor(dark);
            }

            if (light != null && !light.isEmpty()) {
                this.light = Color.parseColor(light);
            }
        }

        public void setDark(String dark) {
            if (dark != null && !dark.isEmpty()) {
                this.dark = Color.parseColor(dark);
            }
        }

        public void setLight(String light) {
            if (light != null && !light.isEmpty()) {
                this.light = Color.parseColor(light);
            }
        }
    }
}
