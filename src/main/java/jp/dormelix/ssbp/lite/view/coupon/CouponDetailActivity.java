/*
 * Shows one stored coupon's details and handles the taps and swipes on that screen. onCreate reads
 * the coupon passed by newIntent, builds a CouponDetailViewModel and observes that coupon's stored
 * row. Each emitted value runs loadData, which fills the images and texts and hands the newest
 * coupon back to the view model, so the click handlers set up once in handleListener act on it.
 * onResume copies light or dark colors from SSBPCouponViewManager into the color fields and
 * repaints the views with them. A touch listener on the scroll view drives vertical scrolling by
 * hand and turns a long enough rightward swipe into closing the screen.
 */
package jp.dormelix.ssbp.lite.view.coupon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.dormelix.ssbp.core.SSBPDateTime;
import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.core.model.SSBPOffer;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.request.AddCouponLogRequest;
import jp.dormelix.ssbp.lite.SSBPCouponViewManager;
import jp.dormelix.ssbp.lite.SSBPManager;
import jp.dormelix.ssbp.lite.view.SSBPShowCouponCodeActivity;
import jp.dormelix.ssbp.sdk.R;

import util001.framework.init.StringConstants;

public class CouponDetailActivity extends FragmentActivity {
    private static final String TAG = "CouponDetailActivity";
    private CouponDetailViewModel viewModel;
    /**
     * The touch origin (x1, y1) is set on ACTION_DOWN and the latest point is kept in (x2, y2). A
     * 0 in x1 or y1 means there is no origin, so the next move takes its own point as the origin.
     * currentY holds the scroll offset at the start of the gesture.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    private float currentY;
    /**
     * Weekday labels indexed by Calendar.DAY_OF_WEEK minus one, Sunday first, as
     * getStrDateOfWeedJapan reads them.
     */
    private String[] day = {"日", "月", "火", "水", "木", "金", "土"};
    /**
     * Theme colors, filled by enableDarkMode or disableDarkMode when onResume runs, and read by
     * loadData and onChangeDarkmode. They stay null until one of those two methods has run.
     */
    private Integer viewBGColor;
    private Integer textColor;
    private Integer bgTextColor;
    private Integer buttonPrimaryColor;
    private Integer buttonPrimaryTextColor;
    private Integer buttonPrimaryDisableColor;
    private Integer buttonPrimaryDisableTextColor;
    /**
     * Cached views, looked up in loadData or lazily in onChangeDarkmode, whichever runs first.
     */
    public TextView tvBrandName;
    public TextView tvExpiry;
    public TextView tvUseLimit;
    public TextView tvConditions;
    public TextView tvContactUrl;

    /**
     * Gesture direction, fixed once per gesture by the first move of at least MIN_DELTA pixels on
     * either axis, and reset to NONE on down, up and cancel.
     */
    public enum SCROLL_TYPE {
        NONE, VERTICAL, HORIZOTAL
    }

    private static final String DATA = "coupon:data";

    /**
     * These fields are static, so gesture state and the swipe threshold are shared by every
     * instance of this screen. MIN_DISTANCE starts at 150 px and is replaced by a third of the
     * container width once the container is laid out.
     */
    private static SCROLL_TYPE scrollType = SCROLL_TYPE.NONE;
    private static int MIN_DISTANCE = 150;
    private static int MIN_DELTA = 10;

    public CouponDetailActivity() {
        super(R.layout.activity_coupon_detail);
    }

    /**
     * Both builders put the object under the same extra key, and onCreate reads it back as an
     * SSBPCoupon.
     */
    public static Intent newIntent(Context context, SSBPCoupon ssbpCoupon) {
        Intent intent = new Intent(context, CouponDetailActivity.class);
        intent.putExtra(StringConstants.COUPON_EXTRA_KEY, ssbpCoupon);
        return intent;
    }

    public static Intent newIntent(Context context, SSBPOffer ssbpCoupon) {
        Intent intent = new Intent(context, CouponDetailActivity.class);
        intent.putExtra(StringConstants.COUPON_EXTRA_KEY, ssbpCoupon);
        return intent;
    }

    // Logs the call and ignores a null intent
    public static void startActivitySafely(FragmentActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new CouponDetailViewModel();
        Intent intent = getIntent();
        // A missing extra gives null, and the screen closes without setting up any views or
        // listeners.
        SSBPCoupon coupon = (SSBPCoupon) intent.getSerializableExtra(StringConstants.COUPON_EXTRA_KEY);
        if (coupon == null) {
            finish();
        } else {
            viewModel = new CouponDetailViewModel(coupon);
            // Observes the repository's LiveData for this coupon's id; each value it emits re-runs
            // loadData.
            viewModel.getCouponLiveData().observe(this, this::loadData);
            handleListener(coupon);
        }
    }

    /**
     * Attaches the click and touch handlers once. The use button reads the coupon through
     * viewModel, so it sees the latest value that loadData stored. The ext_browser check, the
     * logged coupon and the map search word use the coupon passed in here.
     */
    private void handleListener(SSBPCoupon coupon) {
        findViewById(R.id.btnBack).setOnClickListener(view -> {
            finish();
        });

        findViewById(R.id.btnUseCoupon).setOnClickListener(view -> {
            Intent intent = new Intent();
            Integer type = viewModel.getCoupon().getCreative().getUseType();
            String url = viewModel.getCoupon().getCreative().getUseValue();
            // Use types 0 and 1 both open the coupon code screen; for 2, ext_browser == 1 opens
            // a non-null URL in an external viewer when one exists, otherwise a valid URL also goes
            // to the code screen. Any other type starts nothing, but the tap is still logged
            // below.
            switch (type) {
                case 0:
                    startActivitySafely(CouponDetailActivity.this, SSBPShowCouponCodeActivity.getIntent(CouponDetailActivity.this, viewModel.getCoupon()));
                    break;
                case 1:
                    startActivitySafely(CouponDetailActivity.this, SSBPShowCouponCodeActivity.getIntent(CouponDetailActivity.this, viewModel.getCoupon()));
                    break;
                case 2: //リダイレクト利用※urlに遷移
                    if (coupon.getCreative().getExt_browser() == 1) {
                        if (url != null) {
                            try {
                                intent = new Intent(StringConstants.VIEW_ACTION, Uri.parse(url));
                                startActivitySafely(CouponDetailActivity.this, intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (url != null && !url.isEmpty() && SSBPUtility.isValidURL(url)) {
                        SSBPCoupon couponOffer = new SSBPCoupon();
                        startActivitySafely(CouponDetailActivity.this, SSBPShowCouponCodeActivity.getIntent(CouponDetailActivity.this, viewModel.getCoupon()));
                    } else {
                        LogUtil.rawW(TAG, "offerData.url is null or empty or invalid. No intent action is set!");
                    }
                    break;
            }
            // The log request is sent after every tap, whatever the use type and whether a screen
            // opened. Its callback only prints the response as JSON.
            SSBPManager.getInstance(getBaseContext()).addLogCoupon(coupon, AddCouponLogRequest.ActionType.TAP_USE, baseResponse -> {
                LogUtil.printJsonResponse(StringConstants.JSON_LOG_TAG, SSBPApiService.ENDPOINT_ADD_COUPON_LOG, new Gson().toJson(baseResponse));
            });
        });
        View.OnClickListener onClickFocusMap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map search word is appended unchanged to the search URL.
                String url = "https://www.google.com/maps/search/" + coupon.getCreative().getMapSearchWord();
                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(StringConstants.VIEW_ACTION, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // Targets the maps app first. If no activity in that package resolves the intent,
                // the same URL is sent as a plain VIEW intent to any handler.
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivitySafely(CouponDetailActivity.this, mapIntent);
                } else {
                    try {
                        mapIntent = new Intent(StringConstants.VIEW_ACTION, Uri.parse(url));
                        startActivitySafely(CouponDetailActivity.this, mapIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        findViewById(R.id.tvShopAddress).setOnClickListener(onClickFocusMap);
        findViewById(R.id.imShopAddress).setOnClickListener(onClickFocusMap);
        // With a missing or blank search word, both address views are hidden, so their listeners
        // cannot be tapped.
        if (coupon.getCreative().getMapSearchWord() == null || coupon.getCreative().getMapSearchWord().trim().isEmpty()) {
            findViewById(R.id.tvShopAddress).setVisibility(View.GONE);
            findViewById(R.id.imShopAddress).setVisibility(View.GONE);
        }

        findViewById(R.id.itemFavorite).setOnClickListener(view -> {
            // Flips the favorite flag and persists it. The icon itself is set only in loadData
            // from the coupon's favorite flag.
            viewModel.updateFavoriteCoupon();
        });

        NestedScrollView itemNesScroll = findViewById(R.id.itemNesScroll);
        LinearLayout llItemContainer = findViewById(R.id.llItemContainer);
        LinearLayout itemTarm = findViewById(R.id.llItemTarm);
        // Returns true for every event, so the scroll view's own scrolling does not run and this
        // listener moves the content itself.
        itemNesScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        y1 = event.getY();
                        // Records the gesture start. scrollType is reset so that each new gesture
                        // picks its own direction.
                        currentY = itemNesScroll.getScrollY();
                        scrollType = SCROLL_TYPE.NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x2 = event.getX();
                        y2 = event.getY();
                        handleOnMoveEvent();
                        break;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        y2 = event.getY();
                        handleSwipeEvent();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        x2 = event.getX();
                        y2 = event.getY();
                        handleSwipeEvent();
                        break;
                }
                return true;
            }

            // Ends a gesture. A horizontal drag to the right longer than MIN_DISTANCE slides the
            // container off by its width and then closes the screen. A shorter horizontal drag
            // animates the container back to 0. A vertical drag applies its final offset.
            public void handleSwipeEvent() {
                float deltaX = x2 - x1;
                float deltaY = y2 - y1;

                switch (scrollType) {
                    case HORIZOTAL:
                        LogUtil.rawV("onTouch", "deltaX : " + deltaX);
                        if (Math.abs(deltaX) > MIN_DISTANCE) {
                            // A long drag to the left only logs. handleOnMoveEvent never shifts
                            // the container left, so there is nothing to reset.
                            if (0 > deltaX) {
                                LogUtil.rawV("onTouch", "Swipe left : " + deltaX);
                            } else { // ACTION_UP で、横方向　　>0  は、右スワイプ
                                LogUtil.rawV("onTouch", "Swipe right : " + deltaX);
                                llItemContainer.animate()
                                        .translationX(llItemContainer.getWidth())
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                onBackPressed();
                                            }
                                        });
                            }
                        } else {
                            LogUtil.rawV("onTouch", "deltaX : " + deltaX);
                            llItemContainer.animate()
                                    .translationX(0)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                        }
                                    });
                        }
                        break;
                    case VERTICAL:
                        // Applies the same offset rule as handleOnMoveEvent once more with the
                        // final point, then keeps the result as currentY.
                        itemNesScroll.scrollTo(0, (int) (currentY - deltaY));
                        currentY = itemNesScroll.getScrollY();
                        break;
                }
                // Clearing x1 and y1 to 0 makes a move that arrives without a fresh ACTION_DOWN
                // take its first point as the origin.
                scrollType = SCROLL_TYPE.NONE;
                x1 = 0;
                y1 = 0;
            }

            public void handleOnMoveEvent() {
                // x1 or y1 is 0 after a gesture has ended, or when the down event landed exactly
                // on that edge. The current point then becomes the origin, so the first delta is
                // 0.
                if (x1 == 0) {
                    x1 = x2;
                }
                if (y1 == 0) {
                    y1 = y2;
                }
                float deltaX = x2 - x1;
                float deltaY = y2 - y1;

                // The direction is chosen once, by the larger axis of the first move reaching
                // MIN_DELTA. For example, deltaX 12 and deltaY 5 give HORIZOTAL, and deltaX 4 and
                // deltaY -15 give VERTICAL.
                if (scrollType == SCROLL_TYPE.NONE
                        && (Math.abs(deltaX) >= MIN_DELTA || Math.abs(deltaY) >= MIN_DELTA)) {
                    if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                        scrollType = SCROLL_TYPE.HORIZOTAL;
                    } else {
                        scrollType = SCROLL_TYPE.VERTICAL;
                    }
                }

                switch (scrollType) {
                    case VERTICAL:
                        // The content follows the finger. With currentY at 400 and a 50 px
                        // downward drag, the scroll goes to 350.
                        itemNesScroll.scrollTo(0, (int) (currentY - deltaY));
                        break;

                    case HORIZOTAL:
                        // Only rightward drags move the container, which follows the finger by
                        // deltaX pixels.
                        if (deltaX > 0)
                            llItemContainer.setTranslationX(deltaX);
                }
            }
        });
        // Runs after layout, when the width is known. For a 1080 px wide container, a swipe must
        // exceed 360 px to close the screen.
        llItemContainer.post(() -> MIN_DISTANCE = llItemContainer.getWidth() / 3);
    }

    /**
     * Renders one emitted coupon. A null emission is ignored and leaves the last rendered values
     * on screen.
     */
    private void loadData(SSBPCoupon coupon) {
        if (coupon == null) {
            return;
        }
        // Stores the newest coupon so that the button, favorite and dark-mode code read it.
        viewModel.setSSBPCoupon(coupon);

        String url = coupon.getCreative().getDetailImage();
        ImageView imvImageCoupon = findViewById(R.id.imvCoupon);
        Glide.with(this).load(url).centerInside().transition(DrawableTransitionOptions.withCrossFade()).into(imvImageCoupon);

        tvBrandName = findViewById(R.id.tvBrandName);
        tvBrandName.setText(coupon.getCreative().getBrandName());

        tvExpiry = findViewById(R.id.tvExpiry);
        SimpleDateFormat sdf = new SimpleDateFormat(StringConstants.EXPIRY_DATE_FORMAT, Locale.JAPANESE);
        // endAt is parsed with the server format and shifted from GMT to local time. It is then
        // formatted with the Japanese locale, and the weekday placeholder in the result is
        // replaced with the label from getStrDateOfWeedJapan.
        Date date = SSBPDateTime.gmttoLocalDate(SSBPDateTime.convertDateStringToDate(coupon.getEndAt(), StringConstants.SERVER_DATE_FORMAT));
        String dateFormated = sdf.format(date);
        String strNameWeedOfDate = getStrDateOfWeedJapan(date);
        String strDateEndAt = dateFormated.replace(StringConstants.WEEKDAY_PLACEHOLDER, strNameWeedOfDate);
        tvExpiry.setText(strDateEndAt);


        tvUseLimit = findViewById(R.id.tvUseLimit);
        String useLitmit;
        // A use limit of 0 shows the unlimited-use text; any other value shows the one-time text.
        if (coupon.getCreative().getUseLimit() == 0) {
            useLitmit = (String) getResources().getText(R.string.sdk_coupon_use_limit_forever);
        } else {
            useLitmit = (String) getResources().getText(R.string.sdk_coupon_use_limit_one_time);
        }
        tvUseLimit.setText(useLitmit);

        Button btnCoupon = findViewById(R.id.btnUseCoupon);
        // The button is enabled only for an unused coupon. The used state paints it with the
        // disabled colors, which onChangeDarkmode must already have set. The cast requires the
        // button background to be a GradientDrawable.
        btnCoupon.setEnabled(!coupon.isCouponUsed());
        GradientDrawable bgShape = (GradientDrawable) btnCoupon.getBackground();
        String useText;
        if (coupon.isCouponUsed()) {
            useText = (String) getResources().getText(R.string.sdk_coupon_button_used);
            bgShape.setColor(buttonPrimaryDisableColor);
            btnCoupon.setTextColor(buttonPrimaryDisableTextColor);
            btnCoupon.setBackground(bgShape);
        } else {
            useText = (String) getResources().getText(R.string.sdk_coupon_button_use);
            bgShape.setColor(buttonPrimaryColor);
            btnCoupon.setBackground(bgShape);
        }
        btnCoupon.setText(useText);

        tvConditions = findViewById(R.id.tvConditions);
        tvConditions.setText(coupon.getCreative().getTermsOfUse());

        tvContactUrl = findViewById(R.id.tvContactUrl);
        tvContactUrl.setMovementMethod(LinkMovementMethod.getInstance());

        String staticText;
        String contactUrl = coupon.getCreative().getContactUrl();
        String contactTitle;
        // Without a contact URL, the text is the terms prefix, the vendor name and the terms
        // string. With a contact URL, the contact title, the separator and the URL come first.
        if (contactUrl == null || contactUrl.trim().isEmpty()) {
            staticText = StringConstants.TERMS_PREFIX + SSBPCouponViewManager.getInstance(getBaseContext()).getVendorCompanyName(this) + getResources().getString(R.string.sdk_coupon_static_term_of_use);
        } else {
            contactTitle = getResources().getString(R.string.sdk_coupon_contact_title) + StringConstants.CONTACT_SEPARATOR;
            staticText = contactTitle + contactUrl + StringConstants.TERMS_PREFIX + SSBPCouponViewManager.getInstance(getBaseContext()).getVendorCompanyName(this) + getResources().getString(R.string.sdk_coupon_static_term_of_use);
        }

        tvContactUrl.setText(staticText);

        ImageView favoriteIcon = findViewById(R.id.itemFavorite);
        favoriteIcon.setImageResource(coupon.getFavorite() ? R.drawable.ic_icon_fav_on : R.drawable.ic_icon_fav_off);

        String urlSquare = coupon.getCreative().getBrandIcon();
        ImageView imvAvatar = findViewById(R.id.imBrandLogo);
        Glide.with(this).load(urlSquare).centerInside().transition(DrawableTransitionOptions.withCrossFade()).into(imvAvatar);
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the day
     * array. For example, a Wednesday gives 4 and reads entry 3.
     */
    private String getStrDateOfWeedJapan(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return day[dayOfWeek - 1];
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies light or dark colors each time the screen comes back to the front.
        onChangeDarkmode(getBaseContext());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the fade animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public int pxToDp(int px) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Divides by xdpi over 160, which is the horizontal physical density rather than the
        // logical density. For example, 100 px at an xdpi of 320 gives 50.
        int dp = Math.round(px / (metrics.xdpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Loads the dark variant of each configured color into the color fields. disableDarkMode loads
     * the light variants of the same set.
     */
    public void enableDarkMode() {
        SSBPCouponViewManager viewManager = SSBPCouponViewManager.getInstance(this);
        viewBGColor = viewManager.backgroundColor.getDark();
        textColor = viewManager.textColor.getDark();
        buttonPrimaryColor = viewManager.primaryButtonColor.getDark();
        buttonPrimaryTextColor = viewManager.primaryButtonTextColor.getDark();
        bgTextColor = viewManager.termOfUseBGColor.getDark();
        buttonPrimaryDisableColor = viewManager.primaryButtonDisableColor.getDark();
        buttonPrimaryDisableTextColor = viewManager.primaryButtonDisableTextColor.getDark();
    }

    public void disableDarkMode() {
        SSBPCouponViewManager viewManager = SSBPCouponViewManager.getInstance(this);
        viewBGColor = viewManager.backgroundColor.getLight();
        textColor = viewManager.textColor.getLight();
        buttonPrimaryColor = viewManager.primaryButtonColor.getLight();
        buttonPrimaryTextColor = viewManager.primaryButtonTextColor.getLight();
        bgTextColor = viewManager.termOfUseBGColor.getLight();
        buttonPrimaryDisableColor = viewManager.primaryButtonDisableColor.getLight();
        buttonPrimaryDisableTextColor = viewManager.primaryButtonDisableTextColor.getLight();
    }

    public void onChangeDarkmode(Context context) {
        if (context == null) {
            LogUtil.rawW(TAG, StringConstants.NULL_CONTEXT_WARNING);
        } else {
            // Night mode undefined or off uses light colors, and night mode on uses dark colors.
            // Any other masked value leaves the color fields as they were.
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    disableDarkMode();
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    disableDarkMode();
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    enableDarkMode();
                    break;
            }

            // These views are looked up here when loadData has not run yet.
            if (tvBrandName == null) {
                tvBrandName = findViewById(R.id.tvBrandName);
            }

            if (tvExpiry == null) {
                tvExpiry = findViewById(R.id.tvExpiry);
            }

            if (tvUseLimit == null) {
                tvUseLimit = findViewById(R.id.tvUseLimit);
            }

            if (tvConditions == null) {
                tvConditions = findViewById(R.id.tvConditions);
            }

            if (tvContactUrl == null) {
                tvContactUrl = findViewById(R.id.tvContactUrl);
            }

            TextView tvConditionsTitle = findViewById(R.id.tvConditionsTitle);

            TextView tvShopAddress = findViewById(R.id.tvShopAddress);

            Button btnCoupon = findViewById(R.id.btnUseCoupon);

            tvBrandName.setTextColor(textColor);
            tvExpiry.setTextColor(textColor);
            tvUseLimit.setTextColor(textColor);
            tvConditions.setTextColor(textColor);
            tvContactUrl.setTextColor(textColor);
            tvConditionsTitle.setTextColor(textColor);
            tvShopAddress.setTextColor(textColor);
            btnCoupon.setTextColor(buttonPrimaryTextColor);
            LinearLayout llItemContainer = findViewById(R.id.llItemContainer);
            llItemContainer.setBackgroundColor(viewBGColor);

            tvConditionsTitle.setBackgroundColor(bgTextColor);
            tvConditions.setBackgroundColor(bgTextColor);
            tvContactUrl.setBackgroundColor(bgTextColor);

            GradientDrawable bgShape = (GradientDrawable) btnCoupon.getBackground();
            // Needs the view model's coupon, which onCreate sets from the intent extra.
            if (viewModel.getCoupon().isCouponUsed()) {
                bgShape.setColor(buttonPrimaryDisableColor);
                btnCoupon.setTextColor(buttonPrimaryDisableTextColor);
                btnCoupon.setBackground(bgShape);
            } else {
                bgShape.setColor(buttonPrimaryColor);
                btnCoupon.setBackground(bgShape);
            }
        }
    }
}
