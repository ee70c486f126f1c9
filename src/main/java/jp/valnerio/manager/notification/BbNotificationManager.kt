/*
 * Turns beacon and geofence contents, and remote push payloads, into Android notifications, and
 * handles taps on those notifications. The extract methods filter each group's contents by event
 * flag, publication window, send settings and a per-content popup interval kept in shared
 * preferences. The send settings cover weekday, time of day, holidays and excluded dates, all
 * taken in Tokyo time. The register methods post a notification for a chosen ContentInfo and write
 * a content log; the beacon path also stamps the popup time that the interval check reads on the
 * next extraction. The tap intent carries the beacon id, the content and a creator record, which
 * showLocalContent checks before opening a browser, a rich web view or a popup.
 */
package jp.valnerio.manager.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.safedk.android.utils.Logger

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import jp.valnerio.Define.Companion.CHANNEL_ID_FG_SERVICE_OLD
import jp.valnerio.Define.Companion.CHANNEL_ID_NOTIFICATION
import jp.valnerio.Define.Companion.URL_TEMPLATE_USERDEVICEID
import jp.valnerio.activity.BbPopupActivity
import jp.valnerio.activity.BbRichPushActivity
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.GeoDao
import jp.valnerio.dao.HolidayDao
import jp.valnerio.dao.LogDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.entities.coordination.ContentInfo
import jp.valnerio.entities.coordination.NotificationCreatorInfo
import jp.valnerio.entities.local.LocalBeaconGroup
import jp.valnerio.entities.local.LocalContents
import jp.valnerio.entities.local.LocalGeofenceInfo
import jp.valnerio.entities.local.LocalTargetBeaconInfo
import jp.valnerio.enumurate.BeaconEvent
import jp.valnerio.enumurate.ContentLogCategory
import jp.valnerio.enumurate.DialogStyle
import jp.valnerio.enumurate.NotificationIntentKey
import jp.valnerio.logic.preference.StringPreference
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LogUtil

import kotlin.math.roundToInt

/**
 * Process-wide singleton, reachable only through getInstance because the constructor is private.
 * It keeps the Context given on the first call, and constructing it deletes the old
 * foreground-service channel if that channel exists.
 */
class BbNotificationManager
private constructor(private val context: Context) {
    /**
     * Companion object.
     */
    companion object {

        private val TAG = "BbNotificationManager"

        /**
         * Key handed to StringPreference, together with pref, to back channelId.
         */
        private val PREF_KEY_NOTIFICATION_CHANNEL_ID =
                "jp.valnerio.logic.channel.notification.channel.id"

        /**
         * the default notification channel name
         */
        private val DEFAULT_CHANNEL_NAME = "BeaconBankシステム"

        /**
         * the log format for popup.
         */
        private val POPUP_LOG_FORMAT = "popup_%d"

        /**
         * Singleton instance.
         */
        private var instance: BbNotificationManager? = null

        /**
         * Get singleton instance.
         *
         * @param context Application Context
         * @return Singleton instance.
         */
        fun getInstance(context: Context): BbNotificationManager {
            // Double-checked creation: the outer check skips locking once the instance exists, and
            // the inner check stops two threads that both saw null from building two managers.
            // Later calls ignore their context argument.
            return instance ?: synchronized(this) {
                instance ?: BbNotificationManager(context).also { instance = it }
            }
        }

        /**
         * Start an activity, ignoring a null intent.
         */
        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is dropped without error, so callers get no signal that nothing was
            // started.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * Shared Preference Instance.
     */
    private val pref = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * 通知Channel ID.<br></br>
     */
    var channelId by StringPreference(pref, PREF_KEY_NOTIFICATION_CHANNEL_ID,
            CHANNEL_ID_NOTIFICATION)

    /**
     * プッシュ通知時に表示するアプリアイコン。<br></br>
     * （値を指定しない場合、AndoridManifest.xml にて指定されたデフォルトのアイコンが使用されます）<br></br>
     */
    var smallIconResId: Int = 0

    // Applied with setGroup to every notification posted by both register methods when non-empty;
    // an empty key leaves notifications ungrouped.
    var notificationGroupKey: String = ""


    /**
     * NotificationManager Object.
     */
    internal val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Constructor.
     *
     */
    init {
        LogUtil.d(TAG, "constructor start")

        // delete old notification channel
        removeOldChannel()

        LogUtil.d(TAG, "constructor end")
    }

    /**
     * Check popup interval.
     *
     * @param contentId    Content Identifier
     * @param popupInterval Popup Interval
     * @return Popup Interval Value
     */
    private fun checkPopupInterval(contentId: Long, popupInterval: Int): Boolean {
        // get saved popup lastdate
        val saved_time = pref.getInt(String.format(POPUP_LOG_FORMAT, contentId), 0)

        // Interval codes: 2 always allows; 1 allows once per calendar day in the device's default
        // time zone; 0 allows only if no popup was ever saved for this content; any other value
        // blocks. The saved value is seconds written by savePopupLog, and 0 means nothing saved.
        return when (popupInterval) {
            2 -> true
            1 -> {
                if (saved_time == 0) {
                    true
                } else {
                    val old_calendar = Calendar.getInstance()
                    // Seconds are scaled to milliseconds. Example: if the stamp was saved earlier
                    // today, day, month and year all match and code 1 returns false; a stamp from
                    // yesterday returns true.
                    old_calendar.timeInMillis = 1000L * saved_time
                    val cur_calendar = Calendar.getInstance()
                    val cur_dom = cur_calendar.get(Calendar.DAY_OF_MONTH)
                    val cur_month = cur_calendar.get(Calendar.MONTH)
                    val cur_year = cur_calendar.get(Calendar.YEAR)
                    val old_dom = old_calendar.get(Calendar.DAY_OF_MONTH)
                    val old_month = old_calendar.get(Calendar.MONTH)
                    val old_year = old_calendar.get(Calendar.YEAR)

                    !(cur_dom == old_dom && cur_month == old_month && cur_year == old_year)
                }
            }
            0 -> saved_time == 0
            else -> false
        }
    }

    /**
     * Create Unique ID.
     *
     * @return Unique ID.
     */
    private fun createUniqueId(): Int {
        // The millisecond clock is reduced modulo Int.MAX_VALUE, so the result lies in 0 until
        // Int.MAX_VALUE; two calls in the same millisecond return the same value.
        val current_time = System.currentTimeMillis()
        return (current_time % Int.MAX_VALUE).toInt()
    }

    /**
     * Download image to Display in Notification.
     *
     * @return [BigPicture Image, Large Icon Image]
     */
    private fun downloadImage(imageUrl: String, thumbnailRect: String?): Pair<Bitmap?, Bitmap?> {
        // Returns the full decoded bitmap for the big picture, and a square crop of it, enlarged
        // to at least 64 dp, for the large icon. Any of these yields (null, null): an empty URL,
        // no network, undecodable data, an I/O failure, or a crop outside the bitmap.
        LogUtil.d(TAG, "downloadImage() start")

        if (imageUrl.isEmpty()) {
            LogUtil.d(TAG, "downloadImage() end")
            return Pair(null, null)
        }

        // If this check fails, no request is made, and the caller still posts the notification
        // without images.
        if (!isNetworkConnected) {
            LogUtil.d(TAG, "downloadImage() network is disabled.")
            LogUtil.d(TAG, "downloadImage() end")
            return Pair(null, null)
        }

        try {
            val url = URL(imageUrl)
            // The connection is wrapped by Firebase Performance instrumentation before the cast.
            // The stream is decoded directly, so a response that is not an image gives a null
            // bitmap.
            val connection =
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection

            connection.doInput = true
            connection.connect()
            val bitmap = BitmapFactory.decodeStream(connection.inputStream)

            if (bitmap == null) {
                LogUtil.d(TAG, "downloadImage() end")
                return Pair(null, null)
            }

            val rects = ArrayList<String>()
            // Split only when non-empty. A value with an extra or missing part, such as a trailing
            // semicolon, gives a count other than 4 and falls back to the default.
            if (thumbnailRect != null && thumbnailRect.isNotEmpty()) {
                rects.addAll(thumbnailRect.split(";"))
            }

            var rectLeft: Double
            var rectTop: Double
            var rectRight: Double
            var rectBottom: Double
            // The rect is "left;top;right;bottom" as fractions of the image size, for example
            // "0.1;0.2;0.5;0.6". Any other part count falls back to the 0.25/0.00/0.50/1.00
            // default. A part that is not a number throws NumberFormatException, and then no
            // image is used.
            if (thumbnailRect == null || thumbnailRect.isEmpty() || rects.size != 4) {
                rectLeft = 0.25
                rectTop = 0.00
                rectRight = 0.50
                rectBottom = 1.00
            } else {
                rectLeft = rects[0].toDouble()
                rectTop = rects[1].toDouble()
                rectRight = rects[2].toDouble()
                rectBottom = rects[3].toDouble()
            }

            // The third and fourth values scale the crop's width and height from the left/top
            // origin. Example: a 400x300 bitmap with the default rect gives x=100, y=0, width=200,
            // height=300. Since width < height, y moves down by 50 and height becomes 200, giving
            // a 200x200 square centred vertically.
            var x = bitmap.width * rectLeft
            var y = bitmap.height * rectTop
            var width = bitmap.width * rectRight
            var height = bitmap.height * rectBottom

            // 描画領域を正方形に変更
            if (width < height) {
                // 横幅が高さより短い場合：高さを横幅に合わせる
                y += (height - width) / 2.0
                height = width
            } else if (width > height) {
                // 高さが横幅より小さい場合：横幅を高さに合わせる
                x += (width - height) / 2.0
                width = height
            }

            // Bitmap.createBitmap throws IllegalArgumentException if the rect falls outside the
            // bitmap, and then no image is used.
            val thumbnailBitmap = Bitmap.createBitmap(bitmap, x.roundToInt(),
                    y.roundToInt(), width.roundToInt(), height.roundToInt())

            // （LargeIcon）は最低64dp必要（なければリサイズ）
            val shortSideSize = (64 * context.resources.displayMetrics.density).roundToInt()
            // Pixels needed for 64 dp. At density 2.0 this is 128, so a 100-pixel crop is scaled
            // up to 128x128 without filtering, while a 200-pixel crop is used as is. Only width is
            // compared because the crop is square.
            val largeIconBitmap = if (shortSideSize > thumbnailBitmap.width) {
                Bitmap.createScaledBitmap(thumbnailBitmap, shortSideSize, shortSideSize, false)
            } else {
                thumbnailBitmap
            }

            // Only the large icon uses the crop; the big picture keeps the whole image.
            return Pair(bitmap, largeIconBitmap) // big picture, large icon
        } catch (e: IOException) {
            Log.w(TAG, "failed to download image.")
            Log.w(TAG, e)
            LogUtil.d(TAG, "downloadImage end")
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "failed to create thumbnail image.")
            Log.w(TAG, e)
            LogUtil.d(TAG, "downloadImage end")
        }

        return Pair(null, null)
    }

    /**
     * 通知対象のGeofenceに紐づくコンテンツの中で、条件付きのコンテンツのみ取得<br></br>
     *
     * @param geofence_groups list data of LocalBeaconGroup objects
     * @param beaconEvent     Event ENUM value
     * @return list of ContentInfo data object
     */
    private fun extractConditionalContentInfosToNotify(geofence_groups: List<LocalBeaconGroup>,
                                                       beaconEvent: BeaconEvent): List<ContentInfo> {

        // The holiday flag is looked up once per call and shared by every group and user group
        // scanned below.
        val result = ArrayList<ContentInfo>()

        // 祝日判定
        val is_holiday = HolidayDao.getInstance().isHoliday(LibraryUtil.getNowDate())

        // Each group's own conditional contents are tagged with user group 0 and each user group's
        // contents with that user group's id. The result keeps group order, with a group's own
        // contents before its user groups' contents.
        for (geofence_group in geofence_groups) {
            // ユーザーグループに属さないコンテンツは user_group_id を 0 とする
            extractContentInfosToNotifyFromContents(result, geofence_group.conditionalContents, beaconEvent, is_holiday, geofence_group.id, 0.toLong())

            for (user_group in geofence_group.userGroups) {
                extractContentInfosToNotifyFromContents(result, user_group.conditionalContents, beaconEvent, is_holiday, geofence_group.id, user_group.id)
            }
        }

        return result
    }

    /**
     * 通知対象ジオフェンスに紐づくコンテンツの中で、無条件のコンテンツのみ取得<br></br>
     *
     * @param geofence_groups list data of LocalBeaconGroup objects
     * @param beaconEvent     Event ENUM value
     * @return list of ContentInfo data object
     */
    private fun extractContentInfosToNotify(geofence_groups: List<LocalBeaconGroup>, beaconEvent: BeaconEvent): List<ContentInfo> {

        val result = ArrayList<ContentInfo>()

        // 祝日判定
        val is_holiday = HolidayDao.getInstance().isHoliday(LibraryUtil.getNowDate())

        // Same walk as the conditional variant, but over the unconditional contents lists.
        for (geofence_group in geofence_groups) {
            // ユーザーグループに属さないコンテンツは user_group_id を 0 とする
            extractContentInfosToNotifyFromContents(result, geofence_group.contents, beaconEvent, is_holiday, geofence_group.id, 0.toLong())

            for (user_group in geofence_group.userGroups) {
                extractContentInfosToNotifyFromContents(result, user_group.contents, beaconEvent, is_holiday, geofence_group.id, user_group.id)
            }
        }

        return result
    }

    /**
     * コンテンツ中の無条件または条件付きコンテンツを取得<br></br>
     *
     * @param result             結果List
     * @param local_contents     条件付きまたは無条件コンテンツ
     * @param beaconEvent        Event ENUM value
     * @param isHoliday          祝日
     * @param beaconGroupId      コンテンツを含むグループID
     * @param beaconUserGroupId コンテンツを含むユーザーグループID。ユーザーグループに属さないコンテンツは 0
     */
    private fun extractContentInfosToNotifyFromContents(result: ArrayList<ContentInfo>, local_contents: List<LocalContents>, beaconEvent: BeaconEvent, isHoliday: Boolean, beaconGroupId: Long, beaconUserGroupId: Long) {
        // Matches are appended to the caller's list, so both content lists of a group accumulate
        // into one result. A content passes only if its popup event equals the event's flag,
        // isValidContent accepts it for now, and its popup interval allows it. A null interval
        // counts as 0, so that content is shown at most once ever.
        val to_notify_contents = ArrayList<LocalContents>()
        for (content in local_contents) {
            // コンテントの通知可否を判定
            if (beaconEvent.flag == content.contentPopupEvent && isValidContent(content, isHoliday)
                    && checkPopupInterval(content.id, content.contentPopupInterval ?: 0)) {
                to_notify_contents.add(content)
            }
        }

        for (content in to_notify_contents) {
            // The group and user group ids stored here are the ones later written to the content
            // logs.
            result.add(LibraryUtil.convertContentToContentInfo(content, beaconGroupId, beaconUserGroupId))
        }
    }

    /**
     * 配信除外日に一致するか判定
     *
     * @return true: 配信除外日 false: 配信除外日以外
     */
    private fun isMatchNopopDate(now_date: String, pub_date: String): Boolean {
        // Exact token match: the excluded dates are semicolon-separated and are compared with the
        // yyyy-MM-dd Tokyo date built in isValidContent.
        val dates = pub_date.split(";")

        return dates.contains(now_date)
    }

    /**
     * 指定曜日の場合に通知を表示
     *
     * @return true:規定曜日 false 規定曜日以外
     */
    private fun isMatchPopupDay(dow: Int, pub_days: String): Boolean {
        // 日曜(1)から土曜(7)
        val days = pub_days.split(";")

        // dow is the Calendar day number. LibraryUtil.code2dowstr turns it into the token that
        // must appear exactly in the semicolon-separated list.
        return days.contains(LibraryUtil.code2dowstr(dow))
    }

    /**
     * 配信期間内の場合に通知を表示
     *
     * @return true: 配信可能期間 false 配信不可期間
     */
    private fun isMatchPubFromTo(from: String, to: String): Boolean {
        // Both bounds are inclusive. An empty or null-parsed from stays 0, which any current time
        // passes. An empty to stays 0, which means no end.
        val now_time_millis = Date().time
        LogUtil.d(TAG, "isMatchPubFromTo  from:" + from + "  to:" + to)
        // Bounds are read as UTC timestamps in the literal form yyyy-MM-dd'T'HH:mm:ss'Z'.
        val fromto_format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        fromto_format.timeZone = TimeZone.getTimeZone("UTC")
        var from_time_millis: Long = 0
        var to_time_millis: Long = 0

        try {
            if (!from.isEmpty()) {
                from_time_millis = fromto_format.parse(from)?.time ?: 0
            }
            if (!to.isEmpty()) {
                to_time_millis = fromto_format.parse(to)?.time ?: 0
            }
        } catch (e: Exception) {
            // 解析できない場合には通知を表示しない
            LogUtil.d(TAG, "  parse error " + e)
            // An unparsable bound blocks the content rather than being ignored.
            return false
        }

        return now_time_millis >= from_time_millis && (to_time_millis == (0).toLong() || now_time_millis <= to_time_millis)
    }

    /**
     * Check network Enabled.
     *
     * @return true:有効　false:無効
     */
    private val isNetworkConnected: Boolean
        get() {
            // Only the active network is checked; having no active network counts as disconnected.
            val connectivity_mgr =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network_info = connectivity_mgr.activeNetworkInfo

            return network_info?.isConnected ?: false
        }

    /**
     * 通知選択時（ブラウザ起動）.<br></br>
     *
     * @param url 表示するURL
     */
    private fun launchBrowser(url: String) {
        LogUtil.d(TAG, "launchBrowser() start url:" + url)
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that is not
        // an Activity, such as the application context passed to getInstance.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        startActivitySafely(context, intent)

        LogUtil.d(TAG, "launchBrowser() end")
    }

    /**
     * 通知選択時（ポップアップ表示）.<br></br>
     *
     * @param title   title
     * @param message message
     */
    private fun launchPopup(title: String?, message: String?) {
        LogUtil.d(TAG, "launchPopup() start")

        val intent = Intent(context, BbPopupActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        intent.putExtra(BbPopupActivity.Companion.IntentKey.DIALOG_TITLE.key, title)
        intent.putExtra(BbPopupActivity.Companion.IntentKey.DIALOG_MESSAGE.key, message)
        // Title and message may be null; the dialog is opened in POPUP style.
        intent.putExtra(BbPopupActivity.Companion.IntentKey.DIALOG_STYLE.key, DialogStyle.POPUP)

        startActivitySafely(context, intent)

        LogUtil.d(TAG, "launchPopup() end")
    }

    /**
     * 通知選択時（リッチプッシュ表示）.<br></br>
     *
     * @param url URL
     */
    private fun launchWebView(url: String) {
        LogUtil.d(TAG, "launchWebView() start")
        val intent = Intent(context, BbRichPushActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        intent.putExtra(BbRichPushActivity.Companion.IntentKey.CONTENT_RICH_URL.key, url)
        startActivitySafely(context, intent)

        LogUtil.d(TAG, "launchWebView() end")
    }

    /**
     * ログの登録.<br></br>
     *
     * @param log_category Content Log Category
     * @param content_id   Content Identifier
     * @param beacon_id    Beacon Identifier
     * @param group_id     Beacon Group Identifier
     */
    private fun registerContentLog(log_category: ContentLogCategory,
                                   content_id: Long,
                                   beacon_id: Long,
                                   group_id: Long,
                                   user_group_id: Long) {
        LogUtil.d(TAG, "registerContentLog() start")
        val user_status = UserStatusDao.getInstance().getUserStatus()
        // Seconds since the last stored location fix. The fix is logged with this age so each log
        // row shows how old the position was; location_time is treated as milliseconds here.
        val location_interval = (System.currentTimeMillis() - user_status.location_time) / 1000L

        LogDao.getInstance().registerContentsLog(log_category,
                content_id, beacon_id, group_id, user_group_id, LibraryUtil.getUnixTimestamp(),
                user_status.last_lat,
                user_status.last_lon,
                user_status.last_alt,
                user_status.last_accuracy,
                user_status.last_verticalAccuracy,
                location_interval)
        LogUtil.d(TAG, "registerContentLog() end")
    }

    /**
     * Notification登録（任意タイミング）.<br></br>
     * 引数の通知情報をもとに、通知を登録します.<br></br>
     *
     * @param beaconId    Beacon Identifier
     * @param contentInfo Content Information
     */
    private fun registerContentNotification(beaconId: Long,
                                            contentInfo: ContentInfo) {
        LogUtil.d(TAG, "registerContentNotification() start")
        // The tap intent targets the app's launcher activity by class name. Without a launch
        // intent or a component, nothing is posted and no error is raised.
        val lunchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)

        if (lunchIntent == null) {
            Log.d(TAG, "lunchIntent is null.")
            LogUtil.d(TAG, "registerContentNotification() end")
            return
        }

        val className = lunchIntent.component?.className

        if (className == null) {
            Log.d(TAG, "className is null.")
            LogUtil.d(TAG, "registerContentNotification() end")
            return
        }

        val intent = Intent()
        intent.setClassName(context.packageName, className)
        // CLEAR_TOP brings back an existing launcher activity on the back stack. The extras are
        // what showLocalContent later reads and checks.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(NotificationIntentKey.BEACON_ID.key, beaconId)
        intent.putExtra(NotificationIntentKey.CONTENT.key, contentInfo)
        // This record lets showLocalContent ignore tap extras whose package is not this app's.
        intent.putExtra(NotificationIntentKey.NOTIFICATION_CREATOR.key, NotificationCreatorInfo.fromContext(context))

        // The notification id and the PendingIntent request code come from separate createUniqueId
        // calls. The request code is part of a PendingIntent's identity, so a different code stops
        // a new notification from reusing an earlier PendingIntent with its old extras.
        val notificationId = createUniqueId()
        var smallIcon = smallIconResId
        // A value of 0 means no icon was set, so the app's own icon from applicationInfo is used.
        if (smallIcon == 0) {
            smallIcon = context.applicationInfo.icon
        }

        val builder = NotificationCompat.Builder(context, channelId)

        val pendingIntent = PendingIntent.getActivity(context, createUniqueId(),
                intent, PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(pendingIntent)
        builder.setTicker(contentInfo.title)
        builder.setSmallIcon(smallIcon)
        builder.setContentTitle(contentInfo.title)
        builder.setContentText(contentInfo.message)
        builder.setWhen(System.currentTimeMillis())
        builder.setPriority(4)   // heads-up
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE or
                NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)
        builder.setAutoCancel(true)

        if (notificationGroupKey.isNotEmpty()) {
            builder.setGroup(notificationGroupKey)
        }

        // The image URL is decoded and templated before download. The download is blocking network
        // I/O, which the remote push path runs inside a background task.
        val url = replaceUrlTemplate(contentInfo.imageUrl)
        val rect = contentInfo.thumbnailRect
        val (bigPictureImage, largeIconImage) = downloadImage(url, rect)

        if (bigPictureImage != null) {
            // Constructing BigPictureStyle with the builder attaches it, so build() produces the
            // expanded picture layout. Its title and summary repeat the content's title and
            // message.
            val style = NotificationCompat.BigPictureStyle(builder)
            style.bigPicture(bigPictureImage)
            style.setBigContentTitle(contentInfo.title)
            style.setSummaryText(contentInfo.message)
        }

        if (largeIconImage != null) {
            builder.setLargeIcon(largeIconImage)
        }

        val notification = builder.build()

        notificationManager.notify(notificationId, notification)

        LogUtil.d(TAG, "registerContentNotification() end")
    }

    /**
     * Notification登録（任意タイミング・iBeacon）.<br></br>
     * 引数のコンテンツ情報をもとに、通知を登録します.<br></br>
     *
     * @param beaconId    Beacon Identifier
     * @param contentInfo Content Information
     */
    private fun registerLocalContentNotification(beaconId: Long,
                                                 contentInfo: ContentInfo) {
        // Same steps as registerContentNotification, but it posts text only: there is no image
        // download and so no network I/O on the calling thread.
        LogUtil.d(TAG, "registerLocalContentNotification() start")
        val lunchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)

        if (lunchIntent == null) {
            Log.d(TAG, "lunchIntent is null.")
            LogUtil.d(TAG, "registerContentNotification() end")
            return
        }

        val className = lunchIntent.component?.className

        if (className == null) {
            Log.d(TAG, "className is null.")
            LogUtil.d(TAG, "registerContentNotification() end")
            return
        }

        val intent = Intent()
        intent.setClassName(context.packageName, className)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(NotificationIntentKey.BEACON_ID.key, beaconId)
        intent.putExtra(NotificationIntentKey.CONTENT.key, contentInfo)
        intent.putExtra(NotificationIntentKey.NOTIFICATION_CREATOR.key, NotificationCreatorInfo.fromContext(context))

        val notification_id = createUniqueId()
        var smallIcon = smallIconResId
        if (smallIcon == 0) {
            smallIcon = context.applicationInfo.icon
        }

        val builder = NotificationCompat.Builder(context, channelId)

        val pendingIntent = PendingIntent.getActivity(context, createUniqueId(),
                intent, PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(pendingIntent)
        builder.setTicker(contentInfo.title)
        builder.setSmallIcon(smallIcon)
        builder.setContentTitle(contentInfo.title)
        builder.setContentText(contentInfo.message)
        builder.setWhen(System.currentTimeMillis())
        builder.setPriority(4)   // heads-up
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE or
                NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)
        builder.setAutoCancel(true)

        if (notificationGroupKey.isNotEmpty()) {
            builder.setGroup(notificationGroupKey)
        }

        val notification = builder.build()

        notificationManager.notify(notification_id, notification)

        LogUtil.d(TAG, "registerLocalContentNotification() end")
    }

    /**
     *  delete old notification channel
     */
    private fun removeOldChannel() {
        LogUtil.d(TAG, "removeOldChannel() start")

        // Deleted only when present, so later constructions find nothing left to remove.
        if (notificationManager.getNotificationChannel(CHANNEL_ID_FG_SERVICE_OLD) != null) {
            LogUtil.d(TAG, "removeOldChannel(): delete channel")
            notificationManager.deleteNotificationChannel(CHANNEL_ID_FG_SERVICE_OLD)
        }

        LogUtil.d(TAG, "removeOldChannel() end")
    }

    private fun replaceUrlTemplate(url: String): String {
        // Percent-decodes the URL as UTF-8, then replaces every case-sensitive occurrence of
        // URL_TEMPLATE_USERDEVICEID with the stored user id. If decoding or the settings lookup
        // throws, the undecoded input is returned.
        var replacedUrl = url

        try {
            // note: decode url
            replacedUrl = URLDecoder.decode(replacedUrl, "UTF-8")
            Log.d(TAG, "decodedUrl:$replacedUrl")

            val settings = BbSettingsDao.getInstance().getBbSettings()

            replacedUrl = replacedUrl.replace(
                URL_TEMPLATE_USERDEVICEID, settings.userId.toString(), false)
        } catch (e: Throwable) {
            e.printStackTrace()
            replacedUrl = url
        }

        return replacedUrl
    }

    /**
     * 通知Channelの設定.<br></br>
     * 項目：channel_id, channel_name, importance<br></br>
     */
    internal fun createNotificationChannel(channelName: String? = null) {
        LogUtil.d(TAG, "createNotificationChannel() start")

        var channel_name = channelName

        if (channel_name == null) {
            channel_name = DEFAULT_CHANNEL_NAME
        }

        // The channel is always created under CHANNEL_ID_NOTIFICATION with high importance and
        // then made current. This replaces any id chosen earlier through setNotificationChannel.
        val channel_importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(
                CHANNEL_ID_NOTIFICATION, channel_name, channel_importance)

        notificationManager.createNotificationChannel(channel)
        this.channelId = CHANNEL_ID_NOTIFICATION

        LogUtil.d(TAG, "createNotificationChannel() end")
    }

    /**
     * 表示可能なコンテンツ情報(条件付き)から
     * ポップアップ間隔をチェックして
     * コンテンツ情報の一覧を取得
     *
     * @return コンテンツ情報の一覧
     */
    internal fun extractConditionalContentInfosToNotify(geofenceInfo: LocalGeofenceInfo, event: BeaconEvent): List<ContentInfo> {
        val result = ArrayList<ContentInfo>()
        // All groups of the geofence are scanned; the caller receives a new list.
        result.addAll(extractConditionalContentInfosToNotify(geofenceInfo.groups, event))

        return result
    }

    /**
     * ターゲットビーコン領域に紐づく条件付きコンテンツを取得<br></br>
     *
     * @return list of ContentInfo data object
     */
    internal fun extractConditionalContentInfosToNotify(targetBeaconInfo: LocalTargetBeaconInfo, event: BeaconEvent): List<ContentInfo> {
        val result = ArrayList<ContentInfo>()
        // A non-zero contentPopupNg suppresses every content of this beacon, so an empty list is
        // returned.
        if (targetBeaconInfo.contentPopupNg != 0) {
            LogUtil.d(TAG, "targetBeaconInfo.contentPopupNg")
            // コンテントポップアップNG
            return result
        }

        // コンテントポップアップOK
        result.addAll(extractConditionalContentInfosToNotify(targetBeaconInfo.groups, event))

        return result
    }

    /**
     * 全体ジオフェンスグループに紐づく条件付きコンテンツ情報の一覧を取得
     *
     * @return ContentInfoにセットされたコンテンツ情報の一覧
     */
    internal fun extractConditionalContentInfosToNotifyOnWholeGeofenceGroup(): List<ContentInfo> {
        val result = ArrayList<ContentInfo>()

        // Without a whole geofence group the result is empty. Otherwise its contents are checked
        // as an ENTER event, with no event passed in by the caller.
        val whole_geofence_group = GeoDao.getInstance().getWholeGeofenceGroup() ?: return result

        // ENTERでチェック
        result.addAll(extractConditionalContentInfosToNotify(listOf(whole_geofence_group),
                BeaconEvent.ENTER))

        return result
    }

    /**
     * 表示可能なコンテンツ情報(無条件)から
     * ポップアップ間隔をチェックして
     * コンテンツ情報の一覧を取得
     *
     * @return コンテンツ情報の一覧
     */
    internal fun extractContentInfosToNotify(geofenceInfo: LocalGeofenceInfo, event: BeaconEvent): List<ContentInfo> {
        val result = ArrayList<ContentInfo>()
        result.addAll(extractContentInfosToNotify(geofenceInfo.groups, event))

        return result
    }

    /**
     * ターゲットビーコン領域にひもづくコンテントを取得
     *
     * @return ContentInfoにセットされたコンテントリスト
     */
    internal fun extractContentInfosToNotify(targetBeaconInfo: LocalTargetBeaconInfo, event: BeaconEvent): List<ContentInfo> {
        val result = ArrayList<ContentInfo>()
        // Same suppression rule as the conditional variant.
        if (targetBeaconInfo.contentPopupNg != 0) {
            // コンテントポップアップNG
            LogUtil.d(TAG, "targetBeaconInfo.contentPopupNg")
            return result
        }

        // コンテントポップアップOKの場合
        result.addAll(extractContentInfosToNotify(targetBeaconInfo.groups, event))

        return result
    }

    /**
     * Content validation check.
     *
     * @param content content
     * @param isHoliday check to holiday
     * @return true:valid false:invalid
     */
    internal fun isValidContent(content: LocalContents, isHoliday: Boolean): Boolean {
        // 配信期間判定
        if (!isMatchPubFromTo(content.contentPubFrom, content.contentPubTo)) {
            // The publication window is checked first; outside it, send settings are not
            // consulted.
            return false
        }

        if (content.sendSettings.isEmpty()) {
            LogUtil.d(TAG, "checkContentSendSetting: no sendSettings")
            // Without send settings, nothing restricts the content beyond its publication window.
            return true
        }

        LogUtil.d(TAG, "checkContentSendSetting count:" + content.sendSettings.size)
        // JST取得
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
        // Weekday, date and minute of day are taken in Asia/Tokyo whatever the device zone is.
        val dow = cal.get(Calendar.DAY_OF_WEEK)
        val to_date = String.format("%04d%02d%02d", cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH))
        val to_date_hyphen = String.format("%04d-%02d-%02d",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH))
        // Minute of day. Example: 13:45 gives 13*60+45 = 825.
        val now_min = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)

        LogUtil.d(TAG, "dow:" + dow + " now_date:" + to_date +
                " now_date_hyphen:" + to_date_hyphen +
                " now_min:" + now_min)

        var send_end_time: Int
        var send_start_time: Int

        for (send_setting in content.sendSettings) {
            LogUtil.d(TAG, "popupDay: [" + send_setting.popupDay + "]")
            LogUtil.d(TAG, "popupStartTime: [" + send_setting.popupStartTime + "]")
            LogUtil.d(TAG, "popupEndTime: [" + send_setting.popupEndTime + "]")
            LogUtil.d(TAG, "isNopopNatlholiday: [" + send_setting.isNopopNatlholiday + "]")
            LogUtil.d(TAG, "nopopDate: [" + send_setting.nopopDate + "]")
            // 配信設定曜日判定
            if (!isMatchPopupDay(dow, send_setting.popupDay)) {
                LogUtil.d(TAG, "isMatchPopupDay -> false")
                continue
            }

            // (HHMM => 分)
            // 配信設定配信開始終了時間判定
            send_start_time = LibraryUtil.hhmm2minutes(send_setting.popupStartTime)
            send_end_time = LibraryUtil.hhmm2minutes(send_setting.popupEndTime)
            // Inclusive at both ends. If the start and end times convert to 540 and 1080, then 825
            // passes. A start later than the end matches no minute.
            if (!(now_min >= send_start_time && now_min <= send_end_time)) {
                LogUtil.d(TAG, "starttime/endtime -> false")
                continue
            }

            // 配信設定祝日対応判定
            if (send_setting.isNopopNatlholiday == 1 && isHoliday) {
                LogUtil.d(TAG, "isHoliday -> true")
                continue
            }

            // 配信除外日判定
            if (isMatchNopopDate(to_date_hyphen, send_setting.nopopDate)) {
                LogUtil.d(TAG, "isMatchNopopDate -> true")
                continue
            }

            // 条件を満たす設定があれば配信OK
            return true
        }

        // Settings are alternatives: any one fully matching setting allows the content, and false
        // results only when every setting fails some check.
        return false
    }

    /**
     * Notification登録（任意タイミング）.<br></br>
     * 引数のコンテンツ情報をもとに、通知を登録します.<br></br>
     *
     * @param beaconId    ビーコンID
     * @param info Content Information
     */
    internal fun registerBeaconContentNotification(beaconId: Long,
                                                   info: ContentInfo) {
        // Posts without an image, writes a PUSH log, and then stamps the popup time. That stamp is
        // what makes interval codes 0 and 1 suppress repeats on the next extraction.
        LogUtil.d(TAG, "registerBeaconContentNotification() start")
        //iBeaconコンテント通知
        registerLocalContentNotification(beaconId, info)

        // ログの登録
        registerContentLog(ContentLogCategory.PUSH,
                info.id, beaconId, info.groupId, info.userGroupId)

        // ポップアップログの登録
        savePopupLog(info.id)

        LogUtil.d(TAG, "registerBeaconContentNotification() end")
    }

    /**
     * Notification登録（遠隔プッシュ受信）.<br></br>
     * 引数のプッシュ通知情報をもとに、通知を登録します.<br></br>
     *
     * @param jsonString push payload JSONString
     */
    internal fun registerRemotePushContentNotification(jsonString: String) {
        // Unparsable payloads are dropped. Posting runs in an AsyncTask because
        // registerContentNotification may download an image. Beacon id 0 is passed, and no content
        // log or popup stamp is written on this path.
        val contentInfo = ContentInfo.fromRemoteJson(jsonString)

        if (contentInfo == null) {
            LogUtil.d(TAG, "parse faild. jsonString=$jsonString")
            return
        }

        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void): Void? {
                registerContentNotification(0, contentInfo)

                return null
            }
        }.execute()
    }

    /**
     * popup時間の記録.<br></br>
     *
     * @param contentId Content Identifier
     */
    internal fun savePopupLog(contentId: Long) {
        val editor = pref.edit()
        val key = String.format(POPUP_LOG_FORMAT, contentId)
        // Stores the current Unix timestamp, truncated to Int, under popup_<contentId>, the key
        // that checkPopupInterval reads. apply() writes asynchronously.
        editor.putInt(key, LibraryUtil.getUnixTimestamp().toInt())
        editor.apply()
    }

    /**
     * 通知Channelの設定.<br></br>
     *
     * @param channel A channel has a unique ID, a user-visible name, and an importance level
     */
    internal fun setNotificationChannel(channel: NotificationChannel) {
        LogUtil.d(TAG, "setNotificationChannel() start")
        // Only the id is recorded; this method does not create the passed channel with the
        // NotificationManager.
        channelId = channel.id

        // Switching to any other id deletes the default channel if it exists; passing the default
        // id keeps it.
        if (channelId != CHANNEL_ID_NOTIFICATION &&
            notificationManager.getNotificationChannel(CHANNEL_ID_NOTIFICATION) != null) {
            LogUtil.d(TAG, "setNotificationChannel(): remove defualt channel")
            notificationManager.deleteNotificationChannel(CHANNEL_ID_NOTIFICATION)
        }

        LogUtil.d(TAG, "setNotificationChannel() end")
    }

    /**
     * 通知選択時のコンテンツ表示.<br></br>
     *
     * @param extras intent extras
     */
    internal fun showLocalContent(extras: Bundle) {
        LogUtil.d(TAG, "showLocalContent() start")

        // check creator
        var creatorInfo = extras.getParcelable<Parcelable>(
            NotificationIntentKey.NOTIFICATION_CREATOR.key) as? NotificationCreatorInfo

        // Extras without a creator record, or with one naming another package, are ignored, so
        // only taps on notifications built by this app's register methods are handled.
        if (creatorInfo == null) {
            LogUtil.d(TAG, "creatorInfo is null")
            return
        }

        // packageName チェック
        if (creatorInfo.packageName != context.packageName) {
            LogUtil.d(TAG, "notification creator is different application." +
                    " cratorInfo.packageName=" + creatorInfo.packageName +
                    " context.packageName=" + context.packageName)
            return
        }

        // A missing beacon id reads as 0, which is also what remote push notifications carry.
        val beaconId = extras.getLong(NotificationIntentKey.BEACON_ID.key)

        val contentInfo = extras.getParcelable<Parcelable>(
            NotificationIntentKey.CONTENT.key) as? ContentInfo

        if (contentInfo == null) {
            LogUtil.d(TAG, "content is null")
            return
        } else {
            // 該当の通知アイテムを選択された（通知領域をタッチ）場合

            if (contentInfo.url.isNotEmpty()) {
                // Destination priority: a non-empty url opens in the browser, else a non-empty
                // richUrl opens in BbRichPushActivity, else the title and message show in
                // BbPopupActivity. Both URLs go through replaceUrlTemplate first, and a VIEW log
                // is written whichever view opens.
                launchBrowser(replaceUrlTemplate(contentInfo.url))
            } else if (contentInfo.richUrl.isNotEmpty()) {
                launchWebView(replaceUrlTemplate(contentInfo.richUrl))
            } else {
                // ポップアップ表示
                launchPopup(contentInfo.title, contentInfo.message)
            }

            // ログの登録
            registerContentLog(ContentLogCategory.VIEW,
                contentInfo.id, beaconId, contentInfo.groupId, contentInfo.userGroupId)
        }

        LogUtil.d(TAG, "showLocalContent() end")
    }

}
