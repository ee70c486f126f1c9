/*
 * Runs as a WorkManager job that reports one beacon sighting to the server and stores the reply.
 * doWork reads the API key and user id from stored settings and the beacon and location values
 * from the job's input data. It fails without any request if the key is empty, the key is not
 * authorized, or the user id is 0. Otherwise it posts the values as a form string, and
 * onPostExecute turns the JSON reply into database writes for contents, groups, the detected
 * beacon and the cached beacon, returning either the beacon id as output or a failure reason.
 */
package jp.valnerio.worker.api.wildcardbeacon

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.CachedBeaconDao
import jp.valnerio.dao.GeoDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.HttpUtil
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LogUtil
import org.json.JSONObject

class WildcardBeaconWorker(private val context: Context, workerParameters: WorkerParameters): Worker(context, workerParameters) {
    companion object {
        private const val TAG: String = "WildcardBeaconWorker"
        const val NAME: String = "jp.valnerio.worker.api.apikey.WildcardBeaconWorker"
    }

    /**
     * The database is initialized in the constructor, before doWork calls any DAO.
     */
    init {
        SQLiteManager.init(context)
    }

    override fun doWork(): Result {
        LogUtil.d(TAG, "ワイルドカードビーコン取得開始")

        // user_devicesを取得
        val bbSettings = BbSettingsDao.getInstance().getBbSettings()
        val userStatus = UserStatusDao.getInstance().getUserStatus()

        // リクエスト用のパラメータを取得する
        val apiKey = bbSettings.apiKey
        val userId = bbSettings.userId
        // Missing input keys fall back to empty strings and zeros, which are sent as they are; a
        // sighting without MAJOR is posted as major=0.
        val uuid = inputData.getString(WildcardBeaconInputKeys.UUID.key) ?: ""
        val major = inputData.getInt(WildcardBeaconInputKeys.MAJOR.key, 0)
        val minor = inputData.getInt(WildcardBeaconInputKeys.MINOR.key, 0)
        val rssi = inputData.getInt(WildcardBeaconInputKeys.RSSI.key, 0)
        val latitude = inputData.getDouble(WildcardBeaconInputKeys.LATITUDE.key, 0.0)
        val longitude = inputData.getDouble(WildcardBeaconInputKeys.LONGITUDE.key, 0.0)
        val altitude = inputData.getDouble(WildcardBeaconInputKeys.ALTITUDE.key, 0.0)
        val address = inputData.getString(WildcardBeaconInputKeys.ADDRESS.key) ?: ""
        val accuracyHorizontal = inputData.getFloat(WildcardBeaconInputKeys.ACCURACY_HORIZONTAL.key, 0f)
        val accuracyAltitude = inputData.getFloat(WildcardBeaconInputKeys.ACCURACY_ALTITUDE.key, 0f)
        val timeLag = inputData.getLong(WildcardBeaconInputKeys.TIMELAG.key, 0L)
        val detectedDistance = inputData.getFloat(WildcardBeaconInputKeys.DETECTED_DISTANCE.key, 0f)
        // finder is the device model name, reported alongside the sighting.
        val finder = LibraryUtil.getModelName()

        // バリデーション
        if (apiKey.isEmpty()) {
            return Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to "Not found API Key."))
        }

        // apikey認証のステータスを確認する
        if(userStatus.apikey_authorized != 1) {
            return Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to "Not authrised."))
        }

        if(userId == 0L) {
            return Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to "Not found userId."))
        }

        // データ送信
        val param = StringBuilder().apply {
            append("uuid=").append(uuid)
            append("&major=").append(major)
            append("&minor=").append(minor)
            append("&rssi=").append(rssi)
            append("&lat=").append(latitude)
            append("&lng=").append(longitude)
            append("&address=").append(address)
            append("&userdevice_id=").append(userId)
            append("&key=").append(apiKey)
            append("&alt=").append(altitude)
            append("&acch=").append(accuracyHorizontal)
            append("&acca=").append(accuracyAltitude)
            append("&timelag=").append(timeLag)
            append("&detected_distance=").append(detectedDistance)
            append("&finder=").append(finder)
        }.toString()

        // The sighting's own uuid, major, minor, address and coordinates are passed along so the
        // stored rows can be matched to them.
        return onPostExecute(
            HttpUtil.postParameter(Define.ATBMS_SERVER_REQUEST_GET_WILDCARD_BEACON_INFO, param),
            uuid, major, minor, address, latitude, longitude
        )
    }

    fun onPostExecute(result: JSONObject?, uuid: String, major: Int, minor: Int, address: String, latitude: Double, longitude: Double): Result {
        val responseBody = ResponseBody.fromJson(result)
        if(responseBody == null) {
            return Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to "response.body is null."))
        }
        // The status check ignores case, so "OK" and "ok" both count as success; any other status
        // fails with the server's message as the reason.
        if(responseBody.status.equals("ok", true)) {
            val data = responseBody.data
            LogUtil.d(TAG, "onPostExecute data:${data}")
            // An ok status with no data is reported as a parse error, not as success.
            if(data != null) {
                // ContentsInfo , UserGroups , Groups をデータベースにinsertする
                val daoInstance = GeoDao.getInstance()
                daoInstance.createContents(data.contents)
                daoInstance.createUserGroup(data.usergroups)
                daoInstance.createBeaconGroup(data.groups)

                // detectedBeacon_idをDB更新する
                daoInstance.createWildcardDetectedBeacon(
                    uuid,
                    major,
                    minor,
                    address,
                    data
                )

                // キャッシュビーコン更新
                CachedBeaconDao.getInstance().updateCachedBeaconId(data.beaconId, uuid, major, minor, address, latitude, longitude)

                LogUtil.d(TAG, "ワイルドカードビーコン取得終了")
                // The beacon id is the only output of a successful run.
                return Result.Success(workDataOf(WildcardBeaconOutputKeys.SUCCESS_BEACON_ID.key to data.beaconId))
            } else {
                return Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to "response.body parse error."))
            }
        } else {
            LogUtil.d(TAG, "$result")
            return Result.failure(workDataOf(WildcardBeaconOutputKeys.FAILURE_REASON.key to responseBody.message))
        }
    }
}
