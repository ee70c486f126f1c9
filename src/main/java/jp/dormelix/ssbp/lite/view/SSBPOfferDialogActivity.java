/*
 * Shows an offer as an alert dialog hosted by a dialog-styled activity. The intent from getIntent
 * carries an SSBPOfferData, and processIntent builds a dialog from its title and description that
 * cannot be cancelled, then posts a show event. The positive button posts a confirm event with the
 * video or link URL, tries to start the offer's intent, and finishes, while the negative button
 * posts a cancel event and finishes. Resume and pause report popup visibility to SSBPOfferManager,
 * and destroy asks it to process queued offers.
 */
package jp.dormelix.ssbp.lite.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.safedk.android.utils.Logger;

import java.util.HashMap;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPOfferData;
import jp.dormelix.ssbp.lite.SSBPOfferManager;
import jp.dormelix.ssbp.lite.analytics.SSBPAnalyticsData;
import jp.dormelix.ssbp.lite.analytics.SSBPAnalyticsManager;
import jp.dormelix.ssbp.sdk.R;

import util001.framework.init.ConstantsI;

/**
 * Dialog activity</br>
 * <p>
 *     Custom activity that appear in Dialog style to show offer to user
 * </p>
 * <p>
 *     This activity create by process intent input data
 * </p>
 */
public class SSBPOfferDialogActivity extends FragmentActivity {
    private static final String TAG = "SSBPOfferDialogActivity";

    public static final String INTENT_EXTRA_OFFER_DATA = "intent_extra_offer_data";

    /**
     * Current offer, whose id and received time are read by analytics for every event.
     */
    private SSBPOfferData mOfferData;

    /**
     * Get intent</br>
     * <p>
     *     Intent has input data to process
     * </p>
     *
     * @param context Current context caller
     * @param offerData offer data
     * @return intent to start
     */
    public static Intent getIntent(Context context, SSBPOfferData offerData) {
        Intent i = new Intent(context, SSBPOfferDialogActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(ConstantsI.EXTRA_OFFER_DATA, offerData);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside touches do not finish the activity, so the dialog buttons decide how it ends.
        setFinishOnTouchOutside(false);
        processIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each new intent builds and shows a dialog for its offer through the same path as
        // onCreate.
        processIntent(intent);
    }

    /**
     * Process intent
     *
     * @param intent offer data from when intent was create
     */
    private void processIntent(Intent intent) {
        // A null intent or a missing extra finishes without a dialog or an event, so analytics
        // never runs without an offer.
        if (intent == null) {
            finish();
            return;
        }

        mOfferData = intent.getParcelableExtra(ConstantsI.EXTRA_OFFER_DATA);
        if (mOfferData == null) {
            finish();
            return;
        }

        // The show event is posted right after the dialog is built.
        createOfferDialog(mOfferData);
        analytics(new SSBPAnalyticsData.Builder()
                .setAction(ConstantsI.ACTION_SHOW)
        );
    }

    /**
     * Logs the call, then starts the activity if the intent is not null
     */
    public static void loggedStartActivity(FragmentActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored rather than passed to startActivity.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Popup display status is false while paused and true while resumed.
        SSBPOfferManager.setOfferPopupDisplayStatus(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        SSBPOfferManager.setOfferPopupDisplayStatus(true);
    }

    @Override
    public void finish() {
        super.finish();
        // The fade animations apply to every finish, including the button handlers and the early
        // exits in processIntent.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Create offer dialog
     *
     * @param offerData offer data
     */
    private void createOfferDialog(final SSBPOfferData offerData) {
        // setCancelable(false) stops back and outside taps from dismissing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setTitle(offerData.title)
                .setCancelable(false)
                .setMessage(offerData.desc)
                .setPositiveButton(ConstantsI.BUTTON_POSITIVE, (dialog, which) -> {
                    analytics(new SSBPAnalyticsData.Builder()
                            .setAction(ConstantsI.ACTION_CONFIRM)
                            .setParams(new HashMap<String, String>(){{
                                // The video URL is sent when the offer has a video. Otherwise type
                                // PARAM_URL sends the url under PARAM_URL, "dlink" sends it under
                                // "dlink", and any other type sends no params.
                                if (mOfferData.hasVideo()) {
                                    put(ConstantsI.PARAM_URL, mOfferData.videoUrl);
                                } else {
                                    String type = mOfferData.type;
                                    if (type.equals(ConstantsI.PARAM_URL)) {
                                        put(ConstantsI.PARAM_URL, mOfferData.url);
                                    } else if (type.equals("dlink")) {
                                        put("dlink", mOfferData.url);
                                    }
                                }
                            }}));

                    // A null intent skips the launch, and a failure to start is logged while the
                    // activity still finishes.
                    Intent intent = offerData.getOfferIntent(SSBPOfferDialogActivity.this);
                    if (intent != null) {
                        try {
                            /* Note: start the activity */
                            loggedStartActivity(SSBPOfferDialogActivity.this, intent);
                        } catch (Exception ex) {
                            LogUtil.rawE(TAG, ConstantsI.LOG_MESSAGE_START_FAILED, ex);
                        }
                    }

                    finish();
                })
                .setNegativeButton(ConstantsI.BUTTON_NEGATIVE, (dialog, which) -> {
                    // Cancel posts its event without params before finishing.
                    analytics(new SSBPAnalyticsData.Builder()
                            .setAction(ConstantsI.ACTION_CANCEL));

                    finish();
                });
        builder.create().show();
    }

    /**
     * Tracking event for displaying, clicking or closing
     *
     * @param builder Analytics builder instance
     */
    private void analytics(SSBPAnalyticsData.Builder builder) {
        // Offer events carry the offer analytics type, the offer id and the received time.
        SSBPAnalyticsManager.getInstance(this).postEvent(
                builder.setType(ConstantsI.ANALYTICS_TYPE_OFFER)
                        .setMessageId(mOfferData.offerId)
                        .setReceivedAt(mOfferData.receivedAt));
    }

    @Override
    public void onDestroy() {
        // The manager is asked to process any queued offer once this screen goes away.
        SSBPOfferManager.processQueueIfExisted();
        super.onDestroy();
    }

}
