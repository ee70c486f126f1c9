/*
 * Shows one offer as a centred, near-full-width popup and reports what the user does with it.
 * Callers build the launch intent with getIntent; onCreate and onNewIntent both pass it to
 * processIntent, which reads the offer, inflates one of two layouts, fills the views and posts a
 * show event. Tapping the offer body or the action button opens the offer's own intent, posts a
 * click event and closes the popup, while the close button posts a close event and closes it.
 * Lifecycle callbacks keep SSBPOfferManager told whether a popup is on screen and ask it to
 * process its queue when the popup is destroyed.
 */
package jp.dormelix.ssbp.lite.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.safedk.android.utils.Logger;

import java.util.HashMap;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPOfferData;
import jp.dormelix.ssbp.core.request.DownloadImageTask;
import jp.dormelix.ssbp.lite.SSBPOfferManager;
import jp.dormelix.ssbp.lite.analytics.SSBPAnalyticsData;
import jp.dormelix.ssbp.lite.analytics.SSBPAnalyticsManager;
import jp.dormelix.ssbp.sdk.R;

import util001.framework.init.ConstantsI;

public class SSBPOfferPopupActivity extends FragmentActivity {
    public static final String TAG = "SSBPOfferPopupActivity";

    // extra name
    private static final String INTENT_EXTRA_OFFER_DATA = "intent_extra_offer_data";

    /**
     * Offer being shown; replaced on each processIntent, and read by every analytics call and
     * click handler afterwards.
     */
    private SSBPOfferData mOfferData;

    /**
     * View fields are rebound after every setContentView in processIntent, so they always point
     * into the layout currently shown.
     */
    private RelativeLayout mMainView;
    private LinearLayout mCloseBtnView;
    private LinearLayout mVideoLayout;
    private ImageView mOfferImgView;
    private TextView mTitleTxtView;
    private TextView mContentTxtView;
    private TextView mActionBtnView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the window do not dismiss it, so the popup ends only through the offer,
        // action or close listeners, or through a setup failure.
        setFinishOnTouchOutside(false);
        if (getIntent() == null) {
            finish();
        }
        processIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies fade animations on every close path, since each path ends in finish().
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }



    @Override
    public void onResume() {
        // Sizes the window before super.onResume so the popup has its final width when it appears.
        adjustWindow();
        super.onResume();
        // Set here and cleared in onPause, so the manager sees the popup as displayed only while
        // it is in the foreground.
        SSBPOfferManager.setOfferPopupDisplayStatus(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        SSBPOfferManager.setOfferPopupDisplayStatus(false);
    }

    @Override
    public void onDestroy() {
        // Runs before teardown, after onPause has already cleared the display flag, letting the
        // manager handle any offer it queued meanwhile.
        SSBPOfferManager.processQueueIfExisted();
        super.onDestroy();
    }

    /**
     * get intent with offer data
     *
     * @param context   context
     * @param offerData offer data
     * @return intent
     */
    public static Intent getIntent(Context context, SSBPOfferData offerData) {
        Intent intent = new Intent(context, SSBPOfferPopupActivity.class);
        // NEW_TASK lets the popup be started from a non-Activity context such as a service or the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Must use the same key that processIntent reads, or the popup finishes at once for lack
        // of an offer.
        intent.putExtra(ConstantsI.EXTRA_OFFER_DATA, offerData);
        return intent;
    }

    /**
     * adjust popup view size
     */
    private void adjustWindow() {
        try {
            Window window = getWindow();
            Point point = new Point();
            WindowManager windowManager = window != null ? window.getWindowManager() : null;

            if (windowManager != null) {
                windowManager.getDefaultDisplay().getSize(point);
                // Takes 95% of the display width, for example 1080 px wide gives 1026 px; height
                // follows the content.
                int width = (int) (point.x * 0.95);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
        } catch (Exception e) {
            // A failure only leaves the default window size; the popup still shows.
            LogUtil.rawE(TAG, ConstantsI.LOG_TAG_WINDOW, e);
        }
    }

    /**
     * process intent in order to set up some view
     */
    private void processIntent(Intent intent) {
        // offer
        mOfferData = (SSBPOfferData) intent.getParcelableExtra(ConstantsI.EXTRA_OFFER_DATA);
        // An intent without offer data closes the popup before any layout is set or any event is
        // posted.
        if (mOfferData == null) {
            finish();
            return;
        }

        // DESIGN1 gets the layout with a styled button and rounded image; any other design,
        // including a null one, gets the second layout.
        if (DESIGN.DESIGN1.equals(mOfferData.getDesign())) {
            setContentView(R.layout.sdk_dialog_fragment_notification1);
        } else {
            setContentView(R.layout.sdk_dialog_fragment_notification2);
        }

        // get view
        mMainView = findViewById(R.id.sdk_rlt_main_view);
        mCloseBtnView = findViewById(R.id.sdk_ll_close);
        mOfferImgView = findViewById(R.id.sdk_iv_notification);
        mVideoLayout = findViewById(R.id.sdk_ll_play_video);
        mTitleTxtView = findViewById(R.id.sdk_tv_title);
        mContentTxtView = findViewById(R.id.sdk_tv_content);
        mActionBtnView = findViewById(R.id.sdk_btn_notification);

        // set data
        setUpView();

        // clip image
        clipImageCorner();

        // analytics
        analytics(new SSBPAnalyticsData.Builder()
                .setAction(ConstantsI.ANALYTICS_ACTION_SHOW));
    }

    /**
     * Only DESIGN1 is tested in this class; every other value takes the same path.
     */
    public enum DESIGN {
        DESIGN0,
        DESIGN1,
        DESIGN2
    }

    /**
     * set up view basing on offer data
     */
    private void setUpView() {
        try {
            // text
            mTitleTxtView.setText(mOfferData.title);
            mContentTxtView.setText(mOfferData.desc);

            // click events
            // offer view
            mMainView.setOnClickListener(view -> {
                // Runs the click handling before closing, so the offer's target starts while the
                // popup is still live; finish happens even if no target intent exists.
                handleOfferViewClick();
                finish();
            });

            // close
            mCloseBtnView.setOnClickListener(view -> {
                analytics(new SSBPAnalyticsData.Builder().setAction(ConstantsI.ANALYTICS_ACTION_CLOSE));
                finish();
            });

            // video
            if (mOfferData.hasVideo()) {
                // The play-video layout is shown only for video offers; clicks still go through
                // the main view.
                mVideoLayout.setVisibility(View.VISIBLE);
            } else {
                mVideoLayout.setVisibility(View.GONE);
            }

            // button
            setUpButton();

            String imgUrl = mOfferData.imageL;

            // when there is no image
            if (imgUrl == null || imgUrl.isEmpty()) {
                // A null or empty large-image URL gets a grey placeholder instead of a download.
                mOfferImgView.setBackgroundColor(getResources().getColor(R.color.sdkColorGray));
            } else {
                DownloadImageTask downloadImageTask = new DownloadImageTask(mOfferImgView);
                downloadImageTask.execute(mOfferData.imageL);
            }

            mOfferImgView.post(() -> {
                // Runs after layout so measured heights are known. The content text gets whatever
                // is left of 80% of the screen height once the image, title and button are taken
                // out. For example, a 2000 px screen with 600 + 100 + 150 px measured leaves 1600
                // - 850 = 750 px. On small screens it is kept to at least one line of text.
                float maxHeight = (float) (0.8 * getResources().getDisplayMetrics().heightPixels)
                        - (mOfferImgView.getMeasuredHeight() +
                        mTitleTxtView.getMeasuredHeight() +
                        mActionBtnView.getMeasuredHeight());

                mContentTxtView.setMaxHeight((int) Math.max(maxHeight, mContentTxtView.getLineHeight()));
                mContentTxtView.setText(mOfferData.desc);
                mContentTxtView.setVerticalScrollBarEnabled(true);
                mContentTxtView.setMovementMethod(new ScrollingMovementMethod());
            });

        } catch (Exception e) {
            // Any failure while binding views closes the popup rather than leaving it half filled.
            finish();
        }
    }

    /**
     * set up button basing on offer data
     */
    private void setUpButton() {
        try {
            // Only DESIGN1 styles and wires the action button; in other designs the button stays
            // as the layout defines it.
            if (!DESIGN.DESIGN1.equals(mOfferData.getDesign())) {
                return;
            }

            mActionBtnView.setText(mOfferData.button);
            // style
            if (getButtonDrawable(mOfferData.buttonCol, mActionBtnView) != -1) {
                // The colour lookup is called twice; for white and transparent it also sets the
                // text colour, which is harmless to repeat.
                mActionBtnView.setBackgroundResource(getButtonDrawable(mOfferData.buttonCol, mActionBtnView));
            }

            // click
            mActionBtnView.setOnClickListener(view -> {
                // Forwards to the main view's listener so the button takes the same click,
                // analytics and finish path as tapping the offer.
                mMainView.performClick();
            });
        } catch (Exception e) {
            LogUtil.rawE(ConstantsI.LOG_TAG_BUTTON, e);
        }
    }

    //button drawable
    private int getButtonDrawable(String clr, TextView actionBtn) {
        try {
            if (clr.equals(ConstantsI.BLACK)) {
                return R.drawable.sdk_btn_notification_black;
            } else if (clr.equals(ConstantsI.BLUE)) {
                return R.drawable.sdk_btn_notification_blue;
            } else if (clr.equals(ConstantsI.CYAN)) {
                return R.drawable.sdk_btn_notification_cyan;
            } else if (clr.equals(ConstantsI.DKGRAY)) {
                return R.drawable.sdk_btn_notification_dkgray;
            } else if (clr.equals(ConstantsI.GRAY)) {
                return R.drawable.sdk_btn_notification_gray;
            } else if (clr.equals(ConstantsI.GREEN)) {
                return R.drawable.sdk_btn_notification_green;
            } else if (clr.equals(ConstantsI.LTGGRAY)) {
                return R.drawable.sdk_btn_notification_ltggray;
            } else if (clr.equals(ConstantsI.MAGENTA)) {
                return R.drawable.sdk_btn_notification_magenta;
            } else if (clr.equals(ConstantsI.RED)) {
                return R.drawable.sdk_btn_notification_red;
            } else if (clr.equals(ConstantsI.TRANSPARENT)) {
                // Light backgrounds get a darker text colour so the label stays readable.
                actionBtn.setTextColor(ContextCompat.getColor(this, R.color.sdkColorListItemTitle));
                return R.drawable.sdk_btn_notification_transparent;
            } else if (clr.equals(ConstantsI.WHITE)) {
                actionBtn.setTextColor(ContextCompat.getColor(this, R.color.sdkColorListItemTitle));
                return R.drawable.sdk_btn_notification_white;
            } else if (clr.equals(ConstantsI.YELLOW)) {
                return R.drawable.sdk_btn_notification_yellow;
            }
        } catch (Exception e) {
            LogUtil.rawE(ConstantsI.LOG_TAG_BUTTON, e);
        }
        return -1;
    }

    /**
     * round the corners of the image
     */
    private void clipImageCorner() {
        try {
            // Rounded corners belong to the DESIGN1 layout only.
            if (!DESIGN.DESIGN1.equals(mOfferData.getDesign())) {
                return;
            }
            mOfferImgView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    try {
                        // The outline runs 22 px past the view's bottom with a 22 px radius, so
                        // only the top corners are visibly rounded and the bottom edge stays
                        // square.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + 22, 22);
                    } catch (Exception e) {
                        LogUtil.rawE(TAG, e);
                    }
                }
            });

            mOfferImgView.setClipToOutline(true);
        } catch (Exception e) {
            LogUtil.rawE(TAG, e);
            // A clipping failure closes the popup, unlike a button-styling failure, which is only
            // logged.
            finish();
        }
    }

    /**
     * handle click on offer view
     */
    private void handleOfferViewClick() {
        if (mOfferData == null) {
            return;
        }

        // get intent
        Intent intent = mOfferData.getOfferIntent(this);

        // Without a target intent there is no click event and nothing to start; the caller still
        // closes the popup.
        if (intent != null) {
            // analytics
            analytics(new SSBPAnalyticsData.Builder()
                    .setAction(ConstantsI.ANALYTICS_ACTION_CLICK)
                    .setParams(new HashMap<String, String>() {{
                        // Video offers report the video URL under the URL key; other offers report
                        // their URL under the URL key or the deep-link key by type, and any other
                        // type sends empty params.
                        if (mOfferData.hasVideo()) {
                            put(ConstantsI.TYPE_URL, mOfferData.videoUrl);
                        } else {
                            String type = mOfferData.type;
                            if (type.equals(ConstantsI.TYPE_URL)) {
                                put(ConstantsI.TYPE_URL, mOfferData.url);
                            } else if (type.equals("dlink")) {
                                put("dlink", mOfferData.url);
                            }
                        }
                    }}));

            try {
                // Start failures, such as no activity able to handle the intent, are logged and do
                // not stop the popup from closing.
                safedkStartActivity(this, intent);
            } catch (Exception e) {
                LogUtil.rawE(TAG, ConstantsI.LOG_MSG_START_ACTIVITY, e);
            }
        }
    }

    /**
     * start an activity through SafeDK's logged call, skipping a null intent
     */
    public static void safedkStartActivity(FragmentActivity activity, Intent intent) {
        // The call is logged first, even when the intent turns out to be null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * post analytics event
     *
     * @param builder builder
     */
    private void analytics(SSBPAnalyticsData.Builder builder) {
        // Stamps each event with the current offer's id and receive time, so it must run only
        // after mOfferData is set; every caller does so after the null check in processIntent.
        SSBPAnalyticsManager.getInstance(this).postEvent(builder.setType(ConstantsI.ANALYTICS_TYPE)
                .setMessageId(mOfferData.offerId)
                .setReceivedAt(mOfferData.receivedAt));
    }
}
