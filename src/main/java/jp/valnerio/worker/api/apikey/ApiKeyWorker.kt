/*
 * Runs as a WorkManager Worker that authenticates the stored API key with the server and records
 * the outcome locally. doWork reads the key, user id and agreement timestamp from BbSettingsDao,
 * gathers device and permission facts, and posts them as one parameter string through HttpUtil. It
 * then hands the JSON reply to onPostExecute, which parses it with ResponseBody.fromJson. On an ok
 * status it saves the SDK config, marks the user authorized and stores a positive user device id.
 * Otherwise it fails with a FAILURE_REASON message in the output data.
 */
package jp.valnerio.worker.api.apikey

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.entities.local.LocalBbSettings
import jp.valnerio.enumurate.Authorized
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.manager.notification.BbNotificationManager
import jp.valnerio.utils.HttpUtil
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.utils.PermissionUtil
import org.json.JSONObject

/**
 * APIキー認証要求
 */
class ApiKeyWorker(private val context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {
    companion object {
        private const val TAG = "ApiKeyWorker"
        const val NAME = "jp.valnerio.worker.api.apikey.ApiKeyWorker"

        /**
         * Sent as 1 for the true case of two flags, newdevice when no user id is stored and
         * bluetooth_enabled when Bluetooth is on; the false case sends 0.
         */
        private const val FLG_AUTHRISED = 1
    }

    init {
        // Runs at construction, so SQLiteManager is set up before doWork uses BbSettingsDao,
        // SdkConfigDao and UserStatusDao.
        SQLiteManager.init(context)
    }

    /**
     * バックグラウンド処理
     */
    override fun doWork(): Result {
        LogUtil.d(TAG, "APIキー認証開始")
        val bbSettings: LocalBbSettings = BbSettingsDao.getInstance().getBbSettings()
        val apikey: String? = bbSettings.apiKey
        var userDeviceId: Long = bbSettings.userId
        // A stored userId of 0 means no device id has been assigned yet: userId 0 gives
        // newdevice=1, userId 42 gives newdevice=0.
        val newDeviceInt = if (userDeviceId == 0L) FLG_AUTHRISED else 0

        // 利用規約同意
        var termsAgreedInt = 0
        // Any positive agreement timestamp counts as agreed; 0 or a negative value sends
        // terms_agreed=0.
        if (bbSettings.agreementTimeStamp > 0) {
            termsAgreedInt = 1
        }
        val adId = LibraryUtil.getAdId(context)
        val model = LibraryUtil.getModelName()
        val manufacturer = Build.MANUFACTURER
        // The release string follows the prefix with no space, for example Android13.
        val os = "Android" + Build.VERSION.RELEASE
        val language = LibraryUtil.getLanguage(context)
        val country = LibraryUtil.getCountry(context)
        val sdk = Define.ATBMS_VERSION
        val locationEnabled = PermissionUtil.getLocationPermission(context)
        val bluetoothEnabled = if (LibraryUtil.isBluetoothEnabled()) FLG_AUTHRISED else 0
        val notificationEnabled = LibraryUtil.getNotificationAuthorizationStatus(
            context,
            BbNotificationManager.getInstance(context).channelId
        )
        // The key is checked only after the device facts are gathered; a null or empty key fails
        // here without any network call and puts the reason in the output data.
        if (apikey.isNullOrEmpty()) {
            val output = workDataOf(
                ApiKeyOutputKeys.FAILURE_REASON.key to "Not found API Key."
            )
            return Result.failure(output)
        }
        // Values are joined unchanged as key=value pairs separated by &. location_enabled sends
        // the permission field of the PermissionUtil result, and user_device_id sends the stored
        // id, which is 0 for a new device.
        val parameter = "key=" + apikey +
                "&newdevice=" + newDeviceInt +
                "&adid=" + adId +
                "&manufacturer=" + manufacturer +
                "&model=" + model +
                "&os=" + os +
                "&language=" + language +
                "&country=" + country +
                "&sdk=" + sdk +
                "&terms_agreed=" + termsAgreedInt +
                "&location_enabled=" + locationEnabled.permission +
                "&bluetooth_enabled=" + bluetoothEnabled +
                "&notification_enabled=" + notificationEnabled +
                "&user_device_id=" + userDeviceId
        // The reply may be null, and onPostExecute turns that into a failure.
        val aryRet = HttpUtil.postParameter(Define.ATBMS_SERVER_REQUEST_AUTH_APIKEY, parameter)
        return onPostExecute(aryRet)
    }

    /**
     * 結果受信処理
     *
     * @param result HTTP実行結果
     */
    fun onPostExecute(result: JSONObject?): Result {
        // A null reply, or one fromJson cannot parse such as a reply without a data object, fails
        // with the same fixed reason.
        val response = ResponseBody.fromJson(result)
                ?: return Result.failure(
                    workDataOf(ApiKeyOutputKeys.FAILURE_REASON.key to "response.body is null.")
                )

        // ステータスエラーか判定する
        if (response.status.equals("ok", ignoreCase = true)) {
            // userDeviceId 取得成功
            val data = response.data
            // The SDK config is saved and the user marked authorized before the device id check,
            // so an ok reply without a positive id still succeeds.
            LogUtil.d(TAG, "onPostExecute data:" + data.toString())

            // SDKConfigマスター登録
            SdkConfigDao.getInstance().saveSdkConfigFromApiKey(data)

            // UserStatusに認証済みを設定
            UserStatusDao.getInstance().setUserStatus(authorized = Authorized.AUTHORIZED)

            // BbSettingsにuserDeviceIdを設定
            if (data.userDeviceId != null && data.userDeviceId > 0) {
                // Only an id above 0 overwrites the stored one; a null or 0 id leaves BbSettings
                // unchanged.
                BbSettingsDao.getInstance().setBbSettings(data.userDeviceId)
                Log.d(
                    "BbManagedService",
                    "userdevice_id: " + data.userDeviceId
                )
            }
            // Success carries no output data; the results are kept only through the DAOs.
            return Result.success()
        } else {
            LogUtil.d(TAG, result.toString())
            // Reached for any status other than ok in any letter case, with the server's message
            // as FAILURE_REASON.
            return Result.failure(
                workDataOf(ApiKeyOutputKeys.FAILURE_REASON.key to response.message)
            )
        }
    }
}
