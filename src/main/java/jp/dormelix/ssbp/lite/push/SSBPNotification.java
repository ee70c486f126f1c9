/*
 * Takes incoming push payloads and either posts a system notification, stores them for later, or
 * acts on them at once by loading an ad or fetching a push campaign, depending on whether the app
 * is in the background. A process-wide singleton holds the target activity class and resource ids
 * that onMessageReceived sets, and sendNotification and createPushNotification depend on them.
 * Stored payloads are consumed by onPushReceivedFromSilent. The activity opened from a posted
 * notification receives the payload as JSON under EXTRA_DATA, which onPushReceivedFromBackGround
 * or onPushReceivedFromForeGround read back. Every path ends in the same choice between loading an
 * ad and fetching a campaign.
 */
package jp.dormelix.ssbp.lite.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.ads.SSBPAdsManager;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.lite.PermissionUtils;
import jp.dormelix.ssbp.lite.SSBPScannerManager;
import jp.dormelix.ssbp.lite.SSBPSdkIF;

import org.json.JSONObject;

import util001.framework.init.StringConstantsTen;

public class SSBPNotification {
    public static final String TAG = SSBPNotification.class.getSimpleName() +" - ";

    /**
     * Intent extra key holding the payload map as a JSON string. It is also read back from saved
     * instance state, with the key "saveSSBPDataPush" as a fallback.
     */
    public static final String EXTRA_DATA = "SSBPDataPush";

    /**
     * Created lazily by getInstance; the class and resource ids below live on it and persist
     * between messages.
     */
    private static SSBPNotification instance;
    /**
     * Activity launched when a notification is tapped. It stays null until onMessageReceived runs,
     * and sendNotification does nothing while it is null.
     */
    private Class<?> mClass;

    /**
     * Set only by onMessageReceived; createPushNotification uses them for the small icon and for
     * the channel name and description.
     */
    private int res_id_icon_app = 0;
    private int res_id_string_app_name = 0;

    private SSBPNotification() {
    }

    public static SSBPNotification getInstance() {
        if (instance == null) instance = new SSBPNotification();
        return instance;
    }

    /**
     * Clear other notification when BA open app
     */
    public void clearAllNotification(Context context) {
        // Cancels every notification this app has posted, not only the ones created here.
        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.cancelAll();
    }

    private void createPushNotification(Context context, Map<String, String> data) {
        // When the SDK-wide notification switch is off, the payload is dropped without being
        // stored.
        if (!SSBPSdkIF.getInstance().isUseNotification()) return;

        Intent intent = new Intent(context, mClass);

        // The whole map, title and body included, is serialised so the launched activity can
        // recover pushId, type, adType and adSize.
        JSONObject json = new JSONObject(data);
        intent.putExtra(EXTRA_DATA, json.toString());
        LogUtil.e(TAG + "createPushNotification");
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity, which then
        // gets the intent through onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The id is also the PendingIntent request code, so each posted notification keeps its own
        // tap intent unless two are posted in the same second.
        int notifyId = getNotifyId();  // 使用するnotification毎に番号を設定する

        Uri defaultRingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = context.getResources().getString(res_id_string_app_name) + " notification";
        String description = context.getResources().getString(res_id_string_app_name);
        // Fixed channel id. Creating a channel that already exists keeps its original importance,
        // lights and vibration, so edits to those settings here do not reach installs where the
        // channel already exists.
        String channelID = "4565";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);

        channel.setDescription(description);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        notifier.createNotificationChannel(channel);

        // On Android 8.0 and later the channel settings govern sound and vibration; the builder's
        // defaults, vibrate pattern and sound matter only on older versions.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(res_id_icon_app);
        builder.setContentTitle(data.get("title"));
        builder.setContentText(data.get("body"));
        builder.setAutoCancel(true);
        builder.setVibrate(new long[] {500, 500, 500, 500, 500});
        builder.setSound(defaultRingUri);
        builder.setChannelId(channelID);

        // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so the
        // newest payload is the one delivered. FLAG_IMMUTABLE fixes the extras once created.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);


        notifier.notify(notifyId, builder.build());

        // 通知許可の確認
        if (!PermissionUtils.isAllAllow(context, PermissionUtils.POST_NOTIFICATIONS_PERMISSION)) {
            // The notification has already been posted; a missing permission is only logged, and
            // the system may not display it.
            LogUtil.rawV(TAG, "POST_NOTIFICATIONS_PERMISSION is not allow!");
        }
    }

    /**
     * The day of month, hour, minute and second make the id: day 5 at 14:03:09 formats as
     * "05140309", which parses to 5140309. The largest value, 31235959, fits in an int. Two calls
     * in the same second give the same id, so the later notification replaces the earlier one.
     */
    private int getNotifyId() {
        Calendar cal = GregorianCalendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.JAPAN);
        return Integer.parseInt(sdf.format(cal.getTime()));
    }

    private JSONObject loadPushSilent(Context context) {
        try {
            // Per-package key, shared with savePushSilent.
            String key = context.getPackageName() + "KEY_DATA_PUSH_SILENT";
            String data = SSBPUtility.storeString(context, key);
            // A blank value, as written after a stored push is consumed, counts as nothing stored,
            // and null is returned. Any exception also yields null.
            if (data != null && data.trim().length() > 0) {
                LogUtil.e(TAG + "loadPushSilent - data=" + data);
                return SSBPNotificationUtil.StringToJsonObject(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private void savePushSilent(Context context, Map<String, String> data) {
        LogUtil.e(TAG + "savePushSilent - data=" + data);
        try {
            String key = context.getPackageName() + "KEY_DATA_PUSH_SILENT";
            if (data != null) {
                // Only these four fields are kept. Title and body are dropped, so a stored entry
                // is later acted on directly and never shown as a notification.
                String pushId = data.get("pushId");
                String type = data.get(StringConstantsTen.KEY_TYPE);
                String adType = data.get("adType");
                String adSize = data.get("adSize");
                JSONObject json = new JSONObject();
                json.put("pushId", pushId);
                json.put(StringConstantsTen.KEY_TYPE, type);
                json.put("adType", adType);
                json.put("adSize", adSize);
                SSBPUtility.storeString(context, json.toString(), key);
            } else {
                // Null clears the entry by writing an empty string, which loadPushSilent treats as
                // absent.
                SSBPUtility.storeString(context, "", key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onLoadPush(Context context, String pushId, String type, String adType, String adSize) {
        Log.e("SSBP_SDK", TAG + "onLoadPush - context=" + context + " - pushId=" + pushId + StringConstantsTen.TYPE_LABEL + type +
                " - adType=" + adType + " - adSize=" + adSize);
        // An "ad" type in any letter case loads an ad by push id, and any other non-null type
        // fetches the campaign. An empty type, which optString returns for a missing key, takes
        // the campaign branch. A null type does nothing.
        if (type != null) {
            if (type.equalsIgnoreCase("ad")) {
                SSBPAdsManager.getInstance(context).loadAdsByPush(pushId, adType, adSize);
            } else {
                SSBPScannerManager.getInstance(context).getPushCampaign(pushId);
            }
        }
    }

    private boolean isMainProcess(Context context) {
        if (context == null) return true;
        return false;
    }

    public void onMessageReceived(Context context, String title, String text, Map<String, String> data, Class<?> clazz,
                                  int res_id_icon_app, int res_id_string_app_name, int res_id_icon_notification, int notificationColor) {
        // Only messages that carry a data payload are handled.

        mClass = clazz;
        // The class and resource ids are stored before any check, even for messages that are then
        // ignored.
        this.res_id_icon_app = res_id_icon_app;
        this.res_id_string_app_name = res_id_string_app_name;
        // A null or empty map is ignored.
        if (data != null && data.size() > 0) {
            // A message is handled only when the SDK's cloud message type equals 2 and push is
            // enabled in SSBPSdkIF.
            if (SSBPSdkIF.CloudMessageType.intValue() != 2) {
                return;
            }

            if (!SSBPSdkIF.getInstance(context).getPush()) {
                return;
            }

            if (data.size() <= 0) data = new HashMap<>();
            // Title and body are written into the caller's map only when they are non-blank.
            // Whether both keys are present later decides if a foreground message becomes a
            // notification.
            if (title != null && title.trim().length() > 0) data.put("title", title);
            if (text != null && text.trim().length() > 0) data.put("body", text);
            Log.e("SSBP_SDK", TAG + "onMessageReceived - data=" + data);
            // Remote messages pass false, so in the background they are stored rather than shown.
            sendNotification(context, data, false);
        }
    }

    private void sendNotification(Context context, Map<String, String> data, boolean isLocalPush) {

        Log.e("SSBP_SDK", TAG + "sendNotification - data=" + data + " - mClass=" + mClass);

        try {
            // Without a target class nothing happens, which also makes the public sendNotification
            // a no-op until onMessageReceived has run once.
            if (mClass == null) return;
            // In the background, local pushes are posted and remote ones stored for
            // onPushReceivedFromSilent. In the foreground, a map with both title and body is
            // posted and any other map is acted on at once.
            if (SSBPNotificationUtil.isAppIsInBackground(context)) {
                //Check notification from background
                LogUtil.e(TAG + "sendNotification - isAppIsInBackground - isLocalPush=" + isLocalPush);
                if (isLocalPush) {
                    createPushNotification(context, data);
                } else {
                    savePushSilent(context, data);
                }
            } else {
                //Check notification from foreground
                LogUtil.e(TAG + "sendNotification - isAppIsInForeground");
                if (data.containsKey("title") && data.containsKey("body")) {
                    createPushNotification(context, data);
                } else {
                    showForeGroundPush(context, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Performs the same dispatch as onLoadPush: "ad" loads an ad, any other non-null type fetches
     * the campaign, and a null type does nothing.
     */
    private void showForeGroundPush(Context context, Map<String, String> data) {

        String pushId = data.get("pushId");
        String type = data.get(StringConstantsTen.KEY_TYPE);

        String adType = data.get("adType");
        String adSize = data.get("adSize");

        if (type != null) {
            if (type.equalsIgnoreCase("ad")) {
                SSBPAdsManager.getInstance(context).loadAdsByPush(pushId, adType, adSize);
            } else {
                SSBPScannerManager.getInstance(context).getPushCampaign(pushId);
            }
        }
    }

    public void onPushReceivedFromBackGround(Activity activity, Bundle savedInstanceState) {
        // Null saved state means a fresh launch, so the launch intent's extras are read; otherwise
        // the payload is restored from the saved state.
        if (savedInstanceState == null) {
            Bundle bundle = activity.getIntent().getExtras();
            Log.e("SSBP_SDK", TAG + "onPushReceivedFromBackGround - extras=" + bundle);
            if (bundle == null) return;
            try {
                String data = bundle.getString(EXTRA_DATA);
                Log.e("SSBP_SDK", TAG + "onPushReceivedFromBackGround - data=" + data);

                // Without the JSON extra, the four fields are read as top-level extras. A missing
                // type extra then reaches onLoadPush as null and nothing is loaded.
                if (data == null || data.trim().length() <= 0) {
                    // push fields passed directly in the extras
                    String pushId = bundle.getString("pushId");
                    String type = bundle.getString(StringConstantsTen.KEY_TYPE);

                    String adType = bundle.getString("adType");
                    String adSize = bundle.getString("adSize");

                    // The badge check needs a pushId here, but onLoadPush still runs without one.
                    if (pushId != null) SSBPNotificationUtil.checkBadge(activity, pushId);
                    onLoadPush(activity, pushId, type, adType, adSize);
                    return;
                }

                // This payload was created by createPushNotification. If parsing gives null,
                // nothing is loaded.
                JSONObject dataPush = SSBPNotificationUtil.StringToJsonObject(data);
                // from notification create in this class
                if (dataPush != null) onLoadBundleData(activity, dataPush);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            String data = savedInstanceState.getString(EXTRA_DATA);
            // The saved state may hold the payload under either key; the plain key wins.
            if (data == null) data = savedInstanceState.getString("save" + EXTRA_DATA);

            LogUtil.e(TAG + "onPushReceivedFromBackGround - data=" + data);


            if (data != null) {
                // restore push data from the saved instance state
                JSONObject dataPush = SSBPNotificationUtil.StringToJsonObject(data);
                if (dataPush == null) return;

                try {
                    // Unlike the fresh-launch path, the badge check runs whether or not the
                    // payload has a pushId.
                    SSBPNotificationUtil.checkBadge(activity, dataPush.optString("pushId"));
                    onLoadBundleData(activity, dataPush);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void onPushReceivedFromForeGround(Context context, Intent intent) {
        // Only intents that carry EXTRA_DATA, as built by createPushNotification, lead to a load.
        JSONObject dataPush = SSBPNotificationUtil.StringToJsonObject(intent.getStringExtra(EXTRA_DATA));
        Log.e("SSBP_SDK", TAG + "onPushReceivedFromForeGround - dataPush=" + dataPush);
        // from notification create in this class
        if (dataPush != null) onLoadBundleData(context, dataPush);
    }

    private void onLoadBundleData(Context context, JSONObject dataPush) {
        try {
            // optString returns an empty string for a missing key, never null, so a payload
            // without a type still reaches the campaign branch of onLoadPush.
            String pushId = dataPush.optString("pushId");

            String type = dataPush.optString(StringConstantsTen.KEY_TYPE);
            String adType = dataPush.optString("adType");
            String adSize = dataPush.optString("adSize");
            onLoadPush(context, pushId, type, adType, adSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onPushReceivedFromSilent(Context context) {
        JSONObject data = loadPushSilent(context);
        if (data != null) {
            try {
                // An empty stored object returns here without clearing the store.
                if (data.length() <= 0) return;
                Log.e("SSBP_SDK", TAG + "onPushReceivedFromSilent - data=" + data);
                String pushId = data.optString("pushId");
                String type = data.optString(StringConstantsTen.KEY_TYPE);
                String adType = data.optString("adType");
                String adSize = data.optString("adSize");
                // The store is cleared only after a dispatch with a non-blank type. An entry with
                // a blank type stays and is read again on the next call.
                if (type != null && type.trim().length() > 0) {
                    if (type.equalsIgnoreCase("ad")) {
                        SSBPAdsManager.getInstance(context).loadAdsByPush(pushId, adType, adSize);
                    } else {
                        SSBPScannerManager.getInstance(context).getPushCampaign(pushId);
                    }
                    savePushSilent(context, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a local push; typeScreen is only carried into the tap intent's JSON. The title and
     * body keys are always present, even with null values, so this message is posted in the
     * foreground and in the background alike, provided a target class is set and notifications are
     * enabled.
     */
    public void sendNotification(Context context, String title, String body, String typeScreen) {
        LogUtil.e(TAG + "sendNotification - title=" + title + " - message=" + body + " - typeScreen=" + typeScreen);
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", body);
        data.put("typeScreen", typeScreen);
        sendNotification(context, data, true);
    }
}
