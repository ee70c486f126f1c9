/*
 * Acts as the process-wide entry point of a beacon, geofence and location monitoring SDK. The host
 * app calls initialize with an API key, confirms the terms, then calls startMonitoring, and it
 * forwards push tokens, remote message data and notification extras here. Almost all network tasks
 * go to WorkManager, and each request is watched on the main thread through observeUntilFinished,
 * whose callbacks queue follow-up work and report results through delegate and
 * sendNotificationToApp. Settings and status live in SQLite-backed DAO singletons, while this
 * object keeps in-memory flags (isApiKeyAuthorized, isPendingStartMonitoring, isEnableScan) and
 * the ids of periodic work it reschedules. A startMonitoring call made before authorization or
 * terms agreement stays pending and is resumed when either result is reported.
 */
package jp.valnerio.manager

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.google.android.gms.appset.AppSet
import com.safedk.android.utils.Logger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

import jp.valnerio.Define
import jp.valnerio.activity.BbTermsActivity
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.GeoDao
import jp.valnerio.dao.LogDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.enumurate.Authorized
import jp.valnerio.enumurate.ContentLogCategory
import jp.valnerio.enumurate.LocationPermission
import jp.valnerio.enumurate.NotificationIntentKey
import jp.valnerio.enumurate.ResultStatusCode
import jp.valnerio.enumurate.SendCategory
import jp.valnerio.logic.preference.StringPreference
import jp.valnerio.manager.beacon.BbBeaconManager
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.manager.geofence.BbGeofenceManager
import jp.valnerio.manager.location.BbLocationManager
import jp.valnerio.manager.notification.BbNotificationManager
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LocalLogUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.utils.PermissionUtil
import jp.valnerio.utils.PrefUtil
import jp.valnerio.utils.RealmUtil
import jp.valnerio.worker.api.apikey.ApiKeyOutputKeys
import jp.valnerio.worker.api.apikey.ApiKeyWorker
import jp.valnerio.worker.api.beacon.BeaconInputKeys
import jp.valnerio.worker.api.beacon.BeaconWorker
import jp.valnerio.worker.api.content.NotifiedContentInfo
import jp.valnerio.worker.api.content.NotifiedContentInputKeys
import jp.valnerio.worker.api.content.NotifiedContentWorker
import jp.valnerio.worker.api.content.ResponseBody
import jp.valnerio.worker.api.contentsendlimit.ContentSendLimitWorker
import jp.valnerio.worker.api.devicetoken.DeviceTokenInputKeys
import jp.valnerio.worker.api.devicetoken.DeviceTokenOutputKeys
import jp.valnerio.worker.api.devicetoken.DeviceTokenWorker
import jp.valnerio.worker.api.downloadgroups.DownloadGroupsOutputKeys
import jp.valnerio.worker.api.downloadgroups.DownloadGroupsWorker
import jp.valnerio.worker.api.log.SendLogWorker
import jp.valnerio.worker.api.periodic.PeriodicWorker
import jp.valnerio.worker.api.userstatus.UserStatusOutputKeys
import jp.valnerio.worker.api.userstatus.UserStatusWorker

import org.json.JSONObject

/**
 * Singleton reached through getInstance; the private constructor keeps callers from building a
 * second copy with its own flags and work ids.
 */
class BbManager private constructor(private val context: Context) {
    /**
     * Guards sendDebugNotification; while this is false, debug messages never reach the delegate.
     */
    private val ENABLE_DEBUGNOTIFICATION = false

    // <editor-fold defaultstate="collapsed" desc="onvariable">
    companion object {
        private val TAG = BbManager::class.java.simpleName
        /**
         * Set once by getInstance and checked with isInitialized, because a lateinit field has no
         * null state to test.
         */
        private lateinit var instance: BbManager

        /**
         * Uses double-checked locking: the unsynchronized check keeps later calls cheap, and the
         * second check inside the lock stops two threads that both saw an unset field from each
         * building an instance. The context from the first call is kept for the life of the
         * process, and contexts passed later are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): BbManager {
            if (!this::instance.isInitialized) {
                synchronized(this) {
                    if (!this::instance.isInitialized) {
                        instance = BbManager(context)
                    }
                }
            }
            return instance
        }

        /**
         * Starts the given intent from the supplied context after writing one log line; a null
         * intent is skipped without error.
         */
        @JvmStatic
        fun startActivityWithLog(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * Forwarded unchanged to the beacon manager's startScan and restartScanIfNeeds; nothing else
     * in this class reads it.
     */
    @JvmField
    var useForegroundServiceForAndroid8Later = false


    /**
     * The app's default shared preferences; the notifiedContentResponse delegate below is their
     * only user here.
     */
    private val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Stored under KEY_NOTIFIED_RESPONSE_BODY with an empty default. getNotifiedContents parses
     * this value after its worker succeeds, instead of reading the work output.
     */
    private var notifiedContentResponse: String by StringPreference(
        pref,
        Define.KEY_NOTIFIED_RESPONSE_BODY, ""
    )
    /**
     * Key passed to initialize, kept in memory as a fallback for confirmTermsOfUse when the stored
     * settings hold an empty key.
     */
    private var argApiKey: String = ""

    /**
     * Copied from the stored settings in initialize. getUserDeviceId reads the settings again
     * rather than this field.
     */
    internal var userDeviceId: Long? = null

    /**
     * Receives every result code sent through sendNotificationToApp, including worker outcomes,
     * which arrive on the main thread.
     */
    @JvmField
    var delegate: IBbManager? = null
    @JvmField
    var conditionalContentDelegate: IBbManagerConditionalContent? = null

    private var bbLocationManager: BbLocationManager? = null
    private var bbBeaconManager: BbBeaconManager? = null
    private var bbGeofenceManager: BbGeofenceManager? = null

    /**
     * True only between a startMonitoring call that reaches the scanners and the next
     * stopMonitoring; isMonitoring returns it.
     */
    internal var isEnableScan: Boolean = false
    /**
     * Reset to false by initialize and set to true only when ApiKeyWorker succeeds. It is not
     * persisted, so each new process starts unauthorized.
     */
    internal var isApiKeyAuthorized = false

    /**
     * Remembers that the app asked for monitoring that could not start yet. sendNotificationToApp
     * and infrequentlyExecutedTask retry startMonitoring while it is set.
     */
    private var isPendingStartMonitoring = false
    /**
     * Interval in seconds of the scheduled BeaconWorker. It is compared with the freshly computed
     * value to decide whether rescheduling is needed.
     */
    private var beaconListUpdateIntervalSeconds = Define.ATBMS_UPDATE_INTERVAL_DEFAULT
    /**
     * Id of the current periodic BeaconWorker, cancelled before a replacement is enqueued; null
     * means this instance has not scheduled one yet.
     */
    private var monitoringBeaconsWorkUUID: UUID? = null
    /**
     * Id and interval of the periodic UserStatusWorker, kept so a reschedule can cancel it and a
     * finished run can detect a config change.
     */
    private var getStatusWorkUUID: UUID? = null
    private var getStatusIntervalSeconds: Int = 0
    /**
     * Id of the periodic SendLogWorker and the send-log interval last read from config; the
     * interval is compared after each user-status run.
     */
    private var sendLogWorkUUID: UUID? = null
    private var sendLogIntervalSeconds: Long = 0

    /**
     * Token from registerFcmToken that has not been sent successfully yet. It is cleared when
     * DeviceTokenWorker succeeds and resent from infrequentlyExecutedTask while monitoring.
     */
    private var unsentDeviceToken = ""
    /**
     * Wall-clock milliseconds of the last unforced infrequentlyExecutedTask pass, used for its
     * throttle; the initial 0 lets the first call through.
     */
    private var lastInfrequentlyExecutedTaskTime: Long = 0

    @JvmField
    var isAutoNotifyBeaconContent = false
    /**
     * isForeground and the foregroundNotification fields below are passed as a group to the beacon
     * manager when scanning starts or restarts, so set them before startMonitoring for them to
     * apply.
     */
    @JvmField
    var isForeground: Boolean = false
    @JvmField
    var foregroundNotificationMessage: String? = null
    @JvmField
    var foregroundNotificationTitle: String? = null
    @JvmField
    var foregroundNotificationResId: Int? = null
    @JvmField
    var foregroundNotificationGroupKey: String? = null
    /**
     * Holds the notification given to setNotification.
     */
    var fgNotification: Notification? = null
    // </editor-fold>

    init {
        // SQLiteを初期化する
        SQLiteManager.init(context)

        // SQLite ログ出力
        LocalLogUtil.initialize(context)
        // Runs after both initializers above. The local log is the SQLite output named in the
        // comment above, so this write depends on that order.
        LocalLogUtil.write(
            context,
            "BbManager.init model:${LibraryUtil.getModelName()} os:${Build.VERSION.RELEASE}"
        )
    }

    // <editor-fold defaultstate="collapsed" desc="public method">
    fun confirmTermsOfUse(
        isIgnoreIfAgreed: Boolean,
        isShowNotAgreeBtn: Boolean,
        isNeedScrollToAgreeBtn: Boolean,
        scrollMessage: String? = null

    ) {
        // Either reports an existing agreement or opens the terms screen. With isIgnoreIfAgreed
        // true and a stored agreement time above 0, it sends BB_TERMS_AGREED at once, which also
        // resumes a pending startMonitoring. Otherwise BbTermsActivity is launched, and no result
        // is sent from here.
        LogUtil.d(TAG, "confirmTermsOfUse() start")
        val settings = BbSettingsDao.getInstance().getBbSettings()
        if (isIgnoreIfAgreed && settings.agreementTimeStamp > 0) {
            LogUtil.d(TAG, "confirmTermsOfUse() already agreed.")
            sendNotificationToApp(ResultStatusCode.BB_TERMS_AGREED, "")
            LogUtil.d(TAG, "confirmTermsOfUse() end")
            return
        }
        val intent = Intent(context, BbTermsActivity::class.java)
        // The stored key wins; argApiKey is used only when the stored key is null or empty, for
        // example before initialize has saved one.
        intent.putExtra(
            "key.bb.apiKey",
            if (settings.apiKey.isNullOrEmpty()) argApiKey else settings.apiKey
        )
        intent.putExtra("key.bb.ScrollMessage", scrollMessage)
        intent.putExtra("key.bb.NeedScrollToAgree", isNeedScrollToAgreeBtn)
        // The AgreeBtnEnable extra carries the isShowNotAgreeBtn argument.
        intent.putExtra("key.bb.AgreeBtnEnable", isShowNotAgreeBtn)
        // Needed because context may not be an Activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivityWithLog(context, intent)
        LogUtil.d(TAG, "confirmTermsOfUse() end")
    }

    /**
     * 通知済みコンテンツを取得する
     */
    fun getNotifiedContents(
        sendCategory: SendCategory,
        page: Int,
        pageSize: Int?,
        from: Date?,
        to: Date?,
        success: (res: List<jp.valnerio.entities.coordination.NotifiedContentInfo>, hasNext: Boolean) -> Unit,
        failure: (message: String) -> Unit
    ) {
        // Validates input synchronously, then runs NotifiedContentWorker, and the success or
        // failure callback is called later on the main thread. An empty stored key, a page below 1
        // or a pageSize outside 1..100 calls failure immediately. For example, page 2 with a null
        // pageSize requests 25 items of page 2.
        LogUtil.d(TAG, "getNotifiedContents() start")
        val settings = BbSettingsDao.getInstance().getBbSettings()
        // Checks the persisted key, not isApiKeyAuthorized, so a stored key that has not been
        // authorized yet in this process passes.
        if (settings.apiKey.isEmpty()) {
            failure.invoke("Api key is not authorized.")
            return
        }
        if (page < 1) {
            failure.invoke("Invaild page number. 'page' must be greater than or equal to 1.")
            return
        }
        if (pageSize != null && pageSize !in 1..100) {
            failure.invoke("Invaild pageSize. 'page_size' must be between 1 and 100.")
            return
        }

        // Dates are formatted in UTC, matching the literal 'Z'.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.JAPANESE).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        val workManager = WorkManager.getInstance(context)
        // Null from or to dates are sent as empty strings. A Date of 09:00 in a UTC+9 zone is sent
        // as 00:00 followed by the literal Z.
        val request = OneTimeWorkRequest.Builder(NotifiedContentWorker::class.java)
            .addTag(Define.WORKER_TAG)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(workDataOf(
                NotifiedContentInputKeys.SEND_CATEGORY.key to sendCategory.category,
                NotifiedContentInputKeys.PAGE.key to page,
                NotifiedContentInputKeys.PAGE_SIZE.key to (pageSize ?: 25),
                NotifiedContentInputKeys.FROM.key to (from?.let { dateFormat.format(it) } ?: ""),
                NotifiedContentInputKeys.TO.key to (to?.let { dateFormat.format(it) } ?: "")
            ))
            .build()
        // REPLACE cancels an unfinished earlier request under this name, so only the latest
        // query's worker runs.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "jp.valnerio.worker.api.content.NotifiedContentWorker",
                ExistingWorkPolicy.REPLACE,
                request
            )
        // LiveData observers must be added on the main thread, so registration is posted to the
        // main looper. The observer is removed once the work has finished.
        Handler(Looper.getMainLooper()).post {
            // Only terminal states act; ENQUEUED and RUNNING updates are just logged. Each call
            // registers its own observer for its own request id.
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "getNotifiedContents() NotifiedContentWorker state -> ${workInfo.state}"
                    )
                    when {
                        workInfo.state == WorkInfo.State.SUCCEEDED -> {
                            // The body comes from the shared preference, not from
                            // workInfo.outputData. hasNext falls back to false when the parsed
                            // body or its data is missing.
                            val json = JSONObject(notifiedContentResponse)
                            val content = ResponseBody.fromJson(json)
                            success(convertNotifiedContentInfo(content?.data?.contents), content?.data?.hasNext ?: false)
                        }
                       workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "getNotifiedContents() Reason -> ${workInfo.outputData.getString(
                                    UserStatusOutputKeys.FAILURE_REASON.key)}"
                            )
                            // A missing failure reason is passed to the callback as an empty
                            // string.
                            failure.invoke(workInfo.outputData.getString(UserStatusOutputKeys.FAILURE_REASON.key) ?: "")
                        }
                    }
                }
        }
        LogUtil.d(TAG, "getNotifiedContents() end")
    }

    /**
     * Copies the worker's response items into the public entity type field by field and keeps
     * their order; a null list gives an empty list.
     */
    private fun convertNotifiedContentInfo(res: List<NotifiedContentInfo>?): List<jp.valnerio.entities.coordination.NotifiedContentInfo> {
        val contentDataList =
            arrayListOf<jp.valnerio.entities.coordination.NotifiedContentInfo>()
        res?.forEach {
            contentDataList.add(
                jp.valnerio.entities.coordination.NotifiedContentInfo(
                    it.id,
                    it.contentUrl,
                    it.contentRichUrl,
                    it.contentImageUrl,
                    it.title,
                    it.contentMsg,
                    it.contentThumbnailRect,
                    it.contentSendCategory,
                    it.contentSendDatetime
                )
            )
        }
        return contentDataList
    }

    /**
     * コンテンツを通知するためのチャンネル作成
     */
    fun createNotificationChannel(channelName: String? = null) {
        LogUtil.d(TAG, "createNotificationChannel() start")
        // Delegates to the notification manager, passing a null channelName through as is.
        BbNotificationManager.getInstance(context).createNotificationChannel(channelName)
        LogUtil.d(TAG, "createNotificationChannel() end")
    }

    /**
     * Returns the stored beacon list JSON only when the SDK config's debug mode equals 1; any
     * other value gives an empty string.
     */
    fun getMonitoringBeaconsJson(): String {
        return if (SdkConfigDao.getInstance().getSdkConfig().enableDebugMode == 1) {
            SdkConfigDao.getInstance().getSdkConfig().beaconListJson
        } else {
            ""
        }
    }

    /**
     * Appends the stored key as a query parameter: key abc gives the terms base URL followed by
     * ?key=abc, and an empty key leaves a trailing ?key=.
     */
    fun getTermsOfUseUrl(): String {
        LogUtil.d(TAG, "getTermsOfUseURL() start")
        val settings = BbSettingsDao.getInstance().getBbSettings()
        LogUtil.d(TAG, "getTermsOfUseURL() end")
        return "${Define.ATBMS_SERVER_REQUEST_TERMSOFUSE}?key=${settings.apiKey}"
    }

    /**
     * プライバシーポリシーに同意しているかの確認
     * @return true 同意済み、false 未同意
     */
    fun isTermsAgreed(): Boolean {
        // Agreement is stored as a timestamp, so any value above 0 counts as agreed and 0 as not
        // agreed.
        LogUtil.d(TAG, "isTermsAgreed() start")
        val settings = BbSettingsDao.getInstance().getBbSettings()
        LogUtil.d(TAG, "isTermsAgreed() end")
        return (settings.agreementTimeStamp > 0)
    }

    /**
     * GoogleFCMトークンを登録
     */
    fun registerFcmToken(token: String?) {
        // Only a non-null token is queued; the debug log records whether a token arrived, not its
        // value.
        LogUtil.d(TAG, "registerFcmToken() start")
        LogUtil.d(TAG, "registerFcmToken() new token received -> ${token != null}")

        if (token != null) {
            enqueueDeviceToken(token)
        }

        LogUtil.d(TAG, "registerFcmToken() end")
    }

    /**
     * True when the push payload carries the SDK's own data key, whatever that value contains.
     */
    fun isBBRemoteMessageData(data: Map<String, String>): Boolean {
        return data["valnerio"] != null
    }

    fun onReceiveRemoteMessageData(data: Map<String, String>?) {
        LogUtil.d(TAG, "onReceiveRemoteMessageData() start")
        // The SDK's data arrives as a JSON string under one key; without that key nothing is done.
        val json = data?.get("valnerio")
        if (json == null) {
            LogUtil.d(TAG, "onReceiveRemoteMessageData() json is empty.")
            LogUtil.d(TAG, "onReceiveRemoteMessageData() end")
            return
        }

        // Stays empty when parsing fails or the field is absent, and an empty type falls through
        // to the no-op branch below.
        var notification_type = ""
        try {
            // 受け取ったデータがJson文字列になっているので、JSONObjectにパースする
            val obj = JSONObject(json)
            if (obj.has("notification_type")) notification_type = obj.getString("notification_type")
        } catch (e: Exception) {
            LogUtil.d(TAG, "JSONパースエラー json:$json e:$e")
        }

        // wakeup triggers the beacon manager's conditional-content check. content passes the raw
        // JSON string on to build a push notification. Any other type is ignored.
        when (notification_type) {
            "wakeup" -> {
                BbBeaconManager.getInstance(context).checkConditionalContentIfNeeds()
            }
            "content" -> {
                BbNotificationManager.getInstance(context)
                    .registerRemotePushContentNotification(json)
            }
            else -> {
            }
        }
        LogUtil.d(TAG, "onReceiveRemoteMessageData() end")
    }

    fun onReceiveNotificationIntentExtras(extras: Bundle?) {
        LogUtil.d(TAG, "onReceiveNotificationIntentExtras() start")

        if (extras == null) {
            LogUtil.d(TAG, "onReceiveNotificationIntentExtras() end")
            return
        }

        // Local content is shown only when both the beacon id key and the content key exist; a
        // bundle with just one of them is logged and dropped.
        val isIntegrity = extras.containsKey(NotificationIntentKey.BEACON_ID.key)
                && extras.containsKey(NotificationIntentKey.CONTENT.key)
        if (isIntegrity) {
            BbNotificationManager.getInstance(context).showLocalContent(extras)
            LogUtil.d(TAG, "onReceiveNotificationIntentExtras() end")
            return
        } else {
            LogUtil.d(TAG, "onReceiveNotificationIntentExtras(): Either key does not exist.")
            LogUtil.d(TAG, "onReceiveNotificationIntentExtras() end")
            return
        }
    }

    fun registerContentLog(
        contentId: Long,
        logCategory: ContentLogCategory,
        beaconId: Long,
        groupId: Long,
        userGroupId: Long
    ) {
        // Stores one content log row stamped with the current time in seconds and the last known
        // position from the user status. elapsedSeconds is the age of that position: now at
        // 1,700,000,060,000 ms and location_time at 1,700,000,000,000 ms give 60. PUSH logs are
        // also saved as popup logs by the notification manager.
        LogUtil.d(TAG, "registerContentLog() start")
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        // 最後に位置情報を取得してからの経過秒数
        val elapsedSeconds = (System.currentTimeMillis() - userStatus.location_time) / 1000L
        LogDao.getInstance().registerContentsLog(
            logCategory,
            contentId,
            beaconId,
            groupId,
            userGroupId,
            System.currentTimeMillis() / 1000,
            userStatus.last_lat,
            userStatus.last_lon,
            userStatus.last_alt,
            userStatus.last_accuracy,
            userStatus.last_verticalAccuracy,
            elapsedSeconds
        )
        if (logCategory == ContentLogCategory.PUSH) {
            BbNotificationManager.getInstance(context).savePopupLog(contentId)
        }
        LogUtil.d(TAG, "registerContentLog() end")
    }

    fun getUserDeviceId(): Long {
        // Reads the persisted settings on every call, so it returns the stored id even before
        // initialize fills userDeviceId.
        return BbSettingsDao.getInstance().getBbSettings().userId
    }

    fun setExtraInfo(extra1: String, extra2: String) {
        LogUtil.d(TAG, "setExtraInfo() start")
        val settings = BbSettingsDao.getInstance().getBbSettings()
        // Writes only when either value differs, so repeating the same pair does nothing. A change
        // marks changed_extra and queues a log upload. changed_extra is checked again after API
        // key authorization and in infrequentlyExecutedTask.
        if (settings.extra1 != extra1 || settings.extra2 != extra2) {
            BbSettingsDao.getInstance().setBbSettings(
                extra1 = extra1,
                extra2 = extra2
            )
            UserStatusDao.getInstance().setUserStatus(changedExtra = true)
            enqueueSendLogs()
        }
        LogUtil.d(TAG, "setExtraInfo() end")
    }

    fun initialize(apiKey: String) {
        // Resets the SDK for this process. It clears earlier tagged work, stores the key, marks
        // the user not authorized and starts API key authorization. On devices with Bluetooth LE
        // it also creates the managers and schedules the periodic workers.
        LogUtil.d(TAG, "initialize() start")
        Log.i(TAG, "ValneRio SDK version ${Define.ATBMS_VERSION}")
        Log.i(TAG, "isSupportOs: ${isSupportOs()}")
        // The AppSet id is fetched asynchronously and stored when it arrives.
        getAppSetID()
        // The observer calls onAppBecomeActive when the app comes to the foreground, which runs
        // infrequentlyExecutedTask.
        ProcessLifecycleOwner.get().lifecycle.addObserver(ProcessLifecycleObserver(context))

        // Every request in this class carries WORKER_TAG, so this cancels all work left from
        // earlier runs before fresh schedules are made.
        WorkManager.getInstance(context).cancelAllWorkByTag(Define.WORKER_TAG)

        // The migration runs only until the settings record it as done.
        if (!BbSettingsDao.getInstance().getBbSettings().realmDataMigrated) {
            RealmUtil.migrateRealmData(context, apiKey)
        }

        argApiKey = apiKey
        BbSettingsDao.getInstance().setBbSettings(apiKey = apiKey)
        UserStatusDao.getInstance().initializeUserStatus()
        GeoDao.getInstance().deleteNonDetectedBeacon()
        // Authorization is always redone on initialize, both in memory and in the stored user
        // status.
        isApiKeyAuthorized = false
        UserStatusDao.getInstance().setUserStatus(
            authorized = Authorized.NOT_AUTHORIZED,
            lastSdkVersion = Define.ATBMS_VERSION
        )
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        LogUtil.d(
            TAG,
            "apikey_authorized:${userStatus.apikey_authorized} isApiKeyAuthorized:${isApiKeyAuthorized}"
        )

        userDeviceId = BbSettingsDao.getInstance().getBbSettings().userId
        if (userDeviceId != null) Log.d(TAG, "userdevice_id: $userDeviceId")

        // Reports BB_ERROR_PERMISSION_DENIED to the delegate when location permission is missing;
        // initialization continues either way.
        sendPermissionStatus()

        // APIKey認証
        if (!isApiKeyAuthorized) {
            // isApiKeyAuthorized was just set to false, so this always queues authorization.
            // Passing isSupportOs means a successful result also refreshes the beacon list, but
            // only on supported devices.
            enqueueApiKeyWorker(isSupportOs())
        }

        // サポート対象の端末のみマネージャーとWorkerを準備する
        if (isSupportOs()) {
            // The managers are created only here, and startMonitoring refuses to run while any of
            // them is null.
            bbLocationManager = BbLocationManager.getInstance(context)
            bbGeofenceManager = BbGeofenceManager.getInstance(context)
            bbBeaconManager = BbBeaconManager.getInstance(context)
            // Worker
            enqueueScheduledUserStatus()
            // User status is scheduled first because it records sendLogIntervalSeconds, which its
            // run callback later compares against the config.
            enqueueScheduledSendLogs()
            enqueueScheduledMonitoringBeaconsIfNeeds()
            enqueuePeriodicWorker()
        }

        LogUtil.d(TAG, "initialize() end")
    }

    /**
     * 監視を有効化するメソッド
     */
    fun startMonitoring() {
        // Marks the request as pending, then returns early without error when the key is not
        // authorized yet, the device lacks BLE, the terms are neither agreed nor waived by config,
        // or initialize has not created the managers. The pending flag is cleared only after all
        // three scanners have started, so an early return leaves it set for later retries.
        LogUtil.d(TAG, "startMonitoring() start")
        isPendingStartMonitoring = true
        if (!isApiKeyAuthorized) {
            // APIkey認証前なら復帰時の認証に任せる
            LogUtil.d(TAG, "startMonitoring() Not Authrized.")
            LogUtil.d(TAG, "startMonitoring() end")
            return
        }
        if (!isSupportOs()) {
            // サポート対象外の端末なので開始しない
            LogUtil.d(TAG, "startMonitoring() Not Support OS.")
            LogUtil.d(TAG, "startMonitoring() end")
            return
        }

        val config = SdkConfigDao.getInstance().getSdkConfig()
        val userSettings = BbSettingsDao.getInstance().getBbSettings()
        // Terms are required unless the config sets isAgreementNotRequired; an agreement timestamp
        // of 0 means not agreed.
        if (userSettings.agreementTimeStamp == 0L && !config.isAgreementNotRequired) {
            LogUtil.d(TAG, "startMonitoring() Not agree to the terms.")
            LogUtil.d(TAG, "startMonitoring() end")
            return
        }
        // Check Manager
        if (bbLocationManager == null || bbGeofenceManager == null || bbBeaconManager == null) {
            Log.w(
                TAG,
                "startMonitoring() Not Initialized BbManager. Please execute BbManager.initialize()."
            )
            LogUtil.d(TAG, "startMonitoring() end")
            return
        }

        // スキャン有効フラグを立てる
        isEnableScan = true
        // location依頼

        bbLocationManager?.startRequestLocation()
        // geo-fence監視開始
        bbGeofenceManager?.startScan()
        // beacon監視開始
        bbBeaconManager?.startScan(
            isForeground,
            foregroundNotificationResId,
            foregroundNotificationTitle,
            foregroundNotificationMessage,
            foregroundNotificationGroupKey,
            useForegroundServiceForAndroid8Later
        )

        isPendingStartMonitoring = false
        LogUtil.d(TAG, "startMonitoring() end")
    }

    /**
     * 監視を無効化するメソッド
     */
    fun stopMonitoring() {
        // Clears both the scan flag and any pending start, so a later authorization or terms
        // result does not restart monitoring. Each manager is stopped only if initialize created
        // it.
        LogUtil.d(TAG, "stopMonitoring() start")
        isPendingStartMonitoring = false
        isEnableScan = false

        bbLocationManager?.stopRequestLocation()
        bbGeofenceManager?.stopScan()
        bbBeaconManager?.stopScan()

        LogUtil.d(TAG, "stopMonitoring() end")
    }

    fun updateBeaconList() {
        LogUtil.d(TAG, "updateBeaconList() start")
        // Forces a one-off beacon list refresh with detected id 0 and forceUpdate 1, unlike the
        // refresh after authorization, which passes 0 and 0.
        enqueueMonitoringBeacon(0, 1)
        LogUtil.d(TAG, "updateBeaconList() end")
    }

    fun isMonitoring(): Boolean {
        return isEnableScan
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="private method">
    private fun enqueueApiKeyWorker(isUpdateBeaconList: Boolean) {
        // Runs ApiKeyWorker once the network is connected. On success it marks the key authorized
        // and reports BB_APIKEY_AUTHORIZED. It then refreshes the beacon list if asked, uploads
        // logs if extra info changed, and schedules group downloads. On failure it reports
        // BB_ERROR_NETWORK when the reason equals MSG_NETWORK_ERROR, and BB_ERROR_WORKER with the
        // reason otherwise.
        LogUtil.d(TAG, "enqueueApiKeyWorker() start")
        val workManager = WorkManager.getInstance(context)
        val request = OneTimeWorkRequest.Builder(ApiKeyWorker::class.java)
            .addTag(Define.WORKER_TAG)
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            )
            .build()
        // KEEP leaves an unfinished earlier authorization in place, so repeated calls from
        // infrequentlyExecutedTask do not start parallel attempts.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "jp.valnerio.worker.api.apikey.ApiKeyWorker",
                ExistingWorkPolicy.KEEP,
                request
            )
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueueApiKeyWorker() ApiKeyWorker state -> ${workInfo.state}"
                    )
                    when {
                        workInfo.state == WorkInfo.State.SUCCEEDED -> {
                            isApiKeyAuthorized = true
                            // Reporting here also resumes a pending startMonitoring through
                            // sendNotificationToApp, before the follow-up work below is queued.
                            sendNotificationToApp(ResultStatusCode.BB_APIKEY_AUTHORIZED, "")
                            if (isUpdateBeaconList) {
                                enqueueMonitoringBeacon(0, 0)
                            }
                            if (UserStatusDao.getInstance().getUserStatus().changed_extra) {
                                enqueueSendLogs()
                            }
                            enqueueScheduledDownloadGroupsWorker()
                        }
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueueApiKeyWorker() Reason -> ${workInfo.outputData.getString(
                                    ApiKeyOutputKeys.FAILURE_REASON.key)}"
                            )
                            if (workInfo.outputData.getString(ApiKeyOutputKeys.FAILURE_REASON.key) == Define.MSG_NETWORK_ERROR) {
                                sendNotificationToApp(
                                    ResultStatusCode.BB_ERROR_NETWORK,
                                    ""
                                )
                            } else {
                                sendNotificationToApp(
                                    ResultStatusCode.BB_ERROR_WORKER,
                                    "${workInfo.outputData.getString(ApiKeyOutputKeys.FAILURE_REASON.key)}"
                                )
                            }
                        }
                    }
                }
        }
        LogUtil.d(TAG, "enqueueApiKeyWorker() end")
    }

    /**
     * Schedules DownloadGroupsWorker to repeat every BB_DOWNLOAD_GROUPS_WORKER_INTERVAL
     * milliseconds. REPLACE makes each successful authorization restart the schedule instead of
     * adding a second one. The observer only logs failures.
     */
    private fun enqueueScheduledDownloadGroupsWorker() {
        LogUtil.d(TAG, "enqueueScheduledDownloadGroupsWorker() start")
        val workManager = WorkManager.getInstance(context)
        val request = PeriodicWorkRequest.Builder(
            DownloadGroupsWorker::class.java,
            Define.BB_DOWNLOAD_GROUPS_WORKER_INTERVAL,
            TimeUnit.MILLISECONDS
        )
            .addTag(Define.WORKER_TAG)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                "jp.valnerio.worker.api.apikey.DownloadGroupsWorker",
                ExistingPeriodicWorkPolicy.REPLACE,
                request
            )
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueueScheduledDownloadGroupsWorker() DownloadGroupsWorker state -> ${workInfo.state}"
                    )
                    when {
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueueScheduledDownloadGroupsWorker() Reason -> ${workInfo.outputData.getString(
                                    DownloadGroupsOutputKeys.FAILURE_REASON.key)}"
                            )
                        }
                    }
                }
        }
        LogUtil.d(TAG, "enqueueScheduledDownloadGroupsWorker() end")
    }

    /**
     * Runs DownloadGroupsWorker once, under the same unique name as the periodic schedule and with
     * the REPLACE policy; failures are only logged.
     */
    private fun enqueueDownloadGroupsWorker() {
        LogUtil.d(TAG, "enqueueDownloadGroupsWorker() start")
        val workManager = WorkManager.getInstance(context)
        val request = OneTimeWorkRequest.Builder(DownloadGroupsWorker::class.java)
            .addTag(Define.WORKER_TAG)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "jp.valnerio.worker.api.apikey.DownloadGroupsWorker",
                ExistingWorkPolicy.REPLACE,
                request
            )
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueueDownloadGroupsWorker() DownloadGroupsWorker state -> ${workInfo.state}"
                    )
                    when {
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueueDownloadGroupsWorker() Reason -> ${workInfo.outputData.getString(
                                    DownloadGroupsOutputKeys.FAILURE_REASON.key)}"
                            )
                        }
                    }
                }
        }
        LogUtil.d(TAG, "enqueueDownloadGroupsWorker() end")
    }

    /**
     * Schedules PeriodicWorker every BB_PERIODIC_WORKER_INTERVAL milliseconds under one unique
     * name, replacing any earlier schedule; the observer only logs failures.
     */
    private fun enqueuePeriodicWorker() {
        LogUtil.d(TAG, "enqueuePeriodicWorker() start")
        val workManager = WorkManager.getInstance(context)
        val request = PeriodicWorkRequest.Builder(
            PeriodicWorker::class.java,
            Define.BB_PERIODIC_WORKER_INTERVAL,
            TimeUnit.MILLISECONDS
        )
            .addTag(Define.WORKER_TAG)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                "jp.valnerio.lib.PeriodicWorker",
                ExistingPeriodicWorkPolicy.REPLACE,
                request
            )
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueuePeriodicWorker() PeriodicWorker state -> ${workInfo.state}"
                    )
                    when {
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueuePeriodicWorker() Reason -> ${workInfo.outputData.getString(
                                    UserStatusOutputKeys.FAILURE_REASON.key)}"
                            )
                        }
                    }
                }
        }
        LogUtil.d(TAG, "enqueuePeriodicWorker() end")
    }

    private fun enqueueDeviceToken(token: String) {
        LogUtil.d(TAG, "enqueueRegisterFcmToken() start")

        // The token is remembered before queuing so it can be resent if this attempt does not
        // succeed.
        unsentDeviceToken = token

        val workManager = WorkManager.getInstance(context)
        // Waits 5 seconds and for a network connection before sending.
        val request = OneTimeWorkRequest.Builder(DeviceTokenWorker::class.java)
            .addTag(Define.WORKER_TAG)
            .setInitialDelay(5, TimeUnit.SECONDS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(workDataOf(
                DeviceTokenInputKeys.TOKEN.key to token
            ))
            .build()
        // KEEP keeps an unfinished earlier token request; in that case this request, with its
        // token, is not run.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "jp.valnerio.worker.api.apikey.DeviceTokenWorker",
                ExistingWorkPolicy.KEEP,
                request
            )
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueueDeviceToken() DeviceTokenWorker state -> ${workInfo.state}"
                    )
                    when {
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueueDeviceToken() Reason -> ${workInfo.outputData.getString(
                                    DeviceTokenOutputKeys.FAILURE_REASON.key)}"
                            )
                        }
                        workInfo.state == WorkInfo.State.SUCCEEDED -> {
                            // The pending token is cleared only once the request has succeeded.
                            unsentDeviceToken = ""
                        }
                    }
                }
        }
        LogUtil.d(TAG, "enqueueRegisterFcmToken() end")
    }

    /**
     * Calls block for every WorkInfo update of one request, null included, and detaches itself
     * once the state is finished (succeeded, failed or cancelled). observeForever must be called
     * on the main thread, which is why every caller posts to the main looper. Periodic work only
     * finishes when cancelled, so its observer stays attached until then.
     */
    internal fun observeUntilFinished(workManager: WorkManager, id: UUID, block: (WorkInfo?) -> Unit) {
        val liveData = workManager.getWorkInfoByIdLiveData(id)
        liveData.observeForever(object : Observer<WorkInfo?> {
            override fun onChanged(value: WorkInfo?) {
                block(value)
                if (value != null && value.state.isFinished) {
                    liveData.removeObserver(this)
                }
            }
        })
    }

    /**
     * Fetches the AppSet id asynchronously. Only the success listener writes it to the user
     * status, so a failed lookup stores nothing.
     */
    internal fun getAppSetID() {
        val client = AppSet.getClient(context)
        client.appSetIdInfo.addOnSuccessListener { info ->
            val scope = info.scope
            val id = info.id
            LogUtil.d(TAG, "AppSetID: $id  scope:$scope")
            UserStatusDao.getInstance().setUserStatus(appsetId = id)
        }
    }

    /**
     * Schedules the repeating BeaconWorker in seconds and reschedules only when the interval
     * changes. The interval is the config value in minutes times 60, so 30 gives 1800 s. A 0 there
     * falls back to the stored preference value, then to ATBMS_UPDATE_INTERVAL_DEFAULT.
     */
    private fun enqueueScheduledMonitoringBeaconsIfNeeds() {
        LogUtil.d(TAG, "enqueueScheduledMonitoringBeaconsIfNeeds() start")
        val workManager = WorkManager.getInstance(context)
        var intervalSecond =
            SdkConfigDao.getInstance().getSdkConfig().updateBeaconsInterval.toLong() * 60
        if (intervalSecond == 0L) {
            intervalSecond = PrefUtil.getInt(
                context,
                Define.PREF_FILE_BB_LOCATION,
                Define.PREF_KEY_UPDATE_INTERVAL,
                ).toLong()
        }
        if (intervalSecond == 0L) {
            intervalSecond = Define.ATBMS_UPDATE_INTERVAL_DEFAULT
        }
        // Skips when work is already scheduled with the same interval, which keeps the self-call
        // after each run from stacking duplicate schedules. Otherwise the old work is cancelled by
        // id, because it was enqueued without a unique name.
        if (monitoringBeaconsWorkUUID != null && beaconListUpdateIntervalSeconds == intervalSecond) {
            LogUtil.d(TAG, "実行間隔が変わらないのでskip")
            return
        } else {
            beaconListUpdateIntervalSeconds = intervalSecond
            monitoringBeaconsWorkUUID?.let {
                workManager.cancelWorkById(it)
            }
        }
        // WorkManager raises periodic intervals below its 15-minute minimum to that minimum.
        val request = PeriodicWorkRequest.Builder(
            BeaconWorker::class.java,
            beaconListUpdateIntervalSeconds,
            TimeUnit.SECONDS
        ).addTag(Define.WORKER_TAG)
            .setInputData(
                workDataOf(
                    BeaconInputKeys.DETECTED_BEACON_ID.key to 0,
                    BeaconInputKeys.FORCE_UPDATE.key to 1,
                )
            )
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            )
            .build()
        // A plain enqueue, not a unique one, so monitoringBeaconsWorkUUID is the only handle for
        // cancelling this work later.
        workManager.enqueue(request)
        Handler(Looper.getMainLooper()).post {
            // Periodic work returns to ENQUEUED after each run, successful or not, instead of
            // reaching SUCCEEDED, so a finished run is recognised by the change from RUNNING back to
            // ENQUEUED. A short run whose RUNNING state LiveData merges away is not seen.
            var lastState: WorkInfo.State? = null
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueueScheduledMonitoringBeaconsIfNeeds() UserStatusWorker state -> ${workInfo.state}"
                    )
                    val isRunFinished = lastState == WorkInfo.State.RUNNING && workInfo.state == WorkInfo.State.ENQUEUED
                    lastState = workInfo.state
                    when {
                        // After each run the geofences are rebuilt and send limits are checked.
                        // The schedule is then re-evaluated in case the config interval changed;
                        // with an unchanged interval that call returns at the skip.
                        isRunFinished -> {
                            bbGeofenceManager?.stopScan()
                            bbGeofenceManager?.startScan()
                            enqueueContentSendLimit()
                            // 自身を再実行
                            enqueueScheduledMonitoringBeaconsIfNeeds()
                        }
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueueScheduledMonitoringBeaconsIfNeeds() Reason -> ${workInfo.outputData.getString(
                                    UserStatusOutputKeys.FAILURE_REASON.key)}"
                            )
                        }
                    }
                }
        }
        // Set after the observer block is posted; the block runs later on the main thread and uses
        // request.id directly, not this field.
        monitoringBeaconsWorkUUID = request.id
        LogUtil.d(TAG, "enqueueScheduledMonitoringBeaconsIfNeeds() end")
    }

    /**
     * Runs ContentSendLimitWorker once, and KEEP drops calls made while one is unfinished. On
     * success the beacon manager handles content that is waiting for delivery. When both beacon
     * update coordinates still hold the unset value -1.0, the last location request time is reset
     * to 0.
     */
    internal fun enqueueContentSendLimit() {
        LogUtil.d(TAG, "enqueueContentSendLimit() start")
        val workManager = WorkManager.getInstance(context)
        val request = OneTimeWorkRequest.Builder(ContentSendLimitWorker::class.java)
            .addTag(Define.WORKER_TAG)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "jp.valnerio.worker.api.ContentSendLimitWorker",
                ExistingWorkPolicy.KEEP,
                request
            )
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueueContentSendLimit() ContentSendLimitWorker state -> ${workInfo.state}"
                    )
                    when {
                        workInfo.state == WorkInfo.State.SUCCEEDED -> {
                            LogUtil.d(TAG, "enqueueContentSendLimit Succeeded")
                            BbBeaconManager.getInstance(context)
                                .handleWaitingBeaconContentInfos()

                            // ビーコン更新位置が未設定の場合はユーザーステータスを更新する
                            val userStatus = UserStatusDao.getInstance().getUserStatus()
                            if (userStatus.beacon_update_lat == -1.0 && userStatus.beacon_update_lon == -1.0) {
                                UserStatusDao.getInstance().setUserStatus(
                                    lastLocationRequestTime = 0L
                                )
                            }
                        }
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueueContentSendLimit() Reason -> ${workInfo.outputData.getString(
                                    UserStatusOutputKeys.FAILURE_REASON.key)}"
                            )
                        }
                    }
                }
        }
        LogUtil.d(TAG, "enqueueContentSendLimit() end")
    }

    /**
     * Runs BeaconWorker once with the given detected beacon id and force flag. Its unique name
     * does not cover the periodic BeaconWorker, which has none, so both can run at the same time.
     * KEEP drops a call while an earlier one-off is unfinished. On success the geofence scan is
     * restarted and send limits are checked, the same steps as after a scheduled run.
     */
    internal fun enqueueMonitoringBeacon(detectedId: Int, forceUpdate: Int) {
        LogUtil.d(TAG, "enqueueMonitoringBeacon() start")
        val workManager = WorkManager.getInstance(context)
        val request = OneTimeWorkRequest.Builder(BeaconWorker::class.java)
            .addTag(Define.WORKER_TAG)
            .setInputData(
                workDataOf(
                    BeaconInputKeys.DETECTED_BEACON_ID.key to detectedId,
                    BeaconInputKeys.FORCE_UPDATE.key to forceUpdate
                    )
            )
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(
                    NetworkType.CONNECTED
                ).build()
            )
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "jp.valnerio.worker.api.beacon.BeaconWorker",
                ExistingWorkPolicy.KEEP,
                request
            )
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueueMonitoringBeacon() BeaconWorker state -> ${workInfo.state}"
                    )
                    when {
                        workInfo.state == WorkInfo.State.SUCCEEDED -> {
                            bbGeofenceManager?.stopScan()
                            bbGeofenceManager?.startScan()
                            enqueueContentSendLimit()
                        }
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueueMonitoringBeacon() Reason -> ${workInfo.outputData.getString(
                                    UserStatusOutputKeys.FAILURE_REASON.key)}")
                        }
                    }
                }
        }
        LogUtil.d(TAG, "enqueueMonitoringBeacon() end")
    }

    /**
     * Reschedules UserStatusWorker every getStatusInterval seconds and records both intervals from
     * config as the baseline for change checks. The previous work is cancelled by id and is also
     * replaced through its unique name.
     */
    private fun enqueueScheduledUserStatus() {
        LogUtil.d(TAG, "enqueueScheduledUserStatus() start")
        val workManager = WorkManager.getInstance(context)
        getStatusWorkUUID?.let {
            workManager.cancelWorkById(it)
        }

        val config = SdkConfigDao.getInstance().getSdkConfig()
        getStatusIntervalSeconds = config.getStatusInterval
        sendLogIntervalSeconds = config.sendLogsInterval.toLong()
        val request = PeriodicWorkRequest.Builder(
            UserStatusWorker::class.java,
            getStatusIntervalSeconds.toLong(),
            TimeUnit.SECONDS
        )
            .addTag(Define.WORKER_TAG)
            .setConstraints(
                Constraints.Builder().setRequiredNetworkType(
                    NetworkType.CONNECTED
                ).build()
            )
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "jp.valnerio.worker.api.apikey.UserStatusWorker",
            ExistingPeriodicWorkPolicy.REPLACE,
            request
        )
        Handler(Looper.getMainLooper()).post {
            // Periodic work returns to ENQUEUED after each run, successful or not, instead of
            // reaching SUCCEEDED, so a finished run is recognised by the change from RUNNING back to
            // ENQUEUED. A short run whose RUNNING state LiveData merges away is not seen.
            var lastState: WorkInfo.State? = null
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueueScheduledUserStatus() UserStatusWorker state -> ${workInfo.state}"
                    )
                    val isRunFinished = lastState == WorkInfo.State.RUNNING && workInfo.state == WorkInfo.State.ENQUEUED
                    lastState = workInfo.state
                    when {
                        isRunFinished -> {
                            val config = SdkConfigDao.getInstance().getSdkConfig()
                            // The UserStatusWorker may refresh the SDK config. If an interval has
                            // changed, the matching periodic work is rebuilt with the new value.
                            // The send-log interval is compared first, because rebuilding the
                            // user-status work records the new send-log interval too.
                            if (sendLogIntervalSeconds != config.sendLogsInterval.toLong()) {
                                sendLogIntervalSeconds = config.sendLogsInterval.toLong()
                                enqueueScheduledSendLogs()
                            }
                            if (getStatusIntervalSeconds != config.getStatusInterval) {
                                enqueueScheduledUserStatus()
                            }
                            // Called after every finished run; it reschedules only if the beacon
                            // interval changed.
                            enqueueScheduledMonitoringBeaconsIfNeeds()
                            // The beacon and location managers restart only if their own checks
                            // require it, and the beacon manager gets the same foreground settings
                            // as in startMonitoring.
                            bbBeaconManager?.restartScanIfNeeds(
                                isForeground,
                                foregroundNotificationResId,
                                foregroundNotificationTitle,
                                foregroundNotificationMessage,
                                foregroundNotificationGroupKey,
                                useForegroundServiceForAndroid8Later
                            )
                            bbLocationManager?.restartRequestLocationIfNeeds()
                        }
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueueScheduledUserStatus() Reason -> ${workInfo.outputData.getString(
                                    UserStatusOutputKeys.FAILURE_REASON.key)}"
                            )
                        }
                    }
                }
        }
        // Recorded so the next reschedule can cancel this work by id.
        getStatusWorkUUID = request.id
        LogUtil.d(TAG, "enqueueScheduledUserStatus() end")
    }

    /**
     * Reschedules SendLogWorker. The config value is multiplied by 60 and 1000 and used as
     * milliseconds, so 15 gives 900000 ms, or 15 minutes. A 0 falls back to
     * ATBMS_BEACONLOG_SEND_INTERVAL. The work is enqueued without a unique name, so
     * sendLogWorkUUID is what lets the next call cancel it.
     */
    private fun enqueueScheduledSendLogs() {
        LogUtil.d(TAG, "enqueueScheduledSendLogs() start")
        val workManager = WorkManager.getInstance(context)
        sendLogWorkUUID?.let {
            workManager.cancelWorkById(it)
        }
        var intervalSecond =
            SdkConfigDao.getInstance().getSdkConfig().sendLogsInterval.toLong() * 60 * 1000
        if (intervalSecond == 0L) {
            intervalSecond = Define.ATBMS_BEACONLOG_SEND_INTERVAL
        }
        val request = PeriodicWorkRequest.Builder(
            SendLogWorker::class.java,
            intervalSecond,
            TimeUnit.MILLISECONDS
        )
            .addTag(Define.WORKER_TAG)
            .build()
        workManager.enqueue(request)
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueueScheduledSendLogs() UserStatusWorker state -> ${workInfo.state}"
                    )
                    when {
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueueScheduledSendLogs() Reason -> ${workInfo.outputData.getString(
                                    UserStatusOutputKeys.FAILURE_REASON.key)}"
                            )
                        }
                    }
                }
        }
        sendLogWorkUUID = request.id
        LogUtil.d(TAG, "enqueueScheduledSendLogs() end")
    }

    /**
     * One-off log upload. KEEP means calls made while one is pending are absorbed by that one;
     * failures are only logged.
     */
    internal fun enqueueSendLogs() {
        LogUtil.d(TAG, "enqueueSendLogs() start")
        val workManager = WorkManager.getInstance(context)
        val request = OneTimeWorkRequest.Builder(SendLogWorker::class.java)
            .addTag(Define.WORKER_TAG)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "jp.valnerio.worker.api.log.SendLogWorker",
                ExistingWorkPolicy.KEEP,
                request
            )
        Handler(Looper.getMainLooper()).post {
            observeUntilFinished(workManager, request.id) { workInfo ->
                    if (workInfo == null) {
                        return@observeUntilFinished
                    }
                    LogUtil.d(
                        TAG,
                        "enqueueSendLogs() SendLogWorker state -> ${workInfo.state}"
                    )
                    when {
                        workInfo.state == WorkInfo.State.FAILED -> {
                            LogUtil.d(
                                TAG,
                                "enqueueSendLogs() Reason -> ${workInfo.outputData.getString(
                                    UserStatusOutputKeys.FAILURE_REASON.key)}"
                            )
                        }
                    }
                }
        }
        LogUtil.d(TAG, "enqueueSendLogs() end")
    }

    /**
     * Passes the channel on to the notification manager singleton.
     */
    fun setNotificationChannel(channel: NotificationChannel) {
        LogUtil.d(TAG, "setNotificationChannel() start")
        BbNotificationManager.getInstance(context).setNotificationChannel(channel)
        LogUtil.d(TAG, "setNotificationChannel() end")
    }

    fun setNotificationGroupKey(groupKey: String) {
        LogUtil.d(TAG, "setNotificationGroupKey() start")
        // Sets the property on the notification manager singleton; this class keeps no copy.
        BbNotificationManager.getInstance(context).notificationGroupKey = groupKey
        LogUtil.d(TAG, "setNotificationGroupKey() end")
    }

    fun setNotificationSmallIconResId(smallIconResId: Int) {
        LogUtil.d(TAG, "setNotificationSmallIconResId() start")
        BbNotificationManager.getInstance(context).smallIconResId = smallIconResId
        LogUtil.d(TAG, "setNotificationSmallIconResId() end")
    }

    fun setNotification(notification: Notification) {
        LogUtil.d(TAG, "setNotification() start")
        fgNotification = notification
        LogUtil.d(TAG, "setNotification() end")
    }

    /**
     * Notifies the delegate first, then resumes a pending startMonitoring when the code is
     * BB_TERMS_AGREED or BB_APIKEY_AUTHORIZED. startMonitoring still checks both conditions
     * itself, so one of these results alone may leave it pending.
     */
    internal fun sendNotificationToApp(resultStatusCode: ResultStatusCode, message: String) {
        LogUtil.d(TAG, "sendNotificationToApp() start")
        delegate?.notification(resultStatusCode, message)

        if (isPendingStartMonitoring && (ResultStatusCode.BB_TERMS_AGREED == resultStatusCode || ResultStatusCode.BB_APIKEY_AUTHORIZED == resultStatusCode)) {
            startMonitoring()
        }
        LogUtil.d(TAG, "sendNotificationToApp() end")
    }

    /**
     * Does nothing while ENABLE_DEBUGNOTIFICATION is false.
     */
    internal fun sendDebugNotification(message: String) {
        if (ENABLE_DEBUGNOTIFICATION) {
            delegate?.notification(ResultStatusCode.BB_DEBUG, message)
        }
    }

    private fun sendPermissionStatus() {
        LogUtil.d(TAG, "sendPermissionStatus() start")
        // Only LocationPermission.NOT produces a message; every other level sends nothing.
        when (PermissionUtil.getLocationPermission(context)) {
            LocationPermission.NOT -> {
                sendNotificationToApp(
                    ResultStatusCode.BB_ERROR_PERMISSION_DENIED,
                    "Permission denied (ACCESS_FINE_LOCATION)"
                )
            }
            else -> {
            }
        }
        LogUtil.d(TAG, "sendPermissionStatus() end")
    }

    fun onAppBecomeActive() {
        LogUtil.d(TAG, "onAppBecomeActive()")
        // Forced, so each return to the foreground runs the task regardless of the interval
        // throttle.
        infrequentlyExecutedTask(true)
    }

    fun onAppBecomeInactive() {
        // Only logs; nothing is stopped when the app goes to the background.
        LogUtil.d(TAG, "onAppBecomeInactive()")
    }

    internal fun infrequentlyExecutedTask(forceExec: Boolean = false) {
        // Catch-up work. Unless forced, it returns when less than BB_INFREQUENTLY_TASK_INTERVAL ms
        // have passed since the last pass. The time is recorded before the authorization check, so
        // a pass that only retries authorization still resets the throttle. While unauthorized it
        // only retries ApiKeyWorker. Otherwise it uploads logs if extra info changed, and while
        // monitoring it restarts the scanners and resends an unsent token; when not monitoring it
        // resumes a pending startMonitoring.
        LogUtil.d(TAG, "infrequentlyExecutedTask")
        LocalLogUtil.write(context, "infrequentlyExecutedTask")
        val currentTime = System.currentTimeMillis()
        if (!forceExec && currentTime - lastInfrequentlyExecutedTaskTime < Define.BB_INFREQUENTLY_TASK_INTERVAL) {
            LogUtil.d(TAG, "INTERVAL経過していないので処理しない")
            return
        }
        lastInfrequentlyExecutedTaskTime = currentTime

        if (!isApiKeyAuthorized) {
            LogUtil.d(TAG, "APIKey認証のリトライ")
            enqueueApiKeyWorker(isSupportOs())
            return
        }

        if (UserStatusDao.getInstance().getUserStatus().changed_extra) {
            enqueueSendLogs()
        }

        if (isMonitoring()) {
            LogUtil.d(TAG, "BLEスキャンのリスタート")
            // BLE scanning restarts through the beacon manager singleton with the no-argument
            // startScan, not with the foreground settings that startMonitoring passes.
            BbBeaconManager.getInstance(context)?.stopScan()
            BbBeaconManager.getInstance(context)?.startScan()
            bbGeofenceManager?.stopScan()
            bbGeofenceManager?.startScan()
            bbLocationManager?.startRequestLocation()

            if (unsentDeviceToken.isNotEmpty()) {
                enqueueDeviceToken(unsentDeviceToken)
            }
        } else {
            if (isPendingStartMonitoring) {
                LogUtil.d(TAG, "startMonitoring()の再開")
                startMonitoring()
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="check environment">
    fun isSupportOs(): Boolean {
        // Support depends only on the Bluetooth LE system feature; any device that reports it
        // returns true.
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false
        }

        val sdkVer = Build.VERSION.RELEASE

        return true
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Lifecycle Event Handling">
    /**
     * アプリケーション全体のライフサイクルを監視するためのLifecycleObserver
     */
    private class ProcessLifecycleObserver(private val context: Context) : LifecycleObserver {
        companion object {
            private val TAG: String = ProcessLifecycleObserver::class.java.simpleName
        }

        // <editor-fold defaultstate="collapsed" desc="Lifecycle methods">
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onApplicationCreate() {
            // ON_CREATE, ON_PAUSE and ON_RESUME only log. ProcessLifecycleOwner never dispatches
            // ON_DESTROY, so that handler does not run.
            LogUtil.d(TAG, "_onCreate")
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onApplicationDestroy() {
            LogUtil.d(TAG, "_onDestroy")
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onApplicationPause() {
            LogUtil.d(TAG, "_onPause")
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onApplicationResume() {
            LogUtil.d(TAG, "_onResume")
        }
        // アプリケーションがフォアグランドに复帰した時に呼ばれる
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onApplicationStart() {
            LogUtil.d(TAG, "_onStart")
            // The process owner's ON_START fires when the first activity starts. The handler
            // fetches the singleton and runs onAppBecomeActive.
            BbManager.getInstance(context).onAppBecomeActive()
        }
        // アプリケーションがバックグランドに遷移した時に実行される
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onApplicationStop() {
            // ProcessLifecycleOwner dispatches ON_STOP with a delay after the last activity stops,
            // so brief configuration changes do not count as going to the background.
            LogUtil.d(TAG, "_onStop")
            BbManager.getInstance(context).onAppBecomeInactive()
        }
        // </editor-fold>
    }
    // </editor-fold>

}
