/*
 * Runs as a WorkManager job that asks the server for notified contents and saves the raw reply.
 * doWork takes the API key and user id from BbSettingsDao and the paging and filter values from
 * inputData. If either setting is missing, it fails early and puts a FAILURE_REASON in the output;
 * otherwise it posts a form string through HttpUtil.postParameter. onPostExecute parses the reply
 * with ResponseBody.fromJson. Only when the status is "ok" does it write the whole JSON text to
 * shared preferences; the success result carries no output data.
 */
package jp.valnerio.worker.api.content

import android.content.Context

import androidx.preference.PreferenceManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.logic.preference.StringPreference
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.HttpUtil
import jp.valnerio.utils.LogUtil

import org.json.JSONObject

/**
 * 通知コンテンツ取得処理
 */
class NotifiedContentWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    private val pref = PreferenceManager.getDefaultSharedPreferences(context)
    var notifiedContentResponse: String by StringPreference(pref, Define.KEY_NOTIFIED_RESPONSE_BODY, "")

    init {
        // Runs at construction, so it has happened before doWork queries BbSettingsDao.
        SQLiteManager.init(context)
    }

    override fun doWork(): Result {
        LogUtil.d(TAG, "通知コンテンツ取得開始")

        val libSettings = BbSettingsDao.getInstance().getBbSettings()

        // 入力値の取得
        val sendCategory = inputData.getInt(NotifiedContentInputKeys.SEND_CATEGORY.key, 0)
        val page = inputData.getInt(NotifiedContentInputKeys.PAGE.key, 0)
        val pageSize = inputData.getInt(NotifiedContentInputKeys.PAGE_SIZE.key, 0)
        // from and to may be null, and string templates then send the literal text null.
        val from = inputData.getString(NotifiedContentInputKeys.FROM.key)
        val to = inputData.getString(NotifiedContentInputKeys.TO.key)

        val key: String = libSettings.apiKey

        // ライブラリ設定が行われていなければ即時終了
        if (key.isEmpty()) {
            return Result.failure(
                workDataOf(
                    NotifiedContentOutputKeys.FAILURE_REASON.key to "Not found API Key."
                )
            )
        }

        val userId = libSettings.userId
        if (userId == 0L) {
            return Result.failure(
                workDataOf(
                    NotifiedContentOutputKeys.FAILURE_REASON.key to "Not found userId."
                )
            )
        }

        // APIへ送信するデータの組み立て
        var postData = "key=${key}"
        // With sendCategory 2, page 1, pageSize 20 and no dates, the body becomes
        // key=…&userdevice_id=…&send_category=2&page=1&page_size=20&from=null&to=null.
        postData += "&userdevice_id=${userId}"
        postData += "&send_category=${sendCategory}"
        postData += "&page=${page}"
        postData += "&page_size=${pageSize}"
        postData += "&from=${from}"
        postData += "&to=${to}"

        // APIキーはログに出さない
        LogUtil.d(TAG, "param: ${postData.replace(key, "****")}")

        return onPostExecute(
            HttpUtil.postParameter(
                Define.ATBMS_SERVER_REQUEST_GET_NOTIFIED_CONTENTS,
                postData
            )
        )
    }

    fun onPostExecute(result: JSONObject?): Result {
        // 受信したJSONデータを解析する
        val response = ResponseBody.fromJson(result)

        // Covers both a null HTTP result and a reply that ResponseBody.fromJson could not parse.
        if (response == null) {
            return Result.failure(
                workDataOf(
                    NotifiedContentOutputKeys.FAILURE_REASON.key to "response.body is null."
                )
            )
        }

        // レスポンスが期待通りかチェック
        if (response.status.equals("ok", true)) {

            // Stores the unparsed reply text rather than the ResponseBody, so readers of this
            // preference must parse it again.
            notifiedContentResponse = result.toString()

            return Result.success()
        } else {
            LogUtil.d(TAG, "" + result)
            return Result.failure(
                workDataOf(
                    NotifiedContentOutputKeys.FAILURE_REASON.key to response.message
                )
            )
        }
    }

    companion object {
        private const val TAG = "NotifiedContentWorker"

        const val NAME = "jp.valnerio.worker.api.content.NotifiedContentWorker"
    }
}
