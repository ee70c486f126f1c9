/*
 * Fetches the beacon list from the server as a WorkManager job and stores it in the local
 * database. doWork keeps a lock in default SharedPreferences, made of a status string and a start
 * time, so that overlapping runs stop early. It then checks the API key, authorization and user
 * id, and skips the request when beacons already exist and no forced update was asked for.
 * Otherwise it records the update time and position and sends a blocking POST. onPostExecute then
 * checks the reply and saves the interval, range, user status, holidays and geo tables. Each exit
 * after the lock is taken sets the status back to STOP.
 */
package jp.valnerio.worker.api.beacon

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import java.text.SimpleDateFormat
import java.util.Date

import jp.valnerio.BuildConfig
import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.GeoDao
import jp.valnerio.dao.HolidayDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.enumurate.WorkManagerStatus
import jp.valnerio.logic.preference.LongPreference
import jp.valnerio.logic.preference.StringPreference
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.HttpUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.utils.PrefUtil

import org.json.JSONObject

class BeaconWorker(private val context: Context, workerParams: WorkerParameters)
        : Worker(context, workerParams) {

    companion object {
        const val NAME = "jp.valnerio.worker.api.beacon.BeaconWorker"
        private const val TAG = "BeaconWorker"
        private const val KEY_MONITORRING_BEACONS_STATUS = "key.bb.workmanager.monitoringbeacons.status"
        private const val KEY_MONITORRING_BEACONS_LOCK_START_TIME_IN_MILLIS = "key.bb.workmanager.monitoringbeacons.lockStartTimeInMillis"
        /**
         * A RUNNING status older than this counts as stale.
         */
        private const val MAX_LOCK_TIME_IN_MILLIS = 180000 // 3min
    }

    // ビーコンリスト取得ワーカーの実行状態とロック開始時刻
    private val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Run status under KEY_MONITORRING_BEACONS_STATUS, "" by default; doWork compares it with
     * WorkManagerStatus.RUNNING to detect an overlapping run.
     */
    private var runningMonitoringBeaconsWorker by StringPreference(pref,
        KEY_MONITORRING_BEACONS_STATUS, "")
    /**
     * Time the current lock was taken, used only for the stale-lock check.
     */
    private var lockStartTimeInMillis by LongPreference(pref,
        KEY_MONITORRING_BEACONS_LOCK_START_TIME_IN_MILLIS, 0)

    init {
        // Runs at construction, so the database is set up before the DAOs are used in doWork.
        SQLiteManager.init(context)
    }

    override fun doWork(): Result {

        LogUtil.d(TAG, "ビーコンリスト取得開始")
        // Example: a lock taken 200000 ms ago is past 180000, so it is reset to STOP, but this run
        // still returns success without fetching; the next run can then proceed.
        if(runningMonitoringBeaconsWorker == WorkManagerStatus.RUNNING.status) {
            Log.i(TAG, "既に起動中のため中断")
            if(System.currentTimeMillis() - lockStartTimeInMillis > MAX_LOCK_TIME_IN_MILLIS) {
                Log.i(TAG, "長時間ロックされているため解除")
                runningMonitoringBeaconsWorker = WorkManagerStatus.STOP.status
            }
            return Result.success()
        }
        // The lock is taken before any checks, which is why every early return below resets it.
        runningMonitoringBeaconsWorker = WorkManagerStatus.RUNNING.status
        lockStartTimeInMillis = System.currentTimeMillis()


        val settings = BbSettingsDao.getInstance().getBbSettings()
        val status = UserStatusDao.getInstance().getUserStatus()

        // パラメータ取得
        val detectedBeaconId = inputData.getInt(BeaconInputKeys.DETECTED_BEACON_ID.key, 0)
        // Any nonzero value makes the request even when beacons are already stored.
        val forceUpdate = inputData.getInt(BeaconInputKeys.FORCE_UPDATE.key,0)  //0:ビーコンリストが既にあれば通信しない

        if(settings.apiKey.isEmpty()){
            runningMonitoringBeaconsWorker = WorkManagerStatus.STOP.status
            return Result.failure(workDataOf(BeaconOutputKeys.FAILURE_REASON.key to "Not found API Key."))
        }

        if(status.apikey_authorized != 1) {
            runningMonitoringBeaconsWorker = WorkManagerStatus.STOP.status
            return Result.failure(workDataOf(BeaconOutputKeys.FAILURE_REASON.key to "Not authrised."))
        }


        if(settings.userId == 0L) {
            runningMonitoringBeaconsWorker = WorkManagerStatus.STOP.status
            return Result.failure(workDataOf(BeaconOutputKeys.FAILURE_REASON.key to "Not register device."))
        }

        // With no forced update and at least one stored beacon, the run ends as success without
        // contacting the server.
        if(forceUpdate == 0 && GeoDao.getInstance().getBeaconCount() > 0){
            LogUtil.d("jp.valnerio.worker.api.beacon.BeaconWorker","force_update==0 かつビーコンリストが存在するので無視")
            runningMonitoringBeaconsWorker = WorkManagerStatus.STOP.status
            return Result.success()
        }

        // 次回更新をリクエストする
        UserStatusDao.getInstance().setUserStatus(lastBeaconListUpdateTime = System.currentTimeMillis(),
            beaconUpdateLongitude = status.last_lon,
            beaconUpdateLatitude = status.last_lat)

        // APIリクエスト(同期処理)
        val rangeID = PrefUtil.getInt(context, Define.PREF_FILE_BB_LOCATION, Define.PREF_KEY_RANGE_ID)
        // detect is 0 when no DETECTED_BEACON_ID was given; range comes from the value saved by an
        // earlier response.
        val param = "key=${settings.apiKey}" +
                "&userdevice_id=${settings.userId}" +
                "&lat=${status.last_lat}" +
                "&lng=${status.last_lon}" +
                "&range=$rangeID" +
                "&detect=$detectedBeaconId"

        // The API key is masked before logging.
        Log.i(TAG, "param: ${param.replace(settings.apiKey, "****")}")
        // Blocks this worker thread until the reply arrives; a null result is passed on and
        // handled by ResponseBody.fromJson.
        val result = HttpUtil.postParameter(Define.ATBMS_SERVER_REQUEST_GET_MONITORING_BEACON_LIST, param)

        // The lock is released before the response is processed, and onPostExecute sets STOP again
        // on each of its exits.
        runningMonitoringBeaconsWorker = WorkManagerStatus.STOP.status
        LogUtil.d(TAG, "ビーコンリスト取得終了")

        return onPostExecute(result)
    }

    /**
     * Turns the server reply into a Result. Non-detected beacons are deleted once a body parses,
     * before its status is checked, so a non-OK reply still removes them.
     */
    fun onPostExecute(result:JSONObject?): Result {
        val body = ResponseBody.fromJson(result)
        if(body == null){
            runningMonitoringBeaconsWorker = WorkManagerStatus.STOP.status
            return Result.failure(workDataOf(BeaconOutputKeys.FAILURE_REASON.key to "response.body is null."))
        }else{
            GeoDao.getInstance().deleteNonDetectedBeacon()
        }

        if(body.status != "OK") {
            runningMonitoringBeaconsWorker = WorkManagerStatus.STOP.status
            return Result.failure(workDataOf(BeaconOutputKeys.FAILURE_REASON.key to body.message))
        }

        // ログ出力テスト用
        if(BuildConfig.FLAVOR != "bb_product" || BuildConfig.BUILD_TYPE == "debug"){
            val status = UserStatusDao.getInstance().getUserStatus()
            // Saves a timestamp, the last position and the raw data object as text under the test
            // preference key.
            val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            PrefUtil.setString(context, Define.PREF_FILE_BB_TEST, Define.PREF_KEY_BEACONLIST_JSON,
                "${format.format(Date())}\n${status.last_lat},${status.last_lon}\n${result?.getJSONObject("data")}")
        }

        // ログ出力(enable_debug_mode==1のときだけログ出力を行う)
        if(SdkConfigDao.getInstance().getSdkConfig().enableDebugMode == 1) {
            val status = UserStatusDao.getInstance().getUserStatus()
            val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            // Same text as the test record, saved into the SDK config only when enableDebugMode is
            // 1.
            SdkConfigDao.getInstance().saveBeaconListJsonToSdkConfig("${format.format(Date())}\n${status.last_lat},${status.last_lon}\n${result?.getJSONObject("data")}")
        }

        val data = body.data
        // A body without data still ends as success, with nothing saved.
        if(data != null) {

            // 次回リクエスト時間変更(指定がある場合のみ)
            if(data.interval > 0){
                LogUtil.d(TAG, "next interval:${data.interval}")
                PrefUtil.setInt(context, Define.PREF_FILE_BB_LOCATION, Define.PREF_KEY_UPDATE_INTERVAL, data.interval)
            }
            // Range 0 is kept as a valid value, while an interval of 0 or less leaves the stored
            // interval unchanged.
            if(data.range >= 0){
                PrefUtil.setInt(context, Define.PREF_FILE_BB_LOCATION, Define.PREF_KEY_RANGE_ID, data.range)
            }

            // サーバーから指定された値をDBに保存する
            UserStatusDao.getInstance().setUserStatus(locationDistanceThreshold = data.locationDistanceThreshold,
                maskBeaconId = data.maskBeaconId,
                maskRssi = data.maskRssi,
                locationDigits = data.locationDigits,
                attributeParams = data.attributeParams)

            HolidayDao.getInstance().updateHoliday(data.holiday)

            val geoDao = GeoDao.getInstance()

            geoDao.createContents(data.contents)
            geoDao.createUserGroup(data.usergroups)
            // Existing geofence groups are cleared before the new groups, geofences and beacons
            // are created from the response.
            geoDao.deleteWholeGeofenceGroup()
            geoDao.createBeaconGroup(data.groups)
            geoDao.createGeofence(data.geofences)
            geoDao.createBeacons(data.beacons)
        }

        runningMonitoringBeaconsWorker = WorkManagerStatus.STOP.status
        LogUtil.d(TAG, "ビーコンリスト取得終了")

        return Result.success()
    }
}
