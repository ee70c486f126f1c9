/*
 * Registers the device's push token with the server as a WorkManager job. Each run first checks
 * the retry cap, then reads the settings, user status and SDK config from the DAOs. It retries
 * until the API key is authorized and the user has agreed, unless agreement is not required. It
 * then posts the token, user ID and API key, and onPostExecute maps the JSON reply to a
 * WorkManager result.
 */
package jp.valnerio.worker.api.devicetoken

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

class DeviceTokenWorker(
        private val context: Context,
        workerParameters: WorkerParameters
): Worker(context, workerParameters) {
    companion object {
        const val NAME = "jp.valnerio.worker.api.apikey.DeviceTokenWorker"
        private const val TAG = "DeviceTokenWorker"
    }

    /**
     * The DAOs read in doWork use SQLite, so the manager is set up before any run.
     */
    init {
        SQLiteManager.init(context)
    }

    override fun doWork(): Result {
        LogUtil.d(TAG, "デバイストークン登録開始")
        // runAttemptCount starts at 0, so attempts 0 to 10 go ahead and the twelfth attempt ends
        // the work as failed.
        if(runAttemptCount > 10) {
            return Result.failure(workDataOf(DeviceTokenOutputKeys.FAILURE_REASON.key to "Limit retry."))
        }

        val bbSettings = BbSettingsDao.getInstance().getBbSettings()
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        val sdkConfig = SdkConfigDao.getInstance().getSdkConfig()
        if (userStatus.apikey_authorized != 1) {
            //APIキーが認証されるまで待つ
            return Result.retry()
        }
        // A timestamp of 0 or less means no agreement has been recorded yet.
        if (bbSettings.agreementTimeStamp <= 0L && !sdkConfig.isAgreementNotRequired) {
            return Result.retry()
        }

        // A missing token fails at once, since retrying cannot supply it.
        val tokenString = inputData.getString(DeviceTokenInputKeys.TOKEN.key) ?: return Result.failure(workDataOf(DeviceTokenOutputKeys.FAILURE_REASON.key to "Not found token."))

        val param = "token=$tokenString&userdevice_id=${bbSettings.userId}&key=${bbSettings.apiKey}"
        // APIキーはログに出さない
        LogUtil.d(TAG, "param: token=$tokenString&userdevice_id=${bbSettings.userId}&key=***")
        return onPostExecute(HttpUtil.postParameter(Define.ATBMS_SERVER_REQUEST_REGISTER_DEVICE_TOKEN, param))
    }

    fun onPostExecute(result: JSONObject?): Result {
        // A null or unparseable reply, such as from a network error, is treated as transient and
        // retried.
        val responseBody = ResponseBody.fromJson(result) ?: return Result.retry()

        return when {
            responseBody.status.equals("ok", ignoreCase = true) -> {
                // 登録完了
                LogUtil.d(TAG, "デバイストークン登録完了")
                Result.success()
            }
            else -> {
                LogUtil.d(TAG, "$result")
                // Any status other than ok is final, and the server's message becomes the failure
                // reason.
                Result.failure(workDataOf(DeviceTokenOutputKeys.FAILURE_REASON.key to responseBody.message))
            }

        }
    }

}
