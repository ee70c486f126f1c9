/*
 * A WorkManager worker that refreshes which stored contents have exceeded their send limit. doWork
 * reads the API key and user id from settings and collects every content ID from GeoDao. Unless
 * the stored limit expiry is still in the future, it posts the IDs in batches through
 * requestCheckContentSendLimit. onPostExecute parses each reply, appends the exceeded IDs to a
 * shared list and saves the returned expiry. Only when every batch succeeds is the list written
 * back through GeoDao. A companion flag, shared by all instances in the process, turns away
 * overlapping runs.
 */
package jp.valnerio.worker.api.contentsendlimit

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.GeoDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.manager.BbManager
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.manager.notification.BbNotificationManager
import jp.valnerio.utils.HttpUtil
import jp.valnerio.utils.LogUtil

import org.json.JSONObject

class ContentSendLimitWorker(
        private val context: Context,
        workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val bbManager = BbManager.getInstance(context)
    private val notificationManager = BbNotificationManager.getInstance(context);

    private var latitude = 0.0
    private var longitude = 0.0
    private var key = ""
    private var userId = 0L

    /**
     * Collects exceeded IDs across all batches of one run. It is cleared before the batch loop, so
     * it never mixes results from different runs.
     */
    private val exceededLimitContentIdsTmp = mutableListOf<Long>()

    companion object {
        const val NAME = "jp.valnerio.worker.api.ContentSendLimitWorker"
        private const val TAG: String = "ContentSendLimitWorker"
        // Set just before the batch loop and reset on both the batch-failure and success paths. A
        // second run that finds it true fails with "updating." instead of waiting.
        var isUpdatingExceededContentIds = false
    }

    /**
     * Runs at construction, so the database exists before doWork touches any DAO.
     */
    init {
        /** DBの生成を行う **/
        SQLiteManager.init(context)
    }

    override fun doWork(): Result {
        LogUtil.d(TAG, "配信上限情報取得開始")

        val bbSettings = BbSettingsDao.getInstance().getBbSettings()
        val key = bbSettings.apiKey
        val userId = bbSettings.userId

        // The key is checked first, so an empty key is the reason reported even when userId is
        // also 0.
        if (key.isEmpty()) {
            return Result.failure(
                    workDataOf(ContentSendLimitOutputKeys.FAILURE_REASON.key to "Not found API Key.")
            )
        } else if (userId == 0L) {
            return Result.failure(
                    workDataOf(ContentSendLimitOutputKeys.FAILURE_REASON.key to "Not found userId.")
            )
        }

        // With no stored content there is nothing to check, so the run succeeds without setting
        // the flag or touching stored IDs.
        val contentIds = GeoDao.getInstance().getAllContent().map { it.id }
        if (contentIds.isEmpty()) {
            return Result.success()
        }

        // ユーザーステータスの配信上限有効期限と現在時刻を比較
        val loadStatusDate = UserStatusDao.getInstance()
                .getUserStatus().content_send_limit_expires
        // Converted to seconds, because the stored expiry is compared directly against this value.
        // If the expiry is still ahead, the last check is treated as current and no request is
        // made.
        val nowDate: Long = System.currentTimeMillis() / 1000

        if (nowDate < loadStatusDate) {
            return Result.success()
        }

        // updating contentSendLimitのため早期リターン
        if (isUpdatingExceededContentIds) {
            // Returned before the flag is changed, so the run that set it stays in charge of
            // resetting it.
            return Result.failure(
                    workDataOf(ContentSendLimitOutputKeys.FAILURE_REASON.key to "updating.")
            )
        } else {
            isUpdatingExceededContentIds = true
        }

        exceededLimitContentIdsTmp.clear()
        // Offsets advance by the batch maximum, which must be positive for step. If the maximum
        // were 50 with 120 IDs, offsets would be 0, 50 and 100.
        for (i in contentIds.indices step Define.BB_CHECK_CONTENT_SEND_LIMIT_PARAM_MAX) {
            LogUtil.d(TAG, "offset: $i")
            // APIで一度に取得可能なcontentIdsの個数
            var count = Define.BB_CHECK_CONTENT_SEND_LIMIT_PARAM_MAX
            // Shortens only the last batch: in that example, 100 + 50 > 120, so count becomes 20.
            if ( i + count > contentIds.size) {
                count = contentIds.size - i
            }
            if (count == 0) {
                break
            }
            LogUtil.d(TAG, "count: $count")
            // Each batch's response is handled synchronously in this call, adding to
            // exceededLimitContentIdsTmp before the next batch starts.
            val result = requestCheckContentSendLimit(key, userId, contentIds.subList(i, i + count))
            // API結果失敗時の早期リターン
            if (result is Result.Failure) {
                // Resetting here keeps later runs from being blocked. IDs gathered from earlier
                // batches are not saved.
                isUpdatingExceededContentIds = false
                return Result.failure(
                        workDataOf(ContentSendLimitOutputKeys.FAILURE_REASON.key to "error. $result")
                )
            }
        }
        LogUtil.d(TAG, "exceededLimitContentIdsTmp: $exceededLimitContentIdsTmp")
        // Receives the combined list from all batches, which is empty when no content exceeded its
        // limit.
        GeoDao.getInstance().updateExceededLimitContentIds(exceededLimitContentIdsTmp)
        isUpdatingExceededContentIds = false
        return Result.success()
    }

    /**
     * 処理結果から配信上限を超えたコンテンツIDを収集する
     *
     * @return Result
     */
    fun onPostExecute(result: JSONObject?): Result {
        // A null HTTP result or unparseable body yields null here.
        val response = ResponseBody.fromJson(result)

        // レスポンスが正常に取得できなかった場合、早期リターン
        if (response == null) {
            return Result.failure(
                    workDataOf(ContentSendLimitOutputKeys.FAILURE_REASON.key to "response.body is null.")
            )
        }
        // The comparison ignores case, so "OK" also counts as success.
        if (!response.status.equals("ok", true)) {
            LogUtil.d(TAG, "$result")
            return Result.failure(
                    workDataOf(ContentSendLimitOutputKeys.FAILURE_REASON.key to response.message)
            )
        }
        // A null data or sendLimits skips collection, yet the batch still counts as a success.
        response.data?.sendLimits?.forEach {
            if (it.limitEexceeded) {
                exceededLimitContentIdsTmp.add(it.contentId)
            }
        }
        // Every successful batch overwrites the expiry, so after several batches the last
        // response's value remains. The next doWork compares it with the current time in seconds.
        response.data?.let { UserStatusDao.getInstance().setUserStatus(contentSendLimitExpires = it.expires.toInt()) }
        return Result.success()
    }

    /**
     * Builds a form body. For example, key k, user 7 and IDs [3, 5] give
     * "key=k&userdevice_id=7&content_ids=3,5".
     */
    fun requestCheckContentSendLimit(key: String, userId: Long, contentIds: List<Long>): Result {
        // リクエストパラメータを組み立てる
        var param = "key=$key"
        param += "&userdevice_id=$userId"
        param += "&content_ids=${contentIds.joinToString(",")}"
        LogUtil.d(TAG, "requestCheckContentSendLimit param: $param")
        // The POST result, which may be null, goes straight to onPostExecute, so this returns that
        // method's Result.
        return onPostExecute(
                HttpUtil.postParameter(Define.ATBMS_SERVER_REQUEST_CHECK_CONTENT_SEND_LIMIT, param)
        )
    }
}
