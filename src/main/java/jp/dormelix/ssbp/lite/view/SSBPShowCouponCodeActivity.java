/*
 * Shows one coupon in a popup, in one of three forms: a text code, a barcode image, or a web page.
 * The form is chosen from the coupon's use type. getIntent packs an SSBPCoupon into parcelable
 * SSBPCouponData. processIntent, run from onCreate and again from onNewIntent, unpacks that data
 * and makes the matching section of the layout visible. Close buttons and taps on the backdrop
 * only finish the activity. The use buttons log a USED action, and for single-use coupons they
 * also mark the coupon used through the repository. onResume reapplies light or dark button
 * colours, and onPause and onResume switch the offer manager's popup-displayed flag.
 */
package jp.dormelix.ssbp.lite.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.core.model.SSBPCouponData;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.request.AddCouponLogRequest;
import jp.dormelix.ssbp.lite.SSBPCouponViewManager;
import jp.dormelix.ssbp.lite.SSBPManager;
import jp.dormelix.ssbp.lite.SSBPOfferManager;
import jp.dormelix.ssbp.lite.inject.Injector;
import jp.dormelix.ssbp.sdk.R;

import util001.framework.init.StringConstantsTen;

public class SSBPShowCouponCodeActivity extends FragmentActivity {
    public static final String TAG = SSBPShowCouponCodeActivity.class.getSimpleName();
    private static final String EXTRA_DATA = "intent_extra_coupon_data";

    private ViewGroup rlMain;
    private WebView mWebView;
    private SSBPCouponData mCouponData;
    /**
     * Starts as BARCODE, and the default branch of processIntent leaves it unchanged. An unknown
     * use type therefore shows the barcode section on the first intent, or keeps the previous form
     * on a later intent.
     */
    private TypeCode typeCode = TypeCode.BARCODE;

    /**
     * These colour fields stay null until enableDarkMode or disableDarkMode fills them.
     * onChangeDarkmode unboxes them, so it picks a mode before it reads them.
     */
    private Integer buttonPrimaryColor;
    private Integer buttonPrimaryTextColor;
    private Integer buttonSecondaryColor;
    private Integer buttonSecondaryTextColor;


    /**
     * Sizes the popup to 80% of the screen and offsets it by 10% on each axis, nudged 5dp left.
     * Example: on a 1080x1920 screen at 480 dpi it is 864x1536, with x = 108 - 15 = 93 and y =
     * 192.
     */
    private void adjustWindow() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        int popupWidth = screenWidth * 80 / 100;
        int popupHeight = screenHeight * 80 / 100;

        int popupX = screenWidth * 10 / 100;
        int popupY = screenHeight * 10 / 100;

        rlMain.getLayoutParams().width = popupWidth;
        rlMain.getLayoutParams().height = popupHeight;

        rlMain.setX(popupX - toPx(this, 5));
        rlMain.setY(popupY);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a non-activity context. The
     * coupon is converted to SSBPCouponData, so only what parseFromCoupon copies reaches the
     * screen.
     */
    public static Intent getIntent(Context context, SSBPCoupon ssbpCoupon) {
        Intent intent = new Intent();
        intent.setClass(context, SSBPShowCouponCodeActivity.class);
        SSBPCouponData ssbpCoupondata = new SSBPCouponData();
        ssbpCoupondata.parseFromCoupon(ssbpCoupon);
        intent.putExtra(StringConstantsTen.EXTRA_COUPON_DATA, ssbpCoupondata);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void processIntent(Intent intent) {
        // The key read here is the one getIntent writes, StringConstantsTen.EXTRA_COUPON_DATA, not
        // the EXTRA_DATA field.
        mCouponData = intent.getParcelableExtra(StringConstantsTen.EXTRA_COUPON_DATA);
        if (mCouponData == null) {
            finish();
            return;
        }

        String useValue = mCouponData.getUseValue();
        int useType = mCouponData.getUseType();

        // 0: coupon code, 1: barcode, 2: web view
        switch (useType) {
            case 0:
                typeCode = TypeCode.COUPON_CODE;
                break;
            case 1:
                typeCode = TypeCode.BARCODE;
                break;
            case 2:
                typeCode = TypeCode.URL;
                break;
            // Use types other than 0, 1 and 2 fall through here and keep the current typeCode.
            default:
                break;
        }

        // Show layout and handle web view
        switch (typeCode) {
            case URL:
                // The web view and its close control become visible before the URL is checked. A
                // null or rejected URL still shows the web section with its close control, just
                // with nothing loaded.
                findViewById(R.id.sdk_webview).setVisibility(View.VISIBLE);
                findViewById(R.id.sdk_ll_close).setVisibility(View.VISIBLE);

                final String finalUrl = useValue;
                if(finalUrl == null || !SSBPUtility.isValidURL(finalUrl)) break;

                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.loadUrl(finalUrl);
                // Navigation from links stays inside this WebView. This also builds the history
                // that onBackPressed walks back through.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return false;
                    }
                });
                break;
            case COUPON_CODE:

                findViewById(R.id.ll_coupon_code).setVisibility(View.VISIBLE);
                findViewById(R.id.sdk_ll_close_coupon_code).setVisibility(View.VISIBLE);
                findViewById(R.id.ct_coupon_code).setVisibility(View.VISIBLE);
                TextView textViewCode = (TextView) findViewById(R.id.tv_coupon_code);
                textViewCode.setText(useValue);

                break;
            case BARCODE:

                findViewById(R.id.ll_barcode).setVisibility(View.VISIBLE);
                findViewById(R.id.sdk_ll_close_barcode).setVisibility(View.VISIBLE);
                findViewById(R.id.imBarcode).setVisibility(View.VISIBLE); // make image view visible
                ImageView imageView = (ImageView) findViewById(R.id.imBarcode);

                // useValue is handed to Glide as the image source. It is scaled to fit inside the
                // view and cross-faded in when it arrives.
                Glide.with(this)
                        .load(useValue)
                        .centerInside()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
                break;
            default:
                break;
        }

        // Use limit 0: hide the use buttons and relabel the close buttons
        if (mCouponData.getUseLimit() == 0) {
            // A use limit of 0 removes both use buttons, pads each section by 10/40/10/30 dp, and
            // relabels the remaining close buttons. Example: at 480 dpi the padding is 30, 120, 30
            // and 90 px.
            findViewById(R.id.btnBarCodeUseAndCLose).setVisibility(View.GONE);
            findViewById(R.id.btnCouponCodeUseAndClose).setVisibility(View.GONE);
            int px10 = toPx(this, 10);
            int px40 = toPx(this, 40);
            int pxb = toPx(this, 30);
            findViewById(R.id.ll_barcode).setPadding(px10, px40, px10, pxb);
            findViewById(R.id.ll_coupon_code).setPadding(px10, px40, px10, pxb);

            ((TextView)findViewById(R.id.btnBarCodeUnusedAndCLose)).setText(getResources().getString(R.string.sdk_coupon_lost_title));
            ((TextView)findViewById(R.id.btnCouponCodeUnusedAndClose)).setText(getResources().getString(R.string.sdk_coupon_lost_title));
        }


    }

    private float toDp(Context context, int pixel) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        return pixel / (dpi / 160f);
    }

    /**
     * Scales dp by dpi/160 and truncates toward zero. Example: 10dp at 480 dpi gives 30px, and 5dp
     * at 420 dpi gives 13px (13.125 truncated).
     */
    private int toPx(Context context, float dp) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        return (int)(dp * (dpi / 160f));
    }

    /**
     * The fade animation is set after super.finish, so it applies to this activity's exit
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Back first steps through the web view's history. Only when there is none does it leave the
     * activity; that is the case for coupon-code and barcode coupons, which never load a page.
     */
    @Override
    public void onBackPressed() {
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public enum TypeCode {
        BARCODE, COUPON_CODE, URL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdk_coupon_code_view);

        rlMain = (ViewGroup) findViewById(R.id.rlMain);
        mWebView = (WebView) findViewById(R.id.sdk_webview);
        LinearLayout btnCloseBarcodeView = (LinearLayout) findViewById(R.id.sdk_ll_close_barcode);
        LinearLayout btnCloseCouponCodeView = (LinearLayout) findViewById(R.id.sdk_ll_close_coupon_code);
        LinearLayout btnClose = (LinearLayout) findViewById(R.id.sdk_ll_close);

        Button btnBarCodeUnusedAndCLose = (Button) findViewById(R.id.btnBarCodeUnusedAndCLose);
        Button btnCouponCodeUnusedAndClose = (Button) findViewById(R.id.btnCouponCodeUnusedAndClose);
        Button btnBarCodeUseAndCLose = (Button) findViewById(R.id.btnBarCodeUseAndCLose);
        Button btnCouponCodeUseAndClose = (Button) findViewById(R.id.btnCouponCodeUseAndClose);

        View.OnClickListener onClickClose = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };

        // Every use tap logs a USED action and closes the screen. Only a coupon whose use limit is
        // exactly 1 is also marked used in local storage.
        View.OnClickListener onClickUse = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mark the coupon as used when its use limit is 1
                if (mCouponData.getUseLimit() == 1) {
                    updateUsedCoupon(mCouponData.getCouponId());
                }


                // The log request needs only the coupon id. The callback just prints the JSON
                // response, and finish is called right away without waiting for it.
                SSBPCoupon couponLog = new SSBPCoupon();
                couponLog.setCouponId(mCouponData.getCouponId());
                SSBPManager.getInstance(getBaseContext()).addLogCoupon(couponLog, AddCouponLogRequest.ActionType.USED,
                        response -> {
                            LogUtil.printJsonResponse(StringConstantsTen.ADD_COUPON_LOG_TAG, SSBPApiService.ENDPOINT_ADD_COUPON_LOG,
                                    new Gson().toJson(response)
                            );
                        });

                finish();
            }
        };

        View.OnClickListener onClickNoop = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };

        // Each direct child of rlMain gets a listener that does nothing. A tap on the popup's
        // content is consumed there and does not reach rlMain's close listener set below.
        int count = rlMain.getChildCount();

        for (int i = 0; i< count; i++) {
            rlMain.getChildAt(i).setOnClickListener(onClickNoop);
        }

        btnCloseBarcodeView.setOnClickListener(onClickClose);
        btnCloseCouponCodeView.setOnClickListener(onClickClose);
        btnBarCodeUnusedAndCLose.setOnClickListener(onClickClose);
        btnCouponCodeUnusedAndClose.setOnClickListener(onClickClose);
        btnClose.setOnClickListener(onClickClose);
        // rlMain closes the screen on a tap that no child handles.
        rlMain.setOnClickListener(onClickClose);

        btnBarCodeUseAndCLose.setOnClickListener(onClickUse);
        btnCouponCodeUseAndClose.setOnClickListener(onClickUse);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        processIntent(intent);
    }

    @Override
    public void onDestroy() {
        // Before teardown, the offer manager is asked to process its queue if one exists.
        SSBPOfferManager.processQueueIfExisted();

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        processIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, the offer manager's flag is true only between resume and pause of
        // this screen.
        SSBPOfferManager.setOfferPopupDisplayStatus(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume means a theme change made while the screen was hidden is applied
        // when it returns.
        onChangeDarkmode(this);
        SSBPOfferManager.setOfferPopupDisplayStatus(true);
    }

    /**
     * Builds a coupon record holding only the id and a used value of 1, and passes it to the
     * coupon repository's updateUsedCoupon.
     */
    public void updateUsedCoupon(String couponId) {
        SSBPCoupon couponLog = new SSBPCoupon();
        couponLog.setCouponId(couponId);
        couponLog.setUsed(1);
        Injector.getSSBPCouponRepository().updateUsedCoupon(couponLog);
    }

    public void disableDarkMode() {
        SSBPCouponViewManager uiManager = SSBPCouponViewManager.getInstance(this);
        this.buttonPrimaryColor = uiManager.primaryButtonColor.getLight();
        this.buttonPrimaryTextColor = uiManager.primaryButtonTextColor.getLight();
        this.buttonSecondaryColor = uiManager.secondaryButtonColor.getLight();
        this.buttonSecondaryTextColor = uiManager.secondaryButtonTextColor.getLight();
    }

    public void enableDarkMode() {
        SSBPCouponViewManager uiManager = SSBPCouponViewManager.getInstance(this);
        this.buttonPrimaryTextColor = uiManager.primaryButtonTextColor.getDark();
        this.buttonPrimaryColor = uiManager.primaryButtonColor.getDark();
        this.buttonSecondaryColor = uiManager.secondaryButtonColor.getDark();
        this.buttonSecondaryTextColor = uiManager.secondaryButtonTextColor.getDark();
    }

    /**
     * Picks dark colours for UI_MODE_NIGHT_YES and light colours for NO or UNDEFINED, then paints
     * all four buttons. Each button background is cast to GradientDrawable, so the layout must
     * give these buttons that drawable type.
     */
    public void onChangeDarkmode(Context context) {
        if (context != null) {
            int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    enableDarkMode();
                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    disableDarkMode();
                    break;
            }
            //Set background color for button
            GradientDrawable gradientDrawablePrimary = (GradientDrawable) ((Button) findViewById(R.id.btnCouponCodeUseAndClose)).getBackground();
            // The coupon-code button's drawable is recoloured and then reused as the barcode
            // primary button's background. Both primary buttons then share one drawable object and
            // one colour.
            gradientDrawablePrimary.setColor(this.buttonPrimaryColor);

            Button btCouponPrimary = (Button) findViewById(R.id.btnCouponCodeUseAndClose);
            btCouponPrimary.setBackground(gradientDrawablePrimary);
            btCouponPrimary.setTextColor(this.buttonPrimaryTextColor);

            GradientDrawable gradientDrawableSecondary = (GradientDrawable) ((Button) findViewById(R.id.btnCouponCodeUnusedAndClose)).getBackground();
            gradientDrawableSecondary.setColor(this.buttonSecondaryColor);

            Button btCouponSecondary = (Button) findViewById(R.id.btnCouponCodeUnusedAndClose);
            btCouponSecondary.setBackground(gradientDrawableSecondary);
            btCouponSecondary.setTextColor(this.buttonSecondaryTextColor);

            // Both barcode buttons reuse the drawable objects taken from the coupon-code buttons.
            // Their own original backgrounds are replaced.
            Button btBarPrimary = (Button) findViewById(R.id.btnBarCodeUseAndCLose);
            btBarPrimary.setBackground(gradientDrawablePrimary);
            btBarPrimary.setTextColor(this.buttonPrimaryTextColor);

            Button btBarSecondary = (Button) findViewById(R.id.btnBarCodeUnusedAndCLose);
            btBarSecondary.setBackground(gradientDrawableSecondary);
            btBarSecondary.setTextColor(this.buttonSecondaryTextColor);
        } else {
            // With a null context only a warning is logged, and the button colours are left as
            // they were.
            LogUtil.rawW(TAG, StringConstantsTen.NULL_CONTEXT_MESSAGE);
        }
    }

}
