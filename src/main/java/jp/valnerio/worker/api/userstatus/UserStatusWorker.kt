/*
 * Fetches the user's status from the server as a background WorkManager job and stores it locally.
 * The constructor initialises SQLiteManager before doWork reads the settings and status through
 * the DAOs. doWork stops with a FAILURE_REASON output when no API key is stored or the key is not
 * authorized. Otherwise it posts the key and passes the JSON reply to onPostExecute. On an "ok"
 * status, onPostExecute saves the SDK config taken from the data and stores the status with the
 * current time.
 */
package jp.valnerio.worker.api.userstatus

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.HttpUtil
import jp.valnerio.utils.LogUtil
import org.json.JSONObject

private const val TAG = "UserStatusWorker"

class UserStatusWorker(
        private val context: Context,
        workerParameters: WorkerParameters
) : Worker(context, workerParameters) {
    init {
        SQLiteManager.init(context)
    }

    override fun doWork(): Result {
        LogUtil.d(TAG, "ユーザーステータス取得開始")
        val bbSettings = BbSettingsDao.getInstance().getBbSettings()
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        if (bbSettings.apiKey.isEmpty()) {
            return Result.failure(workDataOf(UserStatusOutputKeys.FAILURE_REASON.key to "Not found API Key."))
        }
        // Only the value 1 passes; 0 or any other value fails here, before any network call is
        // made.
        if (userStatus.apikey_authorized != 1) {
            return Result.failure(workDataOf(UserStatusOutputKeys.FAILURE_REASON.key to "Not authrised."))
        }
        // APIコール
        val body = "key=${bbSettings.apiKey}"
        val json = HttpUtil.postParameter(Define.ATBMS_SERVER_REQUEST_USER_STATUS, body)
        // 結果
        return onPostExecute(json)
    }

    fun onPostExecute(result: JSONObject?): Result {
        val response = ResponseBody.fromJson(result)
        if (response == null) {
            return Result.failure(workDataOf(UserStatusOutputKeys.FAILURE_REASON.key to "response.body is null."))
        }
        // The status is compared ignoring case, so "OK" also succeeds; any other status falls
        // through to a failure that carries the server's message as its reason.
        if (response.status.equals("ok", true)) {
            val userStatus = response.data
            LogUtil.d(TAG, "onPostExecute data:$userStatus")
            // SDKに必要な情報をSdkConfigへ
            SdkConfigDao.getInstance().saveSdkConfigFromUserStatus(userStatus)
            // userStatusをDBへ
            UserStatusDao.getInstance().setUserStatus(
                    status = userStatus.userStatus,
                    lastCheckUserStatusTime = System.currentTimeMillis()
            )
            LogUtil.d(TAG, "ユーザーステータス取得完了")
            return Result.success()
        }
        LogUtil.d(TAG, "$result")
        return Result.failure(workDataOf(UserStatusOutputKeys.FAILURE_REASON.key to response.message))
    }


    companion object {
        const val NAME: String = "jp.valnerio.worker.api.apikey.UserStatusWorker"
    }
}
