/*
 * Decides how a matched offer reaches the user. processBeaconOffer, processGPSOffer and
 * processSSIDOffer each draw a random notification id and pass to processOffer. processOffer
 * rejects null, coupon-action and textless offers, drops expired giftee offers and builds an
 * SSBPOfferData. showOffer then chooses between two paths. When the app is in the background or
 * push style is on, it posts a "show" analytics event and a notification. Otherwise it opens a
 * popup or dialog activity, or queues the offer if one is already on screen. The static
 * mIsOfferPopupShowing flag and the static queue link this to processQueueIfExisted, which shows
 * the next queued offer once the screen is free.
 */
package jp.dormelix.ssbp.lite;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.safedk.android.utils.Logger;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.dormelix.ssbp.core.SSBPDateTime;
import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPOfferData;
import jp.dormelix.ssbp.lite.analytics.SSBPAnalyticsData;
import jp.dormelix.ssbp.lite.analytics.SSBPAnalyticsManager;
import jp.dormelix.ssbp.lite.push.SSBPNotificationUtil;
import jp.dormelix.ssbp.lite.view.SSBPOfferDialogActivity;
import jp.dormelix.ssbp.lite.view.SSBPOfferPopupActivity;

import util.framework.init.SharedStrings;

public class SSBPOfferManager {
    public final static String TAG = SSBPOfferManager.class.getSimpleName() + " - ";

    private static volatile SSBPOfferManager instance = null;

    public final static String INTENT_EXTRA_OFFER_DATA = "intent_extra_offer_data";

    private final Context mContext;
    private final SSBPAnalyticsManager mAnalyticsManager;
    /**
     * Two worker threads handed to SSBPNotificationUtil.createNotification for building
     * notifications.
     */
    private final ExecutorService mNotificationCreateThreadPool = Executors.newFixedThreadPool(2);

    /**
     * When true, foreground offers are queued instead of opening another activity. It is set by
     * showOffer and through setOfferPopupDisplayStatus.
     */
    public static boolean mIsOfferPopupShowing = false;

    /**
     * FIFO queue shared by the class. Entries are added in showOffer and removed one per
     * processQueueIfExisted call.
     */
    private static final Queue<SSBPOfferData> ssbpOfferDataQueue = new ArrayDeque<>();

    private SSBPOfferManager(Context context, SSBPAnalyticsManager analyticsManager) {
        mContext = context;
        mAnalyticsManager = analyticsManager;
    }

    private void addOfferToQueue(SSBPOfferData offerData) {
        ssbpOfferDataQueue.add(offerData);
    }

    /**
     * Double-checked creation; the context and the analytics manager come from the first call
     * only.
     */
    public static SSBPOfferManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SSBPOfferManager.class) {
                if (instance == null) {
                    instance = new SSBPOfferManager(
                            context,
                            SSBPAnalyticsManager.getInstance(context));
                }
            }
        }

        return instance;
    }

    /**
     * Returns false for a rejected offer. Returns true when the offer was shown, queued, or
     * skipped as an expired giftee offer.
     */
    private boolean processOffer(int notificationId, TSsbpOffer offer, boolean isCouponOffer) {
        SSBPOfferData offerData;

        if (offer == null) {
            LogUtil.w(TAG, "Show offer-popup failed. Offer is null !");
            return false;
        }

        if (offer.offerAction != null && offer.offerAction.equalsIgnoreCase(
                TSsbpOffer.getDormelixEAction("coupon"))) {
            LogUtil.w(TAG, "Offer is dormelixE_coupon !");
            return false;
        }

        if (TextUtils.isEmpty(offer.offerTexts)) {
            LogUtil.w(TAG, "Show offer-popup failed. OfferText data is empty !");
            return false;
        }

        offerData = new SSBPOfferData();
        offerData.parseFromOffer(offer);
        offerData.showByNotificationId = notificationId;

        // Whenever isCouponOffer is false, pushStyle is overwritten with the primary style before
        // showOffer reads isPushStyleEnabled.
        if (!isCouponOffer) {
            offerData.pushStyle = SharedStrings.PRIMARY_STYLE;
        }

        // if this is a gift-card offer, check for offer expires at and return without display popup if expired.
        if (!TextUtils.isEmpty(offerData.offerAction) && offerData.offerAction.equalsIgnoreCase(
                TSsbpOffer.getDormelixEAction("giftee"))) {
            // If compareDateWithDate returns true for the expiry date against today's date, the
            // offer is skipped but still reported as handled with true.
            if (!TextUtils.isEmpty(offerData.resExpiresAt)) {
                Date expiredAt = SSBPDateTime.convertDateStringToDate(offerData.resExpiresAt, "yyyy-MM-dd");
                if (SSBPDateTime.compareDateWithDate(expiredAt, SSBPDateTime.getCurrentDate("yyyy-MM-dd"))) {
                    LogUtil.w(TAG, "Ignoring giftee offer. Offer expired on " + expiredAt);
                    return true;
                }
            }

            // set giftee url from resUrl.
            offerData.type = "giftee";
            // Setting type here lets giftee offers pass the empty-type check below even when the
            // parsed type was empty.
            offerData.url = offerData.resUrl;
        }

        if (TextUtils.isEmpty(offerData.type)) {
            LogUtil.w(TAG, "Show offer-popup failed. OfferType is empty !");
            return false;
        }

        return showOffer(notificationId, offerData);
    }

    /**
     * Synchronized on the class. Each call removes at most one offer. If no instance exists yet,
     * the polled offer is removed without being shown.
     */
    public static synchronized void processQueueIfExisted() {
        LogUtil.rawI(TAG, "processQueueIfExisted :: [Queue size= %s] - [mIsOfferPopupShowing=%s]",
                ssbpOfferDataQueue.size(), mIsOfferPopupShowing);

        if (ssbpOfferDataQueue.isEmpty())
            return;

        SSBPOfferData pollOfferData = ssbpOfferDataQueue.poll();

        if (instance != null) {
            instance.showOffer(pollOfferData.showByNotificationId, pollOfferData);
        }
    }

    // Logs the call, then starts the activity; a null intent is ignored.
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public static synchronized void setOfferPopupDisplayStatus(boolean isDisplay) {
        mIsOfferPopupShowing = isDisplay;
    }

    private boolean showOffer(int idNoti, SSBPOfferData offerData) {
        // Stamped at show time, so an offer shown from the queue gets a new timestamp when it is
        // dequeued.
        offerData.receivedAt = SSBPUtility.makeUTCDateToString(new Date());

        // If current App is in Background or push style is enabled then show notification.
        if (SSBPNotificationUtil.isAppIsInBackground(mContext) || offerData.isPushStyleEnabled()) {

            mAnalyticsManager.postEvent(new SSBPAnalyticsData.Builder()
                    .setMessageId(offerData.offerId)
                    .setType(SharedStrings.OFFER_EVENT_TYPE)
                    .setAction("show")
                    .setReceivedAt(offerData.receivedAt)
            );

            SSBPNotificationUtil.createNotification(mContext,
                    mNotificationCreateThreadPool, idNoti, offerData);
        } else {
            if (mIsOfferPopupShowing) {
                addOfferToQueue(offerData);

                LogUtil.w(TAG, "Offer View is currently displayed and viewing => " +
                        "Add to queue :: [Queue size=" + ssbpOfferDataQueue.size() + SharedStrings.LOG_SUFFIX);
                return true;
            }

            // Design values matching the primary style or "2" open SSBPOfferPopupActivity; any
            // other value opens SSBPOfferDialogActivity.
            if (offerData.design.equalsIgnoreCase(SharedStrings.PRIMARY_STYLE) ||
                    offerData.design.equalsIgnoreCase("2")) {
                startActivitySafely(mContext, SSBPOfferPopupActivity.getIntent(mContext, offerData));
            } else {
                startActivitySafely(mContext, SSBPOfferDialogActivity.getIntent(mContext, offerData));
            }

            // Set after starting the activity, so later foreground offers queue until
            // setOfferPopupDisplayStatus(false) is called.
            setOfferPopupDisplayStatus(true);
        }

        return true;
    }

    public boolean processBeaconOffer(TSsbpBeacon beacon, TSsbpOffer offer, boolean showNotificationProfile) {
        // Each offer gets a fresh random notification id. showNotificationProfile is passed on as
        // processOffer's isCouponOffer flag.
        int notificationId = SSBPNotificationUtil.randomNotificationId();
        return processOffer(notificationId, offer, showNotificationProfile);
    }

    public boolean processGPSOffer(Location location, TSsbpOffer offer, boolean showNotificationProfile) {
        int notificationId = SSBPNotificationUtil.randomNotificationId();
        return processOffer(notificationId, offer, showNotificationProfile);
    }

    public boolean processSSIDOffer(String ssid, TSsbpOffer offer, boolean showNotificationProfile) {
        int notificationId = SSBPNotificationUtil.randomNotificationId();
        return processOffer(notificationId, offer, showNotificationProfile);
    }
}
