/*
 * Builds, entirely in code, a scrollable coupon screen with three sections stacked vertically:
 * beacon coupons and favourites as horizontal lists whose cards are about a third of the width,
 * and the remaining coupons as a two-column grid, each section followed by a placeholder label.
 * Construction creates the views, picks light or dark colours from the coupon view manager, wires
 * one shared click listener into all three adapters and logs a list view. loadCoupon must be
 * called afterwards to connect view model LiveData to the adapters. onResume, onPause and the
 * attach and detach callbacks keep the SDK's coupon-view flag in step with visibility.
 */
package jp.dormelix.ssbp.lite.view.coupon;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPCoupon;
import jp.dormelix.ssbp.core.network.SSBPApiService;
import jp.dormelix.ssbp.core.request.AddCouponLogRequest;
import jp.dormelix.ssbp.lite.SSBPCouponViewManager;
import jp.dormelix.ssbp.lite.SSBPManager;
import jp.dormelix.ssbp.lite.SSBPSdkIF;
import jp.dormelix.ssbp.lite.inject.Injector;
import jp.dormelix.ssbp.lite.view.GridSpacingItemDecoration;
import jp.dormelix.ssbp.lite.view.LinearSpacingItemDecoration;
import jp.dormelix.ssbp.sdk.R;

/**
 * Coupon recycler view use to display beacon, favourist, and normal coupon list
 */

public class CouponView extends FrameLayout {
    private static final String TAG = CouponView.class.getSimpleName();
    /**
     * Supplies light and dark variants of the background and text colours used by the two colour
     * helpers.
     */
    private SSBPCouponViewManager instance;
    public LinearLayout parent;
    public NestedScrollView nestedScrollView;
    public CouponRecyclerView recyclerView;
    public TextView tvDisable;
    public CouponRecyclerView recyclerViewBeacon;
    public CouponRecyclerView recyclerViewFavourite;
    private CouponAdapter adapter;
    private CouponAdapter adapterBeconList;
    private CouponAdapter adapterFavouristList;
    private CouponViewModel viewModel;
    private Context mContext;
    /**
     * Colours resolved from the current night mode; they must be set before the title labels are
     * styled, because setTextColor unboxes them.
     */
    private Integer viewBGColor, textColor, supTextcolor;
    /**
     * One listener shared by the beacon, favourite and normal adapters, so a tap behaves the same
     * in every section.
     */
    private CouponAdapter.CouponPocketListListener onItemClickedListener;
    public TextView tvFavourite;
    public TextView tvFavouriteSupTitle;
    public TextView tvNormal;
    public TextView tvNormalSupTitle;
    public TextView tvBeaconCoupon;
    public TextView tvBeaconCouponSupTitle;

    public CouponView(Context context) {
        super(context);
        initRecyclerView(context);
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRecyclerView(context);
    }

    public CouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecyclerView(context);
    }

    public CouponView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initRecyclerView(context);
    }

    /**
     * The parsed light defaults for background and text are replaced by the manager's light
     * values; only the secondary text colour keeps its parsed value.
     */
    private void disableDarkMode() {
        viewBGColor = Color.parseColor("#fefefe");
        textColor = Color.parseColor("#000000");
        supTextcolor = Color.parseColor("#80000000");
        viewBGColor = instance.backgroundColor.getLight();
        textColor = instance.textColor.getLight();
    }

    /**
     * Converts density-independent pixels to pixels for this display; for example 8 dp on a screen
     * with density 3 gives 24 px.
     */
    private float dpToPixels(Float dpSize, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, context.getResources().getDisplayMetrics());
    }

    /**
     * Same pattern as the light variant: background and text come from the manager's dark values,
     * while the secondary text colour keeps the value parsed here.
     */
    private void enableDarkMode() {
        viewBGColor = Color.parseColor("#000000");
        textColor = Color.parseColor("#fefefe");
        supTextcolor = Color.parseColor("#80fefefe");
        viewBGColor = instance.backgroundColor.getDark();
        textColor = instance.textColor.getDark();
    }

    private final ExecutorService mNotificationCreateThreadPool = Executors.newFixedThreadPool(2);

    /**
     * Runs once from every constructor. The steps are ordered so the manager and colours exist
     * before any label is styled, and all three adapters exist before any view is added.
     */
    private void initRecyclerView(Context context) {
        if (tvDisable == null) {
            tvDisable = new TextView(context);
        }
        // Overlay shown instead of the lists when the coupon pocket is disabled; its padding of 16
        // is in raw pixels, not dp.
        LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        paramsTv.setMargins(0,0,0,0);
        tvDisable.setText(context.getResources().getString(R.string.sdk_disable_coupon_view));
        tvDisable.setLayoutParams(paramsTv);
        tvDisable.setTextSize(24);
        tvDisable.setTypeface(tvDisable.getTypeface(), Typeface.BOLD);
        tvDisable.setPaddingRelative(16,0,16,0);
        tvDisable.setGravity(Gravity.CENTER);
        tvDisable.setTextColor(context.getResources().getColor(R.color.sdkColorFFA500));
        tvDisable.setBackgroundColor(context.getResources().getColor(R.color.sdkColorE6334455));
        LogUtil.rawV(TAG, "initRecyclerView");
        this.mContext = context;
        // Fetched before the night-mode switch below, because both colour helpers read it.
        instance = SSBPCouponViewManager.getInstance(context);

        // The night mask yields only the three cases below, and undefined falls back to the light
        // colours.
        switch (getContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                disableDarkMode();
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                enableDarkMode();
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                disableDarkMode();
                break;
        }

        this.onItemClickedListener = new CouponAdapter.CouponPocketListListener() {
            @Override
            public void onItemClicked(SSBPCoupon data) {
                // Logs a DETAIL action first, then clears the new flag and persists it before
                // opening the detail screen, so the coupon passed to the intent already has the
                // flag cleared.
                SSBPManager.getInstance(context).addLogCoupon(data, AddCouponLogRequest.ActionType.DETAIL, response -> LogUtil.printJsonResponse("POST", SSBPApiService.ENDPOINT_ADD_COUPON_LOG, new Gson().toJson(response)));
                if (data.isCouponNew()) {
                    data.setNewCoupon(0);
                    Injector.getSSBPCouponRepository().updateNewCoupon(data);
                }
                context.startActivity(CouponDetailActivity.newIntent(context, data));
            }

            @Override
            public void onItemFavoriteClicked(SSBPCoupon data) {
                Log.d(TAG, "onItemFavoriteClicked");
                // Flips the in-memory flag and hands the coupon to the view model, which passes it
                // on to the coupon repository.
                data.setFavorite(!data.getFavorite());//toggle favorite status
                viewModel.updateFavoriteCoupon(data);
            }
        };
        // Card margin handed to every adapter: 6 dp, for example 18 px at density 3.
        float viewMargin = dpToPixels(6f, context);
        // Marks the coupon view as showing in the SDK singleton; onPause and onDetachedFromWindow
        // set it back to false.
        SSBPSdkIF.getInstance().resetCouponWaitCount();
        SSBPSdkIF.getInstance().setCouponView(true);
        Log.d(TAG, "resetCouponWaitCount");
        // Setup View parent
        if (parent == null) {
            parent = new LinearLayout(context);
        }
        LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.setLayoutParams(paramsLL);
        parent.setOrientation(LinearLayout.VERTICAL);

        // Spacing of 8 dp, reused for list decorations and side margins; the vertical margins of
        // 30 and 60 next to it are raw pixels.
        int spacingInPixels = (int) dpToPixels(8f, context);
        Float txtSize = 18f;
        // Setup View NestedScrollView
        if (nestedScrollView == null) {
            nestedScrollView = new NestedScrollView(context);
        }
        LinearLayout.LayoutParams paramsScrollView = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // This params object is shared by the scroll view and both horizontal lists, so editing it
        // later changes all three.
        paramsScrollView.setMargins(spacingInPixels, 30, spacingInPixels, 30);
        nestedScrollView.setLayoutParams(paramsScrollView);

        //Beacon list
        LinearLayout.LayoutParams paramsTvBeaconCoupon = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        paramsTvBeaconCoupon.setMargins(spacingInPixels, 60, 20, spacingInPixels);

        LinearLayout.LayoutParams paramsTvBeaconCouponSup = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) dpToPixels(40f, context));

        // Setup View TvBeaconCoupon
        if (tvBeaconCoupon == null) {
            tvBeaconCoupon = new TextView(context);
        }
        tvBeaconCoupon.setText(context.getResources().getString(R.string.sdk_beacon_coupon_list_title));
        tvBeaconCoupon.setLayoutParams(paramsTvBeaconCoupon);
        tvBeaconCoupon.setTextSize(txtSize);
        tvBeaconCoupon.setTextColor(textColor);
        tvBeaconCoupon.setTypeface(null, Typeface.BOLD);

        // Setup View tvBeaconCouponSupTitle
        if (tvBeaconCouponSupTitle == null) {
            tvBeaconCouponSupTitle = new TextView(context);
        }
        tvBeaconCouponSupTitle.setText(context.getResources().getString(R.string.sdk_not_yet_coupon_title));
        tvBeaconCouponSupTitle.setLayoutParams(paramsTvBeaconCouponSup);
        tvBeaconCouponSupTitle.setTextSize(txtSize);
        tvBeaconCouponSupTitle.setTextColor(supTextcolor);
        tvBeaconCouponSupTitle.setGravity(Gravity.CENTER);

        // Setup View recycler view
        if (recyclerViewBeacon == null) {
            recyclerViewBeacon = new CouponRecyclerView(context);
        }
        // Each child's width is overwritten whenever the layout manager checks its params. The
        // width is the list width minus 16 dp, times 3333 / 10000 in integer math; for a 1080 px
        // list at density 3 that is (1080 - 48) * 3333 / 10000 = 343 px.
        recyclerViewBeacon.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // force width of viewHolder here, about a third of the list width
                lp.width = ((int) ((getWidth() - (2 * (int) dpToPixels(8f, context))) * 3333 / 10000));
                return super.checkLayoutParams(lp);
            }
        });
        recyclerViewBeacon.addItemDecoration(new LinearSpacingItemDecoration(spacingInPixels));
        adapterBeconList = new CouponAdapter(recyclerViewBeacon, CouponAdapter.COUPON_VIEW_TYPE.BEACON, context, viewMargin, tvBeaconCouponSupTitle);
        adapterBeconList.setClickedListener(this.onItemClickedListener);
        recyclerViewBeacon.setLayoutParams(paramsScrollView);

        //Favorite list
        LinearLayout.LayoutParams paramsTvFavourite = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        paramsTvFavourite.setMargins(spacingInPixels, 60, 20, spacingInPixels);

        LinearLayout.LayoutParams paramsTvFavouriteSup = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) dpToPixels(40f, context));

        // Setup View Tv Favourite
        if (tvFavourite == null) {
            tvFavourite = new TextView(context);
        }
        tvFavourite.setText(context.getResources().getString(R.string.sdk_favorite_coupon_list_title));
        tvFavourite.setLayoutParams(paramsTvFavourite);
        tvFavourite.setTextSize(txtSize);
        tvFavourite.setTextColor(textColor);
        tvFavourite.setTypeface(null, Typeface.BOLD);


        // Setup View Tv Favourite
        if (tvFavouriteSupTitle == null) {
            tvFavouriteSupTitle = new TextView(context);
        }
        tvFavouriteSupTitle.setText(context.getResources().getString(R.string.sdk_favorite_not_yet_coupon_title));
        tvFavouriteSupTitle.setLayoutParams(paramsTvFavouriteSup);
        tvFavouriteSupTitle.setTextSize(txtSize);
        tvFavouriteSupTitle.setTextColor(supTextcolor);
        tvFavouriteSupTitle.setGravity(Gravity.CENTER);

        // Setup recycler view
        if (recyclerViewFavourite == null) {
            recyclerViewFavourite = new CouponRecyclerView(context);
        }
        // Same one-third card width rule as the beacon list, so both horizontal sections show
        // cards of equal size.
        recyclerViewFavourite.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false){
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // force width of viewHolder here, about a third of the list width
                lp.width = ((int) ((getWidth() - (2 * (int) dpToPixels(8f, context))) * 3333 / 10000));
                return super.checkLayoutParams(lp);
            }
        });
        recyclerViewFavourite.addItemDecoration(new LinearSpacingItemDecoration(spacingInPixels));
        adapterFavouristList = new CouponAdapter(recyclerViewFavourite, CouponAdapter.COUPON_VIEW_TYPE.FAVORITE,context, viewMargin, tvFavouriteSupTitle);
        adapterFavouristList.setClickedListener(this.onItemClickedListener);
        recyclerViewFavourite.setLayoutParams(paramsScrollView);

        //Normal list
        LinearLayout.LayoutParams paramsTvNormal = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        paramsTvNormal.setMargins(spacingInPixels, 60, 20, spacingInPixels);

        LinearLayout.LayoutParams paramsTvNormalSup = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) dpToPixels(40f, context));
        // Setup View tvNormal
        if (tvNormal == null) {
            tvNormal = new TextView(context);
        }
        tvNormal.setText(context.getResources().getString(R.string.sdk_normal_coupon_list_title));
        tvNormal.setLayoutParams(paramsTvNormal);
        tvNormal.setTextSize(txtSize);
        tvNormal.setTextColor(textColor);
        tvNormal.setTypeface(null, Typeface.BOLD);


        // Setup View tvNormalSupTitle
        if (tvNormalSupTitle == null) {
            tvNormalSupTitle = new TextView(context);
        }
        tvNormalSupTitle.setText(context.getResources().getString(R.string.sdk_not_yet_coupon_title));
        tvNormalSupTitle.setLayoutParams(paramsTvNormalSup);
        tvNormalSupTitle.setTextSize(txtSize);
        tvNormalSupTitle.setTextColor(supTextcolor);
        tvNormalSupTitle.setGravity(Gravity.CENTER);

        // Setup View recycler view
        if (recyclerView == null) {
            recyclerView = new CouponRecyclerView(context);
        }
        // Normal coupons use a two-column grid. The decoration gets the same column count so its
        // spacing matches, and the grid's own top margin is 30 raw pixels.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));

        LinearLayout.LayoutParams paramsGrid = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        paramsGrid.setMargins(0, 30, 0, 0);
        recyclerView.setLayoutParams(paramsGrid);
        adapter = new CouponAdapter(recyclerView, CouponAdapter.COUPON_VIEW_TYPE.NORMAL, context, viewMargin, tvNormalSupTitle);
        adapter.setClickedListener(this.onItemClickedListener);
        // Created directly rather than through a ViewModelProvider, so it lives only as long as
        // this view and the framework does not call its onCleared.
        viewModel = new CouponViewModel();
        // Add subview to parent
        parent.addView(tvBeaconCoupon);
        parent.addView(recyclerViewBeacon);
        parent.addView(tvBeaconCouponSupTitle);
        parent.addView(tvFavourite);
        parent.addView(recyclerViewFavourite);
        parent.addView(tvFavouriteSupTitle);
        parent.addView(tvNormal);
        parent.addView(recyclerView);
        parent.addView(tvNormalSupTitle);
        nestedScrollView.addView(parent);

        // Add NestedScrollView
        addView(nestedScrollView);

        // The disabled state is read once here. The overlay is only added when the pocket is
        // disabled, and loadCoupon and onResume return early in the same case.
        if (!SSBPSdkIF.getInstance().isCouponPocketEnable()){
            tvDisable.setVisibility(VISIBLE);
            addView(tvDisable);
        }
        else {
            tvDisable.setVisibility(GONE);
        }
        this.setBackgroundColor(viewBGColor);

        //tracking log coupon list
        SSBPManager.getInstance(context).addLogCoupon(null, AddCouponLogRequest.ActionType.LIST, response -> LogUtil.printJsonResponse("POST", SSBPApiService.ENDPOINT_ADD_COUPON_LOG, new Gson().toJson(response)));
    }

    /**
     * Repeats the construction steps: flags the coupon view as shown and resets the wait count.
     */
    private void viewWillAppear() {
        SSBPSdkIF.getInstance().setCouponView(true);
        SSBPSdkIF.getInstance().resetCouponWaitCount();
    }

    /**
     * Registers four observers tied to the owner. Beacon coupons and beacon records both feed the
     * beacon adapter, while favourites and all coupons feed their own adapters. Each call adds
     * another set, and LiveData removes them when the owner is destroyed. Does nothing while the
     * pocket is disabled.
     */
    public void loadCoupon(LifecycleOwner lifecycleOwner) {
        if (!SSBPSdkIF.getInstance().isCouponPocketEnable()) {
            return;
        }
        viewModel.getBeaconCouponsLiveData().observe(lifecycleOwner, adapterBeconList::updateSSBPCoupon);
        viewModel.getSSBPBeaconCouponLiveData().observe(lifecycleOwner, adapterBeconList::updateBeaconCoupon);
        viewModel.getFavoriteCouponLiveData().observe(lifecycleOwner, adapterFavouristList::updateSSBPCoupon);
        viewModel.getCouponsLiveData().observe(lifecycleOwner, adapter::updateSSBPCoupon);
    }

    @Override
    public void onAttachedToWindow() {
        SSBPSdkIF.getInstance().setCouponView(true);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        SSBPSdkIF.getInstance().setCouponView(false);
        super.onDetachedFromWindow();
    }

    /**
     * Only clears the flag; the observers added by loadCoupon stay registered.
     */
    public void onPause() {
        SSBPSdkIF.getInstance().setCouponView(false);
    }

    /**
     * Re-reads the night mode and recolours the three section titles and the background; the
     * placeholder labels keep the colour set at construction. The context argument is only
     * null-checked; the configuration comes from the view's own context.
     */
    public void onResume(Context context) {
        if (!SSBPSdkIF.getInstance().isCouponPocketEnable()) {
            return;
        }
        viewWillAppear();
        if (context != null) {
            switch (getContext().getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    // Night mode is not active, we're using the light theme
                    disableDarkMode();
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    // Night mode is active, we're using dark theme
                    enableDarkMode();
                    break;
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    disableDarkMode();
                    break;
            }
            tvBeaconCoupon.setTextColor(textColor);
            tvFavourite.setTextColor(textColor);
            tvNormal.setTextColor(textColor);
            this.setBackgroundColor(viewBGColor);
        } else {
            LogUtil.rawW(TAG, "context null");
        }
    }

    /**
     * Keeps more than one deferred layout from being posted before the posted one runs.
     */
    private boolean mRequestedLayout = false;

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (!mRequestedLayout) {
            mRequestedLayout = true;
            LogUtil.rawV(TAG, "COUPON_POCKET CouponView requestLayout");

            post(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that a layout requested during this measure or layout can
                    // post a new task.
                    mRequestedLayout = false;
                    measure(MeasureSpec.makeMeasureSpec(getWidth(),
                            MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                            getHeight(), MeasureSpec.EXACTLY));
                    layout(getLeft(), getTop(), getRight(), getBottom());
                }
            });
        }
    }
    /**
     * Inner class reusing the outer TAG; it repeats the same deferred measure-and-layout logic for
     * each of the three coupon lists.
     */
    public class CouponRecyclerView extends RecyclerView {
        public CouponRecyclerView(Context context) {
            super(context);
        }

        public CouponRecyclerView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public CouponRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
        /**
         * Per-list flag, independent of the outer view's flag of the same name.
         */
        private boolean mRequestedLayout = false;

        @Override
        public void requestLayout() {
            super.requestLayout();
            if (!mRequestedLayout) {
                mRequestedLayout = true;
                LogUtil.rawV(TAG, "COUPON_POCKET CouponRecyclerView requestLayout");

                post(new Runnable() {
                    @Override
                    public void run() {
                        mRequestedLayout = false;
                        measure(MeasureSpec.makeMeasureSpec(getWidth(),
                                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                                getHeight(), MeasureSpec.EXACTLY));
                        layout(getLeft(), getTop(), getRight(), getBottom());
                    }
                });
            }
        }
    }
}
