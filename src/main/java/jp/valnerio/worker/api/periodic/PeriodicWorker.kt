/*
 * Runs BbManager's infrequent task as a WorkManager job, with SQLiteManager initialised from the
 * context when the worker is built. Any exception becomes a failed Result carrying a
 * failure-reason entry; otherwise the job reports success.
 */
package jp.valnerio.worker.api.periodic

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import jp.valnerio.Define
import jp.valnerio.manager.BbManager
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.LogUtil
import jp.valnerio.worker.api.log.SendLogOutputKeys

/**
 * 定期処理用のWorker
 */
class PeriodicWorker(
    private val context: Context,
    workerParameters: WorkerParameters

) : Worker(context, workerParameters) {

    init {
        SQLiteManager.init(context)
    }

    override fun doWork(): Result {
        LogUtil.d(TAG, "定期処理実行")

        return try {
            // A null instance skips the task but the job still returns success.
            BbManager.getInstance(context)?.apply {
                // 稀にしか実行されないタスクを実行
                infrequentlyExecutedTask()
            }

            Result.success()

        } catch (e: Exception) {
            e.printStackTrace()
            // Every exception maps to the same Define.MSG_UNKNOWN_ERROR under the FAILURE_REASON
            // key.
            Result.failure(
                workDataOf(
                    SendLogOutputKeys.FAILURE_REASON.key to Define.MSG_UNKNOWN_ERROR
                )
            )
        }
    }

    companion object {

        const val NAME = "jp.valnerio.lib.PeriodicWorker"

        private const val TAG = "PeriodicWorker"
    }
}
