/*
 * Sends stored contents, beacon and location logs, together with device and settings state, to the
 * server as one JSON POST from a WorkManager worker. A status flag and a start time kept in
 * default shared preferences act as a lock, so a run that finds another one marked running returns
 * at once. After taking the lock, doWork checks the API key, authorization and user id, reads logs
 * within a configured count and builds the request. It then posts and either deletes the sent logs
 * or raises the error count. Each normal return after the lock is taken sets the status back to
 * STOP so later runs are not blocked.
 */
package jp.valnerio.worker.api.log

import android.content.Context
import android.os.Build
import android.util.Log

import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.LogDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.entities.local.LocalBeaconLog
import jp.valnerio.entities.local.LocalLocationLog
import jp.valnerio.enumurate.WorkManagerStatus
import jp.valnerio.logic.preference.LongPreference
import jp.valnerio.logic.preference.StringPreference
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.manager.notification.BbNotificationManager
import jp.valnerio.utils.HttpUtil
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.utils.PermissionUtil

import org.json.JSONObject

import util001.framework.init.StringConstantsTwo

class SendLogWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    /**
     * Lock state lives in preferences rather than fields, so it is shared by every worker instance
     * and survives process restarts.
     */
    private val pref = PreferenceManager.getDefaultSharedPreferences(this.context)
    /**
     * Only an exact match with RUNNING counts as locked; the empty default and STOP both let a run
     * proceed.
     */
    private var runningSendLogWorker by StringPreference(pref, KEY_SEND_LOG_STATUS, "")
    private var lockStartTimeInMillis by LongPreference(pref, KEY_SEND_LOG_LOCK_START_TIME_IN_MILLIS, 0L)

    init {
        // The database is initialized at construction, before doWork makes any DAO call.
        SQLiteManager.init(this.context)
    }

    override fun doWork(): Result {
        LogUtil.d(TAG, "ログ送信開始")

        // A locked run never sends, even when it clears a stale lock; it reports success so the
        // work is not treated as failed.
        if (runningSendLogWorker == WorkManagerStatus.RUNNING.status) {
            Log.i(TAG, "既に起動中のため中断")
            // 3分間以上ロックされている場合にはロック解除
            if ((System.currentTimeMillis() - lockStartTimeInMillis) > MAX_LOCK_TIME_IN_MILLIS) {
                Log.i(TAG, "長時間ロックされているため解除")
                // Example: lock taken at T and checked at T+200000 ms, which is over 180000, so
                // the flag is cleared and the next run can proceed.
                runningSendLogWorker = WorkManagerStatus.STOP.status
            }
            return Result.success()
        } else {
            runningSendLogWorker = WorkManagerStatus.RUNNING.status
            lockStartTimeInMillis = System.currentTimeMillis()
        }

        // ユーザーステータスを取得
        val userStatus = UserStatusDao.getInstance().getUserStatus()

        //API Key, UserIDがない場合は送信しない
        val bbSettings = BbSettingsDao.getInstance().getBbSettings()

        //サーバー設定
        val sdkConfig = SdkConfigDao.getInstance().getSdkConfig()

        // Each precondition failure releases the lock before returning; otherwise every later run
        // would be blocked until the three-minute timeout.
        if (bbSettings.apiKey.isEmpty()) {
            runningSendLogWorker = WorkManagerStatus.STOP.status
            return Result.failure(
                workDataOf(SendLogOutputKeys.FAILURE_REASON.key to "Not found API Key.")
            )
        }

        //API Keyの認証を行っていない場合は送信しない
        if (userStatus.apikey_authorized != 1) {
            LogUtil.d(TAG, "Not authrised")
            runningSendLogWorker = WorkManagerStatus.STOP.status
            return Result.Failure(
                workDataOf(SendLogOutputKeys.FAILURE_REASON.key to "Not authrised.")
            )
        }

        if (bbSettings.userId == 0L) {
            //UserIDがない場合には送信しない
            runningSendLogWorker = WorkManagerStatus.STOP.status
            return Result.failure(
                workDataOf(SendLogOutputKeys.FAILURE_REASON.key to "Not found userId.")
            )
        }

        // One log budget is shared in order. Contents take first, beacons get what is left, and
        // locations get the rest. Example: max 100 with 30 contents allows up to 70 beacons; with
        // 50 beacons, up to 20 locations.
        val maxNumberOfLogs = sdkConfig.maxNumberOfLogs.toLong()

        //ログデータ読み込み
        val contents = LogDao.getInstance().getContentsLogsDescendingAndDeleteRest(mLogSendTime, maxNumberOfLogs)
        val beacons  : List<LocalBeaconLog> =
            LogDao.getInstance().getBeaconLogsDescendingAndDeleteRest(mLogSendTime, maxNumberOfLogs - contents.size)

        val locations: List<LocalLocationLog> =
            LogDao.getInstance().getLocationLogsDescendingAndDeleteRest(
                mLogSendTime,
                maxNumberOfLogs - contents.size - beacons.size
            )
        val contentsRequestJson = LibraryUtil.createContentsLogJsonArray(contents)
        val beaconsRequestJson = LibraryUtil.createBeaconLogJsonArray(beacons)
        val locationsJson = LibraryUtil.createLocationLogJsonArray(locations)

        val logsNum = beacons.size + contents.size + locations.size

        //ログデータがなく、前回のログ送信から送信間隔以内で、端末情報も更新されていなければ送信しない
        if (logsNum <= 0 && (System.currentTimeMillis() - userStatus.last_send_logs_time <= Define.BB_SENDLOGS_INTERVAL) && !userStatus.changed_extra) {
            // Skipping requires all three conditions; any logs, an elapsed interval or changed
            // extra info forces a send, even an empty one.
            LogUtil.d(TAG, "ログ送信しない")
            runningSendLogWorker = WorkManagerStatus.STOP.status
        } else {
            // The last send time is stored before the POST, so a failed request still counts as a
            // send for the interval check.
            LogUtil.d(TAG, "ログ送信実行")
            //Update last_send_logs_time
            UserStatusDao.getInstance().setUserStatus(lastSendLogTime = System.currentTimeMillis())

            val sendJsonObject = JSONObject()

            // put returns the same JSONObject, so requestJson and sendJsonObject are the one
            // object that is later serialized and posted.
            val requestJson = sendJsonObject
                .put(StringConstantsTwo.KEY_API_KEY, bbSettings.apiKey)
                .put("device_time", System.currentTimeMillis())
                .put("userdevice_id", bbSettings.userId)
                .put("adid", LibraryUtil.getAdId(context))
                .put("manufacturer", Build.MANUFACTURER) // メーカー 例 Hitachi, Sony, samsunug, docomo等(getprop ro.product.manufacturer)
                .put("model", LibraryUtil.getModelName())  // モデル名
                .put("os", "Android" + Build.VERSION.RELEASE) // OS+バージョン (例: Android7.0)
                .put("language", LibraryUtil.getLanguage(context))
                .put("country", LibraryUtil.getCountry(context))
                .put("sdk", Define.ATBMS_VERSION) // SDKバージョン
                .put("terms_agreed", if (bbSettings.agreementTimeStamp > 0L) 1 else 0) // 規約同意状態
                .put("location_enabled", PermissionUtil.getLocationPermission(applicationContext).permission)      // 位置情報取得権限
                .put("bluetooth_enabled", if (LibraryUtil.isBluetoothEnabled()) 1 else 0)       // BLE有効チェック
                .put("notification_enabled", LibraryUtil.getNotificationAuthorizationStatus(
                    context,
                    BbNotificationManager.getInstance(context).channelId))      // プッシュ通知(Notification取得)可否情報
                .put("beacons", beaconsRequestJson)
                .put("contents", contentsRequestJson)
                .put("locations", locationsJson)
                .put("extra1", bbSettings.extra1)
                .put("extra2", bbSettings.extra2)

            // API Keyはログに出さない
            val logJsonObject = JSONObject(sendJsonObject.toString())
            // The string round trip makes a separate copy, so removing the key for logging leaves
            // the request untouched.
            logJsonObject.remove(StringConstantsTwo.KEY_API_KEY)
            LogUtil.d(TAG, "sendJson: $logJsonObject")

            val response = HttpUtil.postParameter(Define.ATBMS_SERVER_REQUEST_SEND_BEACONLOG, sendJsonObject.toString())

            // A response that fromJson cannot turn into a body gives null and is handled as a
            // failure.
            val responseBody = ResponseBody.fromJson(response)
            if (responseBody == null) {
                runFailureTask(userStatus.sendlog_error_count)

                return Result.failure(
                    workDataOf(SendLogOutputKeys.FAILURE_REASON.key to "response.body is null.")
                )
            }

            // Only the exact status "OK" counts as success; any other value fails with the
            // server's message.
            if (responseBody.status != "OK") {
                runFailureTask(userStatus.sendlog_error_count)

                return Result.failure(
                    workDataOf(SendLogOutputKeys.FAILURE_REASON.key to responseBody.message)
                )
            } else {
                runSuccessTask()
            }
        }
        LogUtil.d(TAG, "ログ送信完了")
        return Result.success()
    }

    /**
     * Logs are not deleted here, so they stay for a later run; the stored count goes from n to
     * n+1, for example 2 to 3.
     */
    private fun runFailureTask(errorCount: Int) {
        // ユーザーステータスの更新
        val tmp_errorCount = errorCount + 1
        LogUtil.d(TAG, "ログ送信エラー回数: $tmp_errorCount")
        UserStatusDao.getInstance().setUserStatus(sendlogErrorCount = tmp_errorCount)

        runningSendLogWorker = WorkManagerStatus.STOP.status
    }

    /**
     * Deletion uses the same cutoff as the reads, and clearing changedExtra lets the skip check
     * apply again on the next run.
     */
    private fun runSuccessTask() {
        // ログ削除
        LogDao.getInstance().deleteBeaconLog(mLogSendTime)
        LogDao.getInstance().deleteContentsLog(mLogSendTime)
        LogDao.getInstance().deleteLocationLog(mLogSendTime)

        // ユーザーステータスの更新
        UserStatusDao.getInstance()
            .setUserStatus(sendlogErrorCount = 0, changedExtra = false)

        runningSendLogWorker = WorkManagerStatus.STOP.status
    }

    companion object {
        const val NAME = "jp.valnerio.worker.api.log.SendLogWorker"
        private const val TAG = "SendLogWorker"

        private const val KEY_SEND_LOG_STATUS = "key.bb.workmanager.sendlog.status"
        private const val KEY_SEND_LOG_LOCK_START_TIME_IN_MILLIS = "key.bb.workmanager.sendlog.lockStartTimeInMillis"
        /**
         * 3 * 60 * 1000 = 180000 ms, the age after which a RUNNING flag is treated as stale.
         */
        private const val MAX_LOCK_TIME_IN_MILLIS = 3 * 60 * 1000
    }

    /**
     * Set once at construction, in seconds (ms / 1000), and passed as the cutoff to both the reads
     * and the deletes of the same run.
     */
    val mLogSendTime = System.currentTimeMillis() / 1000
}
