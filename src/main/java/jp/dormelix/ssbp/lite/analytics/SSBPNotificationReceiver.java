/*
 * Builds the intents that notifications use and handles the broadcasts they send back, turning
 * them into analytics events. The static factories produce a launcher-activity pending intent for
 * taps, a coupon launcher intent, a broadcast to this receiver for swipe-dismissal, and a plain
 * tap intent aimed at this receiver. onReceive reads the SSBPOfferData extra and prefills a
 * builder with the offer id, type "offer" and received time. On a tap action it posts a "tap"
 * event, cancels the notification and starts the app and the offer's own intent. On a swipe action
 * it posts a "swipeout" event.
 */
package jp.dormelix.ssbp.lite.analytics;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPOfferData;

import util001.framework.init.StringConstantsTen;

public class SSBPNotificationReceiver extends BroadcastReceiver {
    private final static String TAG = "SSBPNotificationReceiver";
    private final static String EXTRA_CALL_BACK = "EXTRA_CALL_BACK";
    public static final String EXTRA_DATA = "EXTRA_DATA";


    public static final String REMOVE_BY_SWIPE_NOTIFICATION_ACTION = "jp.dormelix.ssbp.REMOVE_BY_SWIPE_NOTIFICATION";
    public static final String TAB_NOTIFICATION_ACTION = "jp.dormelix.ssbp.TAB_NOTIFICATION";
    public static final String TAB_NOTIFICATION_COUPON_ACTION = "jp.dormelix.ssbp.TAB_NOTIFICATION_COUPON_ACTION";

    /**
     * Requires the package to have a launch intent, since the result of getLaunchIntentForPackage
     * is used without a null check; the offer data rides along as EXTRA_DATA.
     */
    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, int flag, SSBPOfferData data) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(SSBPNotificationReceiver.TAB_NOTIFICATION_ACTION);
        intent.putExtra(EXTRA_DATA, data);

        return PendingIntent.getActivity(context, requestCode, intent, flag);
    }

    /**
     * Same launch intent as above but with the coupon action, no extras and no added flags.
     */
    public static PendingIntent getCouponPendingIntern(Context context, int requestCode, int flag) {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(context.getPackageName());
        intent.setAction(SSBPNotificationReceiver.TAB_NOTIFICATION_COUPON_ACTION);

        return PendingIntent.getActivity(context, requestCode, intent, flag);
    }

    /**
     * Targets this receiver explicitly, so a swipe-dismiss comes back to onReceive with
     * REMOVE_BY_SWIPE_NOTIFICATION_ACTION; requestCode keeps separate notifications' pending
     * intents distinct.
     */
    public static PendingIntent getDeletePendingIntent(Context context, int requestCode, int flag, SSBPOfferData data) {
        Intent intent = new Intent(context, SSBPNotificationReceiver.class);
        intent.setAction(REMOVE_BY_SWIPE_NOTIFICATION_ACTION);
        intent.putExtra(EXTRA_DATA, data);

        return PendingIntent.getBroadcast(context, requestCode, intent, flag);
    }

    /**
     * Returns a plain explicit Intent, not a PendingIntent; the caller decides how to wrap or send
     * it.
     */
    public static Intent getTapIntent(Context context, SSBPOfferData data) {
        Intent intent = new Intent(context, SSBPNotificationReceiver.class);
        intent.setAction(TAB_NOTIFICATION_ACTION);
        intent.putExtra(EXTRA_DATA, data);

        return intent;
    }

    /**
     * Logs the call, then does nothing for a null intent; exceptions from startActivity are not
     * caught here.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action cannot be dispatched by the switch below, so they are
        // dropped before any work is done.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        SSBPAnalyticsManager manager = SSBPAnalyticsManager.getInstance(context);
        SSBPOfferData dataIntent = intent.getParcelableExtra(SSBPNotificationReceiver.EXTRA_DATA);

        // Starts as an empty Intent; when offer data exists it is replaced by getOfferIntent,
        // which may be null, hence the null check before starting it.
        Intent tabNotification = new Intent();
        SSBPAnalyticsData.Builder builder = new SSBPAnalyticsData.Builder();

        if (dataIntent != null) {
            tabNotification = dataIntent.getOfferIntent(context);
            builder
                    .setMessageId(dataIntent.offerId)
                    .setType(SSBPAnalyticsManager.ANALYTICS_TYPE_OFFER)
                    .setReceivedAt(dataIntent.receivedAt);
        }

        switch (intent.getAction()) {
            case TAB_NOTIFICATION_ACTION:
                LogUtil.d(String.format("[%s],[%s],[Data=%s]", TAG, "TAB_ACTION", new Gson().toJson(dataIntent)));

                if (dataIntent != null) {
                    builder
                            .setAction(SSBPAnalyticsManager.ANALYTICS_ACTION_TAP)
                            .setParams(
                                    new HashMap<String, String>() {{
                                        // Chooses one params entry: a video URL wins if
                                        // hasVideo(); otherwise the type picks url under the video
                                        // key or under "dlink"; any other type leaves params as
                                        // "{}".
                                        String videoKey = StringConstantsTen.VIDEO_TYPE_KEY;
                                        if (dataIntent.hasVideo()) {
                                            put(videoKey, dataIntent.videoUrl);
                                        } else {
                                            String type = dataIntent.type;
                                            if (type.equals(videoKey)) {
                                                put(videoKey, dataIntent.url);
                                            } else if (type.equals("dlink")) {
                                                put("dlink", dataIntent.url);
                                            }
                                        }

                                    }}
                            );

                    // Only taps that carry offer data are reported; the notification handling
                    // below runs either way.
                    manager.postEvent(builder);
                }

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (dataIntent != null) {
                    // Cancels the posted notification by the id stored in the offer data.
                    notificationManager.cancel(dataIntent.showByNotificationId);
                }

                PackageManager packageManager = context.getPackageManager();
                Intent openApp = packageManager.getLaunchIntentForPackage(context.getPackageName());

                // The launcher activity is started first and the offer intent second; a failure in
                // either is logged, not propagated.
                try {
                    if (openApp != null) {
                        safeStartActivity(context, openApp);
                    }

                    if (tabNotification != null) {
                        safeStartActivity(context, tabNotification);
                    }
                } catch (Exception ex) {
                    LogUtil.rawE(TAG, "TAB_NOTIFICATION_ACTION - error:", ex);
                }
                break;

            case REMOVE_BY_SWIPE_NOTIFICATION_ACTION:
                LogUtil.d(String.format("[%s],[%s],[Data=%s]", TAG, "REMOVE_BY_SWIPE_ACTION", new Gson().toJson(dataIntent)));

                // Posted even when no offer data is attached, so such an event carries only the
                // action plus the credentials and device info added in postEvent.
                builder.setAction(SSBPAnalyticsManager.ANALYTICS_ACTION_SWIPEOUT);
                manager.postEvent(builder);
                break;

            default:
                // Any other action is only logged and no event is posted.
                LogUtil.d(String.format("[%s],[%s]", TAG, "Fire with not action"));
        }
    }
}
