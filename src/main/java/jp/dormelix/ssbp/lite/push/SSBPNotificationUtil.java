/*
 * Builds and posts Android notifications for beacon offers, coupons and plain messages, and keeps
 * a push-badge count in stored preferences. The static offer and coupon paths check the SDK
 * notification switch on the calling thread. They then do their work on a supplied executor:
 * download images into RemoteViews, register a high-importance channel and notify under an ID the
 * caller picks. The instance path uses the constructor's Context and posts message notifications
 * under fixed IDs, so each one replaces the last of its kind. The badge helpers store a JSON
 * object of pending ids and save its key count as the badge number, while SSBPBadgeUtils drives
 * the launcher badge.
 */
package jp.dormelix.ssbp.lite.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPOfferData;
import jp.dormelix.ssbp.lite.PermissionUtils;
import jp.dormelix.ssbp.lite.SSBPSdkIF;
import jp.dormelix.ssbp.lite.analytics.SSBPNotificationReceiver;
import jp.dormelix.ssbp.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

import util001.framework.init.GA;

/**
 * Static members take a Context argument; only the message-notification methods use an instance
 * and its stored Context.
 */
public class SSBPNotificationUtil {
    /**
     * Log prefix made of the class name and a dash separator, so message text can be appended
     * directly after it.
     */
    private static final String TAG =SSBPNotificationUtil.class.getSimpleName()+" - ";
    /**
     * Fixed ID for every notification from showSmallNotification; a notify with an ID already
     * showing replaces that notification, so at most one of these is visible at a time.
     */
    private static final int NOTIFICATION_ID = 100;
    /**
     * Fixed ID for showBigNotification, kept apart from NOTIFICATION_ID so one big-picture and one
     * small message notification can be shown together.
     */
    private static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    private static final boolean USE_PUSH_BADGE_FROM_DATA = true;
    /**
     * Context used only by the instance methods; the static helpers take their own Context
     * argument instead.
     */
    private final Context mContext;

    public SSBPNotificationUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Parses value as a JSON object and never returns null: a null input, or text that fails to
     * parse, yields an empty object, since a failed constructor leaves the initial empty object in
     * place. For example, {"a":1} gives an object with one key, while abc gives an empty one.
     */
    public static JSONObject StringToJsonObject(String value) {
        JSONObject jsonObj = new JSONObject();

        if (value == null) return jsonObj;

        try {
            jsonObj = new JSONObject(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    // --- Badge ---
    public static void checkBadge(Context context, String id) {
        // Removes the given id from the stored pending-badge set, then stores the number of
        // remaining keys as the badge number, so the count follows the JSON size. A null or blank
        // id skips the removal and only resyncs the count. Example: keys a, b, c with id b leave a
        // and c, and a stored number of 2.
        JSONObject jPushBadgeData = loadPushBadgeData(context);

        if (id != null && id.trim().length() > 0)
            if (jPushBadgeData.has(id))
                jPushBadgeData.remove(id);

        int count = loadPushBadgeNumber(context);

        savePushBadgeNumber(context, jPushBadgeData.length());
        savePushBadgeData(context, jPushBadgeData);
    }


    /**
     * Lowers the launcher badge by one, starting from the value SSBPBadgeUtils reports rather than
     * the stored push-badge number. A badge of 3 becomes 2 and is set; a badge of 1 or 0 (which
     * would drop to -1) clears the badge instead of showing zero or a negative value.
     */
    public static void checkBadgeRead(Context context) {

        int count = SSBPBadgeUtils.getBadgeNumber(context);

        count--;

        LogUtil.e(TAG+"checkBadgeRead - badge="+count);

        if (count <= 0) {
            SSBPBadgeUtils.clearBadge(context);
        } else {
            SSBPBadgeUtils.setBadge(context, count);
        }
    }

    /**
     * Clears the launcher badge and resets the stored badge number to zero; the stored set of
     * pending ids is left as it is.
     */
    public static void clearBadge(Context context) {
        SSBPBadgeUtils.clearBadge(context);
        savePushBadgeNumber(context, 0);
    }

    /**
     * Removes every notification this app has posted, whatever its ID or channel; a null
     * NotificationManager makes the call do nothing.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager != null ) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Posts the coupon notification under notificationId. It returns at once when the SDK
     * notification switch is off; otherwise it queues the work on notificationThreadPool, because
     * the thumbnail is fetched over the network and Android forbids that on the main thread. The
     * text and thumbnail come from SSBPCache keys, not from arguments.
     */
    public static void createCoupontNotification(Context context, ExecutorService notificationThreadPool, int notificationId) {
        if (!SSBPSdkIF.getInstance().isUseNotification()) return;

        LogUtil.rawV("test","createCoupontNotification star");
        notificationThreadPool.execute(() -> {
            try {
                LogUtil.rawV("test","createCoupontNotification try");
                // Channel id and name come from SSBPUtility with built-in defaults, the same keys
                // and defaults as createNotification, so coupons and offers share one channel
                // unless configured otherwise.
                String channelId = SSBPUtility.getString(context, "offer_notification_channel_id", "ssbp_beacon_offer");
                String channelName = SSBPUtility.getString(context, "offer_notification_channel_name", "SSBP Beacon Offer");

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

                PendingIntent pendingIntent = null;
                // From Android 12 (API 31) every PendingIntent must state FLAG_IMMUTABLE or
                // FLAG_MUTABLE, so only that branch adds one; older versions get
                // FLAG_UPDATE_CURRENT alone.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    pendingIntent = SSBPNotificationReceiver
                            .getCouponPendingIntern(context, notificationId,
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                }else{
                    pendingIntent = SSBPNotificationReceiver
                            .getCouponPendingIntern(context, notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                }


                RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.sdk_notification_coupon_conllapsed);

                customView.setTextViewText(R.id.sdk_tv_title, SSBPCache.getInstance(context).getString("ssbp:coupon_notification_message",""));
                customView.setTextViewText(R.id.sdk_tv_content, SSBPCache.getInstance(context).getString("ssbp:coupon_notification_message",""));
                String thumbUrl = SSBPCache.getInstance(context).getString("ssbp:coupon_notification_thumb","");

                URL url = null;
                // The thumbnail is fetched only for a non-empty string longer than four characters
                // that matches Patterns.WEB_URL; otherwise the image view keeps whatever the
                // layout defines. A failed download throws out of this block into the catch below,
                // so the whole notification is skipped rather than posted without an image.
                if (!TextUtils.isEmpty(thumbUrl)&&thumbUrl.length() > 4 && Patterns.WEB_URL.matcher(thumbUrl).matches()) {
                    url = new URL(thumbUrl);

                    URLConnection connection = url.openConnection();
                    customView.setImageViewBitmap(R.id.sdk_iv_notification
                            , BitmapFactory.decodeStream((connection).getInputStream()));
                }

                builder.setSmallIcon(R.drawable.sdk_ic_local_notifications)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setContentTitle("ContentTitle")
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setCustomHeadsUpContentView(customView)
                        .setCustomContentView(customView)
                        .setCustomBigContentView(customView)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The channel is registered before each notify, because on API 26 and later a
                // notification posted to an unregistered channel is not shown.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(notificationChannel);

                Notification notification = builder.build();

                notificationManager.notify(notificationId, notification);

                // The permission check runs after notify and only logs; when POST_NOTIFICATIONS is
                // denied the system does not display the notification, and nothing here reports
                // that to the caller.
                if (!PermissionUtils.isAllAllow(context, PermissionUtils.POST_NOTIFICATIONS_PERMISSION)) {
                    LogUtil.rawV(TAG, "POST_NOTIFICATIONS_PERMISSION is not allow!");
                }
                LogUtil.rawV("test","createCoupontNotification end try");
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        });
    }

    /**
     * Fills builder with custom collapsed and expanded views for an offer but does not post it;
     * createNotification builds and posts the result. Image downloads run synchronously, so
     * callers must be off the main thread, which createNotification arranges through its executor.
     * Offers with video use imageL in the video layout, others use imageS in the image layout, and
     * the collapsed view always uses thumb.
     */
    public static void createExpandedNotification(Context context, NotificationCompat.Builder builder, SSBPOfferData data, int notificationId) {
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.sdk_notification_collapsed);
        RemoteViews customBigView = null;
        URL bigImageUrl = null;
        URL smallImageUrl = null;

        if (data.hasVideo()) {
            customBigView = new RemoteViews(context.getPackageName(), R.layout.sdk_notification_video_expanded);

            // A malformed URL leaves bigImageUrl null, which later selects the gray placeholder
            // instead of a download.
            try {
                bigImageUrl = new URL(data.imageL);
            } catch (MalformedURLException e) {
                LogUtil.e(e.getMessage());
            }
        } else {
            customBigView = new RemoteViews(context.getPackageName(), R.layout.sdk_notification_image_expanded);
            try {
                bigImageUrl = new URL(data.imageS);
            } catch (MalformedURLException e) {
                LogUtil.e(e.getMessage());
            }
        }

        try {
            smallImageUrl = new URL(data.thumb);
        } catch (MalformedURLException e) {
            LogUtil.e(e.getMessage());
        }

        customBigView.setTextViewText(R.id.sdk_tv_title, data.title);
        customBigView.setTextViewText(R.id.sdk_tv_content, data.desc);
        customBigView.setTextViewText(R.id.sdk_btn_action, data.navi);
        try {
            // A missing URL and an IOException during download both fall back to grayPlaceholder;
            // only a successful connection reaches decodeStream.
            if (bigImageUrl != null) {
                URLConnection connection = bigImageUrl.openConnection();
                customBigView.setImageViewBitmap(R.id.sdk_iv_notification
                        , BitmapFactory.decodeStream((connection).getInputStream()));
            } else {
                customBigView.setImageViewBitmap(R.id.sdk_iv_notification
                        , grayPlaceholder(context));
            }
        } catch (IOException e) {
            LogUtil.rawE("EXCEPTION", e);
            customBigView.setImageViewBitmap(R.id.sdk_iv_notification
                    , grayPlaceholder(context));
        }

        customView.setTextViewText(R.id.sdk_tv_title, data.title);
        customView.setTextViewText(R.id.sdk_tv_content, data.desc);
        try {
            if (smallImageUrl != null) {
                URLConnection connection = smallImageUrl.openConnection();
                customView.setImageViewBitmap(R.id.sdk_iv_notification
                        , BitmapFactory.decodeStream((connection).getInputStream()));
            } else {
                customView.setImageViewBitmap(R.id.sdk_iv_notification
                        , grayPlaceholder(context));
            }
        } catch (IOException e) {
            LogUtil.rawE("EXCEPTION", e);
            customView.setImageViewBitmap(R.id.sdk_iv_notification
                    , grayPlaceholder(context));
        }
        PendingIntent contentPendingIntent = null;
        PendingIntent resultDeletePendingIntent = null;
        // From API 31 the content intent is immutable and the delete intent mutable; before that
        // the content intent uses FLAG_UPDATE_CURRENT and the delete intent passes no flags. Both
        // use notificationId, as the posted notification does.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            contentPendingIntent =
                    SSBPNotificationReceiver.getActivityPendingIntent(context, notificationId,
                            PendingIntent.FLAG_IMMUTABLE, data);

            resultDeletePendingIntent =
                    SSBPNotificationReceiver.getDeletePendingIntent(context, notificationId,
                            PendingIntent.FLAG_MUTABLE, data);
        }else{
            contentPendingIntent =
                    SSBPNotificationReceiver.getActivityPendingIntent(context, notificationId,
                            PendingIntent.FLAG_UPDATE_CURRENT, data);

            resultDeletePendingIntent =
                    SSBPNotificationReceiver.getDeletePendingIntent(context, notificationId,
                            0, data);
        }



        // The expanded view's action button fires the same PendingIntent as a tap on the
        // notification itself.
        customBigView.setOnClickPendingIntent(R.id.sdk_btn_action, contentPendingIntent);

        // DecoratedCustomViewStyle keeps the system header and small icon around the custom views;
        // the heads-up view reuses the collapsed layout.
        builder.setSmallIcon(R.drawable.sdk_ic_local_notifications)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentTitle(data.title)
                .setContentText(data.desc)
                .setTicker(data.title)
                .setAutoCancel(true)
                .setContentIntent(contentPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setDeleteIntent(resultDeletePendingIntent)
                .setCustomHeadsUpContentView(customView)
                .setCustomContentView(customView)
                .setCustomBigContentView(customBigView)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    /**
     * Fills builder with plain title and text for offers whose design is neither 1 nor 2. No
     * images are loaded, so this path does no network work. Pending intents are built as in
     * createExpandedNotification, except that the content intent is mutable on API 31 and up.
     */
    public static void createNormalNotification(Context context, NotificationCompat.Builder builder, SSBPOfferData data, int notificationId) {
        PendingIntent contentPendingIntent = null;
        PendingIntent resultDeletePendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            contentPendingIntent =
                    SSBPNotificationReceiver.getActivityPendingIntent(context, notificationId,
                            PendingIntent.FLAG_MUTABLE, data);

            resultDeletePendingIntent =
                    SSBPNotificationReceiver.getDeletePendingIntent(context, notificationId,
                            PendingIntent.FLAG_MUTABLE, data);
        }else{
            contentPendingIntent =
                    SSBPNotificationReceiver.getActivityPendingIntent(context, notificationId,
                            PendingIntent.FLAG_UPDATE_CURRENT, data);

            resultDeletePendingIntent =
                    SSBPNotificationReceiver.getDeletePendingIntent(context, notificationId,
                            0, data);
        }

        builder.setSmallIcon(R.drawable.sdk_ic_local_notifications)
                .setContentTitle(data.title)
                .setContentText(data.desc)
                .setTicker(data.title)
                .setAutoCancel(true)
                .setContentIntent(contentPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setDeleteIntent(resultDeletePendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    // --- Notification (BG) ---
    public static void createNotification(Context context, ExecutorService notificationThreadPool, int notificationId, SSBPOfferData data) {
        // Posts an offer notification under notificationId. The switch is checked on the calling
        // thread, so a disabled SDK queues nothing; the rest runs on notificationThreadPool
        // because the expanded path downloads images.
        if (!SSBPSdkIF.getInstance().isUseNotification()) return;

        notificationThreadPool.execute(() -> {
            try {
                String channelId = SSBPUtility.getString(context, "offer_notification_channel_id", "ssbp_beacon_offer");
                String channelName = SSBPUtility.getString(context, "offer_notification_channel_name", "SSBP Beacon Offer");

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

                // A design of 1 or 2, compared ignoring case, picks the custom-view layout; any
                // other value, such as 0 or an empty string, picks the plain one. A null design
                // throws here and is caught below, so no notification is posted.
                if (data.design.equalsIgnoreCase("1") || data.design.equalsIgnoreCase("2")) {
                    createExpandedNotification(context, builder, data, notificationId);
                } else {
                    createNormalNotification(context, builder, data, notificationId);
                }

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Same channel id and name defaults as createCoupontNotification; the channel is
                // registered before notify because on API 26 and later a post to an unknown
                // channel is not shown.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(notificationChannel);

                Notification notification = builder.build();

                notificationManager.notify(notificationId, notification);

                if (!PermissionUtils.isAllAllow(context, PermissionUtils.POST_NOTIFICATIONS_PERMISSION)) {
                    LogUtil.rawV(TAG, "POST_NOTIFICATIONS_PERMISSION is not allow!");
                }
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        });
    }

    /**
     * Downloads strURL on the calling thread and decodes it into a Bitmap. Returns null when the
     * URL is malformed or the connection fails, and BitmapFactory also returns null for data it
     * cannot decode; showNotificationMessage treats null as the cue for the small layout.
     */
    private static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Derives an ID from the sum of latitude and longitude, which the int cast truncates toward
     * zero: 35.6 and 139.7 give 175, and -33.9 and 18.4 give -15. Locations whose sums truncate to
     * the same whole number share an ID, and a later notify with that ID replaces the earlier one.
     * A null location throws inside the try and gets a random ID instead.
     */
    public static int getNotificationId(Location location) {
        int notificationId;
        try {
            notificationId = (int) (location.getLatitude() + location.getLongitude());
        } catch (Exception e) {
            notificationId = new Random().nextInt();

            LogUtil.e(e.getMessage());
        }

        return notificationId;
    }

    public static int getNotificationId(String ssid) {
        int notificationId = 0;

        return notificationId;
    }

    /**
     * Formats the beacon's major and minor with GA.beaconNotificationIdFormat and parses the text
     * as an int, so one beacon keeps one ID and its repeat notifications replace each other. A
     * null beacon, formatted text that is not a number, or a value outside the int range throws
     * and falls back to a random ID.
     */
    public static int getNotificationId(TSsbpBeacon data) {
        int notificationId;
        try {
            notificationId = Integer.parseInt(String.format(GA.beaconNotificationIdFormat, data.major, data.minor));
        } catch (Exception e) {
            notificationId = new Random().nextInt();

            LogUtil.e(e.getMessage());
        }

        return notificationId;
    }

    /**
     * Parses timeStamp as yyyy-MM-dd HH:mm:ss in the device's default time zone and returns epoch
     * milliseconds; null or non-matching text returns 0. SimpleDateFormat keeps mutable parse
     * state, so creating one per call avoids sharing it across threads.
     */
    private static long getTimeMilliSec(String timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (timeStamp == null) return 0;
        try {
            Date date = format.parse(timeStamp);

            if (date != null) return date.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns false only when a process running at IMPORTANCE_FOREGROUND lists this app's package
     * in pkgList; with no ActivityManager, or no such process, the app counts as in the
     * background.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Reads the stored JSON of pending badge ids under a key made of the package name plus a fixed
     * suffix, the same key savePushBadgeData writes. Missing, blank or unparsable text yields an
     * empty object.
     */
    private static JSONObject loadPushBadgeData(Context context) {
        JSONObject data = new JSONObject();

        String value = SSBPUtility.storeString(
                context,
                context.getPackageName() + "KEY_APP_SSBP_NOTIFICATION_PUSH_BADGE_DATA"
        );

        if (value != null && value.trim().length() > 0) {
            data = StringToJsonObject(value);

            if (data == null) {
                data = new JSONObject();
            }
        }
        return data;
    }

    /**
     * Reads the badge number under the package-prefixed key that savePushBadgeNumber writes;
     * returns 0 when nothing is stored.
     */
    private static int loadPushBadgeNumber(Context context) {

        return SSBPUtility.getInteger(
                context,
                context.getPackageName() + "KEY_APP_SSBP_NOTIFICATION_PUSH_BADGE_NUMBER",
                0
        );
    }

    /**
     * Plays the app's raw resource named notification once through the ringtone service, outside
     * any notification channel. Any failure, such as a missing resource, is printed and ignored.
     */
    private void playNotificationSound() {
        try {
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A one-pixel bitmap in the SDK's gray, shown where an offer has no image. */
    private static Bitmap grayPlaceholder(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(context.getResources().getColor(R.color.sdkColorGray));
        return bitmap;
    }

    /**
     * Returns any int, negative values included; separate calls can collide, and on a collision
     * the newer notification replaces the older one.
     */
    public static int randomNotificationId() {
        return new Random().nextInt();
    }

    /**
     * Writes the JSON text under the same package-prefixed key that loadPushBadgeData reads; a
     * null object is passed on as a null value. This three-argument storeString takes the value
     * before the key.
     */
    private static void savePushBadgeData(Context context, JSONObject data) {
        String key = context.getPackageName() + "KEY_APP_SSBP_NOTIFICATION_PUSH_BADGE_DATA";
        String value = data != null ? data.toString() : null;

        SSBPUtility.storeString(
                context,
                value,
                key
        );
    }

    /**
     * Clamps negative numbers to 0 before storing, so this writer never stores a negative count;
     * storeInteger takes the value before the key.
     */
    private static void savePushBadgeNumber(Context context, int number) {
        if (number < 0) number = 0;
        String key = context.getPackageName() + "KEY_APP_SSBP_NOTIFICATION_PUSH_BADGE_NUMBER";

        SSBPUtility.storeInteger(
                context,
                number,
                key
        );
    }

    /**
     * Posts a BigPicture notification under the fixed NOTIFICATION_ID_BIG_IMAGE, replacing any
     * earlier one. Builder setters keep their last value, so the parsed timeStamp overrides
     * setWhen(0) and the second setSmallIcon wins; showNotificationMessage passes the same
     * resource for icon and res_icon_launcher. The summary is message with its HTML markup removed
     * by Html.fromHtml.
     */
    private void showBigNotification(Bitmap bitmap, NotificationCompat.Builder mBuilder, int icon, String title, String message, String timeStamp, int res_icon_launcher, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);

        Notification notification;
        notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(bigPictureStyle)
                .setWhen(getTimeMilliSec(timeStamp))
                .setSmallIcon(res_icon_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_BIG_IMAGE, notification);

            if (!PermissionUtils.isAllAllow(mContext, PermissionUtils.POST_NOTIFICATIONS_PERMISSION)) {
                LogUtil.rawV(TAG, "POST_NOTIFICATIONS_PERMISSION is not allow!");
            }
        }

    }

    /**
     * Returns without posting when message is null or empty. The intent opens with CLEAR_TOP and
     * SINGLE_TOP, so an existing instance of the target activity at the top of its task is reused
     * rather than stacked. Every call uses request code 0, so a new PendingIntent for an equal
     * intent updates the earlier one from API 31, or cancels and replaces it before that. This
     * path creates no channel, so on API 26 and later channelId must already be registered.
     */
    private void showNotificationMessage(String channelId, final String title, final String message, final String timeStamp, int res_icon_launcher, Intent intent, String imageUrl) {
        // Check for empty push message
        if (TextUtils.isEmpty(message)) {
            return;
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }



        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelId);

        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");

        // An image URL longer than four characters that matches Patterns.WEB_URL is downloaded
        // synchronously; a decodable image gives the big-picture layout, and a failed download or
        // decode gives the small one. With no URL the small layout is posted and the sound is also
        // played directly.
        if (!TextUtils.isEmpty(imageUrl)) {

            if (imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {

                Bitmap bitmap = getBitmapFromURL(imageUrl);

                if (bitmap != null) {
                    showBigNotification(bitmap, mBuilder, res_icon_launcher, title, message, timeStamp, res_icon_launcher, resultPendingIntent, alarmSound);
                } else {
                    showSmallNotification(mBuilder, res_icon_launcher, title, message, timeStamp, res_icon_launcher, resultPendingIntent, alarmSound);
                }
            }
        } else {
            showSmallNotification(mBuilder, res_icon_launcher, title, message, timeStamp, res_icon_launcher, resultPendingIntent, alarmSound);
            playNotificationSound();
        }
    }

    /**
     * Posts an InboxStyle notification with message as its single line under the fixed
     * NOTIFICATION_ID, replacing any earlier one. As in showBigNotification, the later setWhen and
     * setSmallIcon calls override the earlier ones, and setSound after setDefaults names the app's
     * raw notification sound.
     */
    private void showSmallNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message, String timeStamp, int res_icon_launcher, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);

        Notification notification;
        notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSound(alarmSound)
                .setStyle(inboxStyle)
                .setWhen(getTimeMilliSec(timeStamp))
                .setSmallIcon(res_icon_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);

            if (!PermissionUtils.isAllAllow(mContext, PermissionUtils.POST_NOTIFICATIONS_PERMISSION)) {
                LogUtil.rawV(TAG, "POST_NOTIFICATIONS_PERMISSION is not allow!");
            }
        }
    }

    /**
     * Does nothing when the SDK switch is off; otherwise it delegates with no image URL, which
     * always takes the small-notification path plus a direct sound. Runs on the calling thread,
     * and no download happens on this path.
     */
    public void showNotificationMessage(String channelId, String title, String message, String timeStamp, int res_icon_launcher, Intent intent) {
        if (!SSBPSdkIF.getInstance().isUseNotification()) return;

        showNotificationMessage(channelId, title, message, timeStamp, res_icon_launcher, intent, null);
    }
}
