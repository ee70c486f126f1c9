/*
 * Runs as a WorkManager worker that fetches download-group data from the server and replaces the
 * locally stored copy. doWork reads the API key, device ID and status through the DAOs. It returns
 * failure early when the key is empty, the key is not authorised, no device is registered, or the
 * stored expiry has not passed. Otherwise it posts the request and hands the JSON to
 * onPostExecute, which parses it, rewrites the group tables and saves the new expiry.
 */
package jp.valnerio.worker.api.downloadgroups

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.GeoDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.HttpUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.worker.api.beacon.BeaconOutputKeys
import org.json.JSONObject

class DownloadGroupsWorker(private val context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    companion object {
        const val NAME = "jp.valnerio.worker.api.apikey.DownloadGroupsWorker"
        private const val TAG = "DownloadGroupsWorker"
    }

    init {
        // Runs at construction so the database is initialised before doWork reaches the DAOs.
        SQLiteManager.init(context)
    }



    override fun doWork(): Result {
        LogUtil.d(TAG, "DLグループ情報取得開始")

        val bbSettings = BbSettingsDao.getInstance().getBbSettings()
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        val apikey = bbSettings.apiKey
        val userdeviceId = bbSettings.userId


        // APIキーが登録されていない場合リターン
        if (apikey.isEmpty()) {
            val workData = workDataOf(*(arrayOf(
                    DownloadGroupsOutputKeys.FAILURE_REASON.key to "Not found API Key."
            )))

            return Result.failure(workData)
        }

        // APIキーが認証結果がNGの場合リターン
        if (userStatus.apikey_authorized != 1) {
            val workData = workDataOf(*(arrayOf(
                    BeaconOutputKeys.FAILURE_REASON.key to "Not authrised."
            )))
            return Result.failure(workData)
        }

        // デバイス登録が存在しない場合リターン
        if (bbSettings.userId == 0L) {
            val workData = workDataOf(*(arrayOf(
                    BeaconOutputKeys.FAILURE_REASON.key to "Not register device."
            )))
            return Result.failure(workData)
        }

        // 更新期限前の場合リターン
        if (System.currentTimeMillis() / 1000 < userStatus.downloadgroups_expires) {
            LogUtil.d(TAG, "expires前なのでskip")
            val workData = workDataOf(*(arrayOf(
                    DownloadGroupsOutputKeys.FAILURE_REASON.key to "skip (now < expires)"
            )))
            return Result.failure(workData)
        }

        // サーバーへリクエストを送信する
        val parameter = "key=$apikey&userdevice_id=$userdeviceId"

        // The response is nullable, and a null result is handled only inside onPostExecute.
        val json: JSONObject? = HttpUtil.postParameter(Define.ATBMS_SERVER_REQUEST_GET_DOWNLOAD_GROUPS, parameter)
        return onPostExecute(json)
    }

    /**
     * Turns the server JSON into a Result. A null or unparseable body fails; status "ok" in any
     * letter case succeeds; any other status fails with the server's message as the reason.
     */
    fun onPostExecute(result: JSONObject?): Result {
        val responseBody = ResponseBody.fromJson(result)
        if (responseBody == null) {
            val workData = workDataOf(*(arrayOf(
                    DownloadGroupsOutputKeys.FAILURE_REASON.key to "response.body is null."
            )))

            return Result.failure(workData)
        }

        return if (responseBody.status.equals("ok", true)) {
            LogUtil.d(TAG,"onPostExecute data:" + responseBody.data)
            val data = responseBody.data
            // With an ok status but no data, nothing is written and the work still reports
            // success.
            if (data != null){
                // 更新前にDLグループ情報をクリアする
                val dao = GeoDao.getInstance()

                // Deleting first means the three inserts below start from empty tables, so groups
                // dropped on the server do not linger locally.
                GeoDao.getInstance().deleteDLGroupData()
                dao.createContents(data.contents)
                dao.createUserGroup(data.usergroups)
                dao.createDownloadGroupAndBeacons(data.groups)

                // Twenty null arguments are passed, and only the last argument carries a value:
                // the new expiry from the response.
                UserStatusDao.getInstance().setUserStatus(
                        null,null,
                        null, null, null,
                        null,null, null,
                        null, null, null,
                        null, null, null,
                        null, null, null,
                        null, null, null,
                        data.expires)
            }

            Result.success()
        } else {
            // On a non-ok status the whole raw response is logged, not just the message.
            LogUtil.d(TAG,"" + result)

            val workData = workDataOf(*(arrayOf(
                    DownloadGroupsOutputKeys.FAILURE_REASON.key to responseBody.message
            )))

            Result.failure(workData)
        }
    }
}
