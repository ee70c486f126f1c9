/*
 * Runs as a WorkManager job that asks the server whether conditional content on nearby beacons,
 * entered geofences and the nationwide geofence group has met its condition. doWork copies the API
 * key, user id and input location into fields, applies its guards, then walks the three sources in
 * turn. Each source gathers its content list and group info and hands them to
 * fireConditionalContent. That method skips content whose stored expiry has not passed and posts a
 * request for the rest. A satisfied answer registers a notification, calls the delegate and stores
 * the next expiry.
 */
package jp.valnerio.worker.api.conditionalcontent

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import jp.valnerio.Define
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.CachedBeaconDao
import jp.valnerio.dao.GeoDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.dao.UserStatusDao
import jp.valnerio.entities.coordination.ContentInfo
import jp.valnerio.entities.coordination.ContentSendSettingInfo
import jp.valnerio.entities.coordination.GroupInfo
import jp.valnerio.entities.coordination.UserGroupInfo
import jp.valnerio.entities.local.LocalGeofenceInfo
import jp.valnerio.entities.local.LocalTargetBeaconInfo
import jp.valnerio.enumurate.BeaconEvent
import jp.valnerio.manager.BbManager
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.manager.notification.BbNotificationManager
import jp.valnerio.utils.HttpUtil
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.worker.api.Content

class ConditionalContentWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    companion object {
        private const val TAG = "ConditionalContentWorker"
        const val NAME = "jp.valnerio.worker.api.apikey.ConditionalContentWorker"
    }

    /* APIキー */
    private var key = ""
    /* ユーザーID */
    private var userId: Long = 0
    /* 緯度 */
    private var latitude: Double = 0.0
    /* 経度 */
    private var longitude: Double = 0.0

    /**
     * Supplies the auto-notify flag and the delegate that is told about satisfied content.
     */
    private val bbManager: BbManager = BbManager.getInstance(context)
    /**
     * Extracts conditional content per beacon or geofence, registers notifications and provides
     * the channel id checked for permission.
     */
    private val notificationManager: BbNotificationManager = BbNotificationManager.getInstance(context)

    /**
     * Runs at construction, so the database manager is initialised before doWork makes any DAO
     * query.
     */
    init {
        SQLiteManager.init(context)
    }

    /**
     * ビーコンに対して、条件付きコンテンツが設定されているかをチェックして設定されていれば発火させる。
     */
    private fun checkConditionalContentOnBeacon(beacon: LocalTargetBeaconInfo) {
        // The group and user-group lists cover every group on the beacon, with user groups
        // flattened across groups, and go with all extracted content in a single call.
        LogUtil.d(TAG, "checkConditionalContentOnBeacon beacon:" + beacon.id)

        // ビーコンに対して下記条件のコンテンツ配信情報を抽出する
        // - 条件付きコンテンツ
        val contents = notificationManager.extractConditionalContentInfosToNotify(beacon, BeaconEvent.ENTER)
        // ビーコンに対して設定されている配信グループ情報を取得する。
        val groups = beacon.groups.map { LibraryUtil.convertBeaconGroupToGroupInfo(it) }
        // ビーコンに対して設定されているユーザー関連情報を取得する。
        val userGroups = beacon.groups.flatMap { beaconGroup -> beaconGroup.userGroups.map { LibraryUtil.convertUserGroupToUserGroupInfo(it) } }
        // ビーコンに設定されたコンテンツを発火させる
        fireConditionalContent(contents, beacon.id, groups, userGroups)
    }

    /**
     * ジオフェンスに対して、条件付きコンテンツが設定されているかをチェックして設定されていれば発火させる。
     */
    private fun checkConditionalContentOnGeofence(geofence: LocalGeofenceInfo) {
        // Mirrors the beacon path, passing the geofence id where fireConditionalContent expects a
        // beacon id.
        LogUtil.d(TAG, "checkConditionalContentOnGeofence geofence:" + geofence.id)

        // ジオフェンスに対して下記条件のコンテンツ配信情報を抽出する
        // - 条件付きコンテンツ
        val contents = notificationManager.extractConditionalContentInfosToNotify(geofence, BeaconEvent.ENTER)
        // ジオフェンスに対して設定されている配信グループ情報を取得する。
        val groups = geofence.groups.map { LibraryUtil.convertBeaconGroupToGroupInfo(it) }
        // ジオフェンスに対して設定されているユーザー関連情報を取得する。
        val userGroups = geofence.groups.flatMap { beaconGroup -> beaconGroup.userGroups.map { LibraryUtil.convertUserGroupToUserGroupInfo(it) } }
        // ジオフェンスに設定されたコンテンツを発火させる
        fireConditionalContent(contents, geofence.id, groups, userGroups)
    }

    /**
     * 全国配信のジオフェンスグループに対して、条件付きコンテンツをチェックして発火させる。
     */
    private fun checkConditionalContentOnWholeGeofenceGroup() {
        LogUtil.d(TAG, "checkConditionalContentOnWholeGeofenceGroup")

        // A null group means no nationwide group is stored, and nothing is checked.
        val group = GeoDao.getInstance().getWholeGeofenceGroup()
        if (group != null) {
            Log.d(TAG, "全国配信ジオフェンスグループ $group")
            // Content comes from the nationwide extraction rather than from the group object,
            // while the group info is built from this single group.
            val contents = notificationManager.extractConditionalContentInfosToNotifyOnWholeGeofenceGroup()
            val groups = listOf(LibraryUtil.convertBeaconGroupToGroupInfo(group))

            val userGroups = group.userGroups.map(LibraryUtil::convertUserGroupToUserGroupInfo)

            // 全国配信はビーコンID を 0 として発火させる
            fireConditionalContent(contents, 0, groups, userGroups)
        }
    }

    /**
     * Sends one server request for each content item whose stored expiry has passed; items missing
     * from the local database are skipped without logging.
     */
    private fun fireConditionalContent(
        contents: List<ContentInfo>,
        beaconId: Long,
        groups: List<GroupInfo>,
        userGroups: List<UserGroupInfo>
    ) {
        Log.d(TAG, "fireConditionalContent beaconId:$beaconId contents:${contents.size}")
        // 現在時間を計算する。
        val now = System.currentTimeMillis() / 1000
        for (c in contents) {
            val localContentInfo = GeoDao.getInstance().getContent(c.id)
            if (localContentInfo != null) {
                // 有効期限チェック
                if (now > localContentInfo.conditionalContentExpires) {
                    // The content's own group and user-group ids travel with it into the
                    // ContentInfo, separately from the lists describing the source.
                    getConditionalContent(
                        c.id,
                        beaconId,
                        c.groupId,
                        c.userGroupId,
                        groups,
                        userGroups
                    )
                }
                else {
                    LogUtil.d(TAG, "有効期限前なので問い合わせskip contentId:${c.id}")
                }
            }
        }
    }

    /**
     * Posts the location and content id. On a satisfied answer it builds the content, notifies if
     * allowed, reports to the delegate and records the next expiry.
     */
    private fun getConditionalContent(
        conetntId: Long,
        beaconId: Long,
        groupId: Long,
        userGroupId: Long,
        groups: List<GroupInfo>,
        userGroups: List<UserGroupInfo>
    ) {
        Log.d(TAG, "getConditionalContent conetntId:$conetntId  beaconId:$beaconId  groupId:$groupId  userGroupId:$userGroupId " +
            " latitude:$latitude longitude:$longitude")
        // Reads key, userId, latitude and longitude, which doWork set before any check ran; the
        // values are joined into the form body as they are.
        val parameter =
            "key=" + key +
            "&userdevice_id=" + userId +
            "&lat=" + latitude +
            "&lng=" + longitude +
            "&content_id=" + conetntId
        // サーバーへ HTTP POST送信
        val responseJson =
            HttpUtil.postParameter(
                Define.ATBMS_SERVER_REQUEST_GET_CONDITIONAL_CONTENT,
                parameter)
        // A null body covers both a missing response and a response that could not be parsed.
        val body = ResponseBody.fromJson(responseJson)
        if (body == null) {
            Log.d(TAG, "response.body is null.")
            return
        }

        // Status is matched ignoring case; any other status only logs the raw JSON.
        if (body.status.equals("ok", true)) {
            val data = body.data
            LogUtil.d(TAG, "onPostExecute data:$data")
            if (data == null) {
                Log.d(TAG, "response.body parse error.")
                return
            }

            // When the condition is not met no expiry is written, so this content is queried again
            // on the next run.
            if (data.conditionSatisfied) {
                val contentInfo = data.content?.let {
                    getContentInfo(it, groupId, userGroupId)
                }
                // Returns before the expiry update, so content not found in the database keeps
                // being queried on later runs.
                if (contentInfo == null) {
                    Log.d(TAG, "invalid contentInfo.")
                    return
                }
                // 自動通知が有効で、通知許可がある場合のみ通知登録を実行する
                if (bbManager.isAutoNotifyBeaconContent && LibraryUtil.isNotificationAuthorized(context, notificationManager.channelId)) {
                    notificationManager.registerBeaconContentNotification(beaconId, contentInfo)
                }

                // ビーコンID のマスクが指定されている場合は、ビーコンID を 0 として通知する。
                val maskBeaconId = if (UserStatusDao.getInstance().getUserStatus().mask_beacon_id == 1) {
                    0L
                } else {
                    beaconId
                }

                // 条件付きコンテンツの条件を満たしたことを通知する。
                bbManager.conditionalContentDelegate?.didConditionalContentSatisfied(
                    maskBeaconId,
                    groups,
                    userGroups,
                    listOf(contentInfo),
                )

                // 次の有効期限を登録する。
                GeoDao.getInstance().updateConditionalContentExpires(conetntId, data.expires)
            }
        }
        else {
            LogUtil.d(TAG, "$responseJson")
            return
        }
    }

    /**
     * サーバーから返されたコンテンツ設定情報とDB上のコンテンツ配信情報を合成して、クライアントプログラムに通知するための情報を作成する。
     */
    private fun getContentInfo(
        content: Content,
        groupId: Long,
        userGroupId: Long
    ): ContentInfo? {
        // Looks up the id the server returned, not the one requested, and yields null when that
        // content is absent locally.
        val dbContent = GeoDao.getInstance().getContent(content.contentId)
        return if (dbContent != null) {
            // Display fields come from the server response and send settings from the local copy;
            // a missing popup interval becomes 0.
            ContentInfo(
                content.contentId,
                content.contentUrlAndroid,
                content.contentRichUrlAndroid,
                content.contentImgUrlAndroid,
                content.contentTitle,
                content.contentMsg,
                content.contentThumbnailRectAndroid,
                content.contentPopupInterval ?: 0,
                content.contentPopupEvent,
                content.contentPubFrom,
                content.contentPubTo,
                dbContent.sendSettings.map {
                    ContentSendSettingInfo(
                        it.popupDay,
                        it.popupStartTime,
                        it.popupEndTime,
                        it.isNopopNatlholiday,
                        it.nopopDate
                    )
                },
                groupId,
                userGroupId
            )
        }
        else {
            null
        }
    }

    /**
     * Guards run in a fixed order, and each one fails with its own reason in the output data. Past
     * the guards, failed or unsatisfied requests do not change the success result.
     */
    override fun doWork(): Result {
        LogUtil.d(TAG, "条件付きコンテンツ情報取得開始")
            // DB から設定情報を取得する。
            val bbSettings = BbSettingsDao.getInstance().getBbSettings()

            val localUserStatus = UserStatusDao.getInstance().getUserStatus()
            val sdkConfig = SdkConfigDao.getInstance().getSdkConfig()
            // Stored in fields because getConditionalContent reads them from there rather than
            // taking them as parameters.
            this.key = bbSettings.apiKey
            this.userId = bbSettings.userId
            // Missing input falls back to 0.0 for latitude and longitude and to 0 for the time
            // lag, which passes the age check.
            this.latitude = inputData.getDouble(ConditionalContentInputKeys.LATITUDE.key, 0.0)
            this.longitude = inputData.getDouble(ConditionalContentInputKeys.LONGITUDE.key, 0.0)
            val timeLag = inputData.getLong(ConditionalContentInputKeys.TIMELAG.key, 0L)

            if (this.key.isEmpty()) {
                val outputData = workDataOf(ConditionalContentOutputKeys.FAILURE_REASON.key to "Not found API Key.")
                return Result.failure(outputData)
            }

            if (localUserStatus.apikey_authorized != 1) {
                val outputData = workDataOf(ConditionalContentOutputKeys.FAILURE_REASON.key to "Not authrised.")
                return Result.failure(outputData)
            }

            if (this.userId == 0L) {
                val outputData = workDataOf(ConditionalContentOutputKeys.FAILURE_REASON.key to "Not found userId.")
                return Result.failure(outputData)
            }

            // Agreement is required only when the config does not waive it; a zero timestamp means
            // the user never agreed.
            if (bbSettings.agreementTimeStamp == 0L && !sdkConfig.isAgreementNotRequired) {
                val outputData = workDataOf(ConditionalContentOutputKeys.FAILURE_REASON.key to "Not agree to the terms.")
                return Result.failure(outputData)
            }

            // With a valid period of 300, a lag of 300 passes and a lag of 301 fails.
            if (timeLag > sdkConfig.conditionalContentLocationValidPeriod) {
                val outputData = workDataOf(ConditionalContentOutputKeys.FAILURE_REASON.key to "Location is too old.")
                return Result.failure(outputData)
            }

            // キャッシュされているビーコンを取得する
            val cachedBeacons = CachedBeaconDao.getInstance().getAllCachedBeacon()
            for (cb in cachedBeacons) {
                // Cached beacons that no longer exist in the geo data are skipped.
                val beacon = GeoDao.getInstance().getBeacon(cb.beaconId)
                if (beacon != null) {
                    checkConditionalContentOnBeacon(beacon)
                }
            }

            // 進入済みで退出していないジオフェンスの条件付きコンテンツをチェック（条件付きコンテンツの場合は ENTER のみ有効）
            val geofences = GeoDao.getInstance().getAllGeofence()
            for (geofence in geofences) {
                if (!geofence.notifiedExit && geofence.notifiedEnter) {
                    checkConditionalContentOnGeofence(geofence)
                }
            }
            // 全国配信のジオフェンスグループのコンテンツをチェック
            checkConditionalContentOnWholeGeofenceGroup()

        return Result.success()
    }
}
