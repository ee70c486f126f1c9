/*
 * Keeps a local SQLite copy of beacons, beacon groups, user groups, contents, send settings,
 * geofences and over-limit content ids, and rebuilds linked local entities from it. Most methods
 * follow one pattern: take sqliteManager.lock, open the database, do the work, log and swallow any
 * exception, then close the database. Writes run in one transaction, which is marked successful
 * only after every step finishes, so a failure rolls the whole batch back. Reads follow
 * comma-separated id columns: beacon or geofence group_ids lead to beacon groups, groups lead to
 * contents and user groups, and contents lead to send settings. The cleanup methods delete beacons
 * first and then remove groups, user groups and contents that nothing references any more.
 */
package jp.valnerio.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log

import java.util.Calendar
import java.util.Date

import jp.valnerio.Define
import jp.valnerio.entities.local.LocalBeaconGroup
import jp.valnerio.entities.local.LocalContentSendSetting
import jp.valnerio.entities.local.LocalContents
import jp.valnerio.entities.local.LocalExceededLimitContent
import jp.valnerio.entities.local.LocalGeofenceInfo
import jp.valnerio.entities.local.LocalTargetBeaconInfo
import jp.valnerio.entities.local.LocalUserGroup
import jp.valnerio.entities.sqlite.BeaconGroupTable
import jp.valnerio.entities.sqlite.ContentSendSettingTable
import jp.valnerio.entities.sqlite.ContentsTable
import jp.valnerio.entities.sqlite.ExceededLimitContentTable
import jp.valnerio.entities.sqlite.GeofenceInfoTable
import jp.valnerio.entities.sqlite.TargetBeaconInfoTable
import jp.valnerio.entities.sqlite.UserGroupTable
import jp.valnerio.enumurate.BeaconEvent
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.utils.LibraryUtil
import jp.valnerio.utils.LogUtil
import jp.valnerio.worker.api.Content
import jp.valnerio.worker.api.ContentSetting
import jp.valnerio.worker.api.Group
import jp.valnerio.worker.api.Usergroup
import jp.valnerio.worker.api.beacon.Beacon
import jp.valnerio.worker.api.beacon.Geofence
import jp.valnerio.worker.api.downloadgroups.DownloadGroup
import jp.valnerio.worker.api.wildcardbeacon.ResponseData

/**
 * Single shared instance obtained through getInstance; the private constructor stops other code
 * from creating more.
 */
internal class GeoDao private constructor() {
    /**
     * Its lock is held around every database session in this class, so only one of these methods
     * touches the database at a time.
     */
    private val sqliteManager = SQLiteManager.getInstance()

    /**
     * Upserts each send setting row for one content, inside the caller's open transaction; it
     * neither begins, ends nor closes anything itself. A setting that already exists is loaded
     * first and then overwritten field by field. Settings stored earlier but missing from the list
     * are left in place.
     */
    private fun createContentSettings(db: SQLiteDatabase, settings: List<ContentSetting>, contentId: Long){
        for (setting in settings) {
            var contentSendSetting = LocalContentSendSetting()
            // Looks the setting up by its own id, not by content id, so a setting moved to another
            // content is re-pointed by the contentsId assignment below.
            val cursorContentSetting = db.rawQuery("SELECT * from ContentSendSetting WHERE _id = ?", arrayOf(setting.contentSendSettingId.toString()))
            if (cursorContentSetting.count > 0) {
                cursorContentSetting.moveToFirst()
                contentSendSetting = getLocalContentSendSettingInstance(db, cursorContentSetting)
            }
            cursorContentSetting.close()
            // The id is set after the optional load, so a new entity also gets the server's id
            // before it is written.
            contentSendSetting.id = setting.contentSendSettingId
            contentSendSetting.contentsId = contentId
            contentSendSetting.isNopopNatlholiday = setting.isNopopNatlholiday
            contentSendSetting.nopopDate = setting.nopopDate
            contentSendSetting.popupDay = setting.popupDay
            contentSendSetting.popupStartTime = setting.popupStartTime
            contentSendSetting.popupEndTime = setting.popupEndTime
            // REPLACE removes any row that conflicts on a key and inserts this one. A failure
            // throws, and the exception reaches createContents' catch, which rolls back all
            // contents in that call.
            db.replaceOrThrow("ContentSendSetting", null, ContentSendSettingTable.getContentValues(contentSendSetting))
        }
    }

    /**
     * Deletes every Contents row that no BeaconGroup or UserGroup content_id_list mentions. It
     * runs inside the caller's transaction, so its deletes commit or roll back together with the
     * caller's other work.
     */
    private fun deleteOrphanContent(db: SQLiteDatabase) {
        LogUtil.d(TAG, "deleteOrphanContent")
        val cursor = db.rawQuery("SELECT * from Contents",
                arrayOf<String>())
        while (cursor.moveToNext()) {
            val contentId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            // Each check runs two full table scans through isOrphanContent, so the cost grows with
            // contents times groups.
            if (isOrphanContent(db, contentId)) {
                LogUtil.d(TAG, "deleteOrphanContent 削除 $contentId")
                db.delete("Contents", "_id = ?", arrayOf(contentId.toString()))
            }
        }
        cursor.close()
    }

    /**
     * Deletes every BeaconGroup row whose id appears in no TargetBeaconInfo group_ids list.
     * Callers run it before the user group and content cleanups because those checks read
     * BeaconGroup lists: removing groups first lets their user groups and contents be found
     * orphaned in the same pass.
     */
    private fun deleteOrphanGroup(db: SQLiteDatabase) {
        LogUtil.d(TAG, "deleteOrphanGroup")
        val cursor = db.rawQuery("SELECT * from BeaconGroup",
                arrayOf<String>())
        while (cursor.moveToNext()) {
            val groupId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            if (isOrphanGroup(db, groupId)) {
                LogUtil.d(TAG, "deleteOrphanGroup 削除 $groupId")
                db.delete("BeaconGroup", "_id = ?", arrayOf(groupId.toString()))
            }
        }
        cursor.close()
    }

    /**
     * Deletes every UserGroup row whose id appears in no BeaconGroup usergroup_id_list. It runs
     * after deleteOrphanGroup so that user groups of groups just removed are caught.
     */
    private fun deleteOrphanUserGroup(db: SQLiteDatabase) {
        LogUtil.d(TAG, "deleteOrphanUserGroup")
        val cursor = db.rawQuery("SELECT * from UserGroup",
                arrayOf<String>())
        while (cursor.moveToNext()) {
            val usergroupId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            if (isOrphanUserGroup(db, usergroupId)) {
                LogUtil.d(TAG, "deleteOrphanUserGroup 削除 $usergroupId")
                db.delete("UserGroup", "_id = ?", arrayOf(usergroupId.toString()))
            }
        }
        cursor.close()
    }

    /**
     * Picks one beacon from several that match the same scan. Beacons with at least one resolved
     * group are preferred, and the full list is used only if none has a group. Example: A has no
     * groups and B and C each have one, so only B and C compete. It returns null only when no
     * candidate meets the rule of the branch taken.
     */
    private fun findNearestTargetBeacon(beaconList: List<LocalTargetBeaconInfo>, mapLatitude: Double, mapLongitude: Double): LocalTargetBeaconInfo? {
        // 所属グループを持つビーコンを優先し、なければ全ビーコンを対象とする
        var locationBeaconList = ArrayList<LocalTargetBeaconInfo>()
        for (beacon in beaconList) {
            if (beacon.groups.size > 0) {
                locationBeaconList.add(beacon)
            }
        }
        // A list that is already empty stays empty here, and then the method returns null.
        if (locationBeaconList.size <= 0) {
            locationBeaconList = ArrayList()
            for (beacon in beaconList) {
                locationBeaconList.add(beacon)
            }
        }


        // The caller's position of (-1.0, -1.0) means unknown. In that case the choice is by
        // address instead of by distance.
        var targetBeacon: LocalTargetBeaconInfo? = null
        // 位置が不明な場合はアドレスなしのビーコンを選ぶ
        if (mapLatitude == -1.0 && mapLongitude == -1.0) {
            // The loop has no break, so the last candidate with an empty address wins. If every
            // candidate has an address, the result is null.
            for (beacon in locationBeaconList) {
                if (beacon.address.isEmpty()) {
                    targetBeacon = beacon
                }
            }
        } else {
            // The search starts at MAX_VALUE, so the first measured distance always replaces it.
            // The comparison is strict, so on a tie the earlier beacon is kept. Example: distances
            // 120 and 80 give the second beacon.
            var shortestDistance = java.lang.Double.MAX_VALUE
            for (beacon in locationBeaconList) {
                val distance = LibraryUtil.getDistance(mapLatitude, mapLongitude, beacon.latitude, beacon.longitude)
                if (distance < shortestDistance) {
                    shortestDistance = distance
                    targetBeacon = beacon
                }
            }
        }

        return targetBeacon
    }

    /**
     * Resolves one id string from a comma list. An empty token, as produced by splitting "" or
     * "3,,7", returns null without querying. A token that is not numeric makes toLong throw.
     */
    private fun getBeaconGroup(db: SQLiteDatabase, beaconGroupId: String): LocalBeaconGroup? {
        var localBeaconGroup: LocalBeaconGroup? = null
        if (beaconGroupId.isNotEmpty()) {
            val cursor = db.rawQuery("SELECT * from BeaconGroup WHERE _id = ?",
                    arrayOf(beaconGroupId))
            if (cursor.count > 0) {
                cursor.moveToFirst()
                localBeaconGroup = getLocalBeaconGroupInstance(db, cursor, beaconGroupId.toLong())
            }
            cursor.close()
        }
        return localBeaconGroup
    }

    /**
     * Helper that takes a String id for the list parsers and works on an already open db; it is
     * separate from the public Long overload, which opens its own session. An empty id returns
     * null.
     */
    private fun getContent(db: SQLiteDatabase, contentId: String): LocalContents? {
        var localContents: LocalContents? = null
        if (contentId.isNotEmpty()) {
            val cursor = db.rawQuery("SELECT * from Contents WHERE _id = ?",
                    arrayOf(contentId))
            if (cursor.count > 0) {
                cursor.moveToFirst()
                localContents = getLocalContentsInstance(db, cursor)
            }
            cursor.close()
        }
        return localContents
    }

    /**
     * Builds a group from the current cursor row. The raw id lists keep every token, including
     * empty ones. The resolved lists drop ids with no row: content_id_list "3,,7" keeps
     * ["3","","7"] but resolves only 3 and 7 if both exist. User groups are looked up with this
     * group's id, so only user groups whose group_id matches are attached.
     */
    private fun getLocalBeaconGroupInstance(db: SQLiteDatabase, c: Cursor, groupId: Long): LocalBeaconGroup {
        val contentIdStrList = ArrayList<String>()
        val contentIdStr = c.getString(c.getColumnIndexOrThrow("content_id_list"))
        for (contentId in contentIdStr.split(",")) {
            contentIdStrList.add(contentId)
        }
        val conditionalContentIdStrList = ArrayList<String>()
        val conditionalContentIdStr = c.getString(c.getColumnIndexOrThrow("conditional_content_id_list"))
        for (conditionalContentId in conditionalContentIdStr.split(",")) {
            conditionalContentIdStrList.add(conditionalContentId)
        }
        val usergroupIdStrList = ArrayList<String>()
        val usergroupIdStr = c.getString(c.getColumnIndexOrThrow("usergroup_id_list"))
        for (usergroupId in usergroupIdStr.split(",")) {
            usergroupIdStrList.add(usergroupId)
        }

        // Each resolved content runs its own send setting query as well, so one group costs about
        // one query per listed id plus one per content.
        val contentsList = ArrayList<LocalContents>()
        for (contentId in contentIdStrList) {
            val contents = getContent(db, contentId)
            if (contents != null) {
                contentsList.add(contents)
            }
        }

        val conditionalContentsList = ArrayList<LocalContents>()
        for (contentId in conditionalContentIdStrList) {
            val contents = getContent(db, contentId)
            if (contents != null) {
                conditionalContentsList.add(contents)
            }
        }

        val usergroups = ArrayList<LocalUserGroup>()
        for (usergroupId in usergroupIdStrList) {
            val usergroup = getUserGroup(db, usergroupId, groupId)
            if (usergroup != null) {
                usergroups.add(usergroup)
            }
        }

        // Scalar columns are read after the nested lookups. Those lookups use their own cursors,
        // so c still points at the same row.
        val id = c.getLong(c.getColumnIndexOrThrow("_id"))
        val name = c.getString(c.getColumnIndexOrThrow("name"))
        val extraInfo = c.getString(c.getColumnIndexOrThrow("extra_info"))
        val type = c.getString(c.getColumnIndexOrThrow("type"))
        return LocalBeaconGroup(
                id, name, type, extraInfo,
                contentsList, conditionalContentsList, usergroups,
                contentIdStrList, conditionalContentIdStrList, usergroupIdStrList)
    }

    /**
     * Maps the cursor's current row only. The caller must already have moved the cursor onto a
     * row.
     */
    private fun getLocalContentSendSettingInstance(db: SQLiteDatabase, c: Cursor): LocalContentSendSetting {

        val id = c.getLong(c.getColumnIndexOrThrow("_id"))
        val contentsId = c.getLong(c.getColumnIndexOrThrow("contents_id"))

        val popupDay = c.getString(c.getColumnIndexOrThrow("popup_day"))
        val popupStartTime = c.getString(c.getColumnIndexOrThrow("popup_start_time"))
        val popupEndTime = c.getString(c.getColumnIndexOrThrow("popup_end_time"))
        // Stored as an integer, not a boolean, and passed on unchanged.
        val nopopNatlholiday = c.getInt(c.getColumnIndexOrThrow("is_nopop_natlholiday"))
        val nopopDate = c.getString(c.getColumnIndexOrThrow("nopop_date"))
        return LocalContentSendSetting(id, contentsId, popupDay, popupStartTime, popupEndTime, nopopNatlholiday, nopopDate)
    }

    /**
     * Loads every send setting whose contents_id equals this row's _id, then maps the content
     * columns. A content with no settings gets an empty list, not null.
     */
    private fun getLocalContentsInstance(db: SQLiteDatabase, c: Cursor): LocalContents {
        val cursorContentSetting = db.rawQuery("SELECT * from ContentSendSetting WHERE contents_id = ?", arrayOf(c.getLong(c.getColumnIndexOrThrow("_id")).toString()))
        val contentSendSettingList = ArrayList<LocalContentSendSetting>()
        while (cursorContentSetting.moveToNext()) {
            contentSendSettingList.add(getLocalContentSendSettingInstance(db, cursorContentSetting))
        }
        cursorContentSetting.close()


        val id = c.getLong(c.getColumnIndexOrThrow("_id"))

        val contentUrl = c.getString(c.getColumnIndexOrThrow("content_url"))
        val contentRichUrl = c.getString(c.getColumnIndexOrThrow("content_rich_url"))
        val contentImageUrl = c.getString(c.getColumnIndexOrThrow("content_image_url"))
        val contentTitle = c.getString(c.getColumnIndexOrThrow("content_title"))
        val contentMessage = c.getString(c.getColumnIndexOrThrow("content_message"))
        val contentThumbnailRect = c.getString(c.getColumnIndexOrThrow("content_thumbnail_rect"))
        val contentPopupInterval = c.getInt(c.getColumnIndexOrThrow("content_popup_interval"))
        val contentPopupEvent = c.getInt(c.getColumnIndexOrThrow("content_popup_event"))
        val contentPubFrom = c.getString(c.getColumnIndexOrThrow("content_pub_from"))
        val contentPubTo = c.getString(c.getColumnIndexOrThrow("content_pub_to"))

        // This expiry is written only by updateConditionalContentExpires. createContents keeps it
        // because it starts from the loaded row and never assigns this field.
        val conditionalContentExpires = c.getLong(c.getColumnIndexOrThrow("conditional_content_expires"))

        return LocalContents(
                id, contentUrl, contentRichUrl, contentImageUrl, contentTitle, contentMessage,
                contentThumbnailRect, contentPopupInterval, contentPopupEvent,
                contentPubFrom, contentPubTo, conditionalContentExpires, contentSendSettingList)
    }

    /**
     * Maps a geofence row and resolves its groups from group_ids the same way beacons do. An empty
     * group_ids string gives an empty list.
     */
    private fun getLocalGeofenceInfoInstance(db: SQLiteDatabase, c: Cursor): LocalGeofenceInfo {
        val groupIds = c.getString(c.getColumnIndexOrThrow("group_ids"))
        val groups = ArrayList<LocalBeaconGroup>()
        for (groupId in groupIds.split(",")) {
            val localBeaconGroup = getBeaconGroup(db, groupId)
            if (localBeaconGroup != null) {
                groups.add(localBeaconGroup)
            }
        }

        val id = c.getLong(c.getColumnIndexOrThrow("_id"))
        val name = c.getString(c.getColumnIndexOrThrow("name"))
        val latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"))
        val longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"))
        val altitude = c.getDouble(c.getColumnIndexOrThrow("altitude"))
        val radius = c.getDouble(c.getColumnIndexOrThrow("address"))
        val notifiedEnter = c.getInt(c.getColumnIndexOrThrow("proximity")) == 1
        val notifiedExit = c.getInt(c.getColumnIndexOrThrow("last_detected")) == 1
        val firstEnterTime = c.getLong(c.getColumnIndexOrThrow("priority"))
        val firstExitTime = c.getLong(c.getColumnIndexOrThrow("target_beacon"))

        return LocalGeofenceInfo(id, name, longitude, latitude, altitude, radius, notifiedEnter, notifiedExit, firstEnterTime, firstExitTime, groupIds, groups)
    }

    /**
     * Maps a TargetBeaconInfo row and resolves its group_ids list into LocalBeaconGroup objects.
     */
    private fun getLocalTargetBeaconInfoInstance(db: SQLiteDatabase, c: Cursor): LocalTargetBeaconInfo {
        val groups = ArrayList<LocalBeaconGroup>()
        val groupIds = c.getString(c.getColumnIndexOrThrow("group_ids"))
        for (groupId in groupIds.split(",")) {
            val localBeaconGroup = getBeaconGroup(db, groupId)
            if (localBeaconGroup != null) {
                groups.add(localBeaconGroup)
            }
        }

        // last_detected holds seconds since the epoch and is turned into milliseconds for Date.
        // Example: 60 becomes Date(60000). Zero or a negative value is read as never detected
        // (null).
        val timestamp = c.getLong(c.getColumnIndexOrThrow("last_detected"))
        val lastDetected = if (timestamp > 0) {
            Date(timestamp * 1000)
        } else null

        val id = c.getLong(c.getColumnIndexOrThrow("_id"))
        val wildcardId = c.getLong(c.getColumnIndexOrThrow("wildcard_id"))
        val name = c.getString(c.getColumnIndexOrThrow("name"))
        val uuid = c.getString(c.getColumnIndexOrThrow("uuid"))
        val major = c.getInt(c.getColumnIndexOrThrow("major"))
        val minor = c.getInt(c.getColumnIndexOrThrow("minor"))
        val latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"))
        val longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"))
        val altitude = c.getDouble(c.getColumnIndexOrThrow("altitude"))
        val address = c.getString(c.getColumnIndexOrThrow("address"))
        val proximity = c.getInt(c.getColumnIndexOrThrow("proximity"))
        val priority = c.getInt(c.getColumnIndexOrThrow("priority"))
        val targetBeacon = c.getInt(c.getColumnIndexOrThrow("target_beacon"))
        val contentPopupNg = c.getInt(c.getColumnIndexOrThrow("content_popup_ng"))
        val groupIds2 = c.getString(c.getColumnIndexOrThrow("group_ids"))
        val attributesJson = c.getString(c.getColumnIndexOrThrow("attributes_json"))
        // These two flags are stored as integers, and only the value 1 counts as true.
        val wildcardDetected = c.getInt(c.getColumnIndexOrThrow("wildcard_detected")) == 1
        val downloadGroupBeacon = c.getInt(c.getColumnIndexOrThrow("downloadgroup_beacon")) == 1

        return LocalTargetBeaconInfo(
                id, wildcardId, name, uuid, major, minor, longitude, latitude,
                altitude, address, proximity, lastDetected, priority, targetBeacon,
                contentPopupNg, groupIds2, groups, attributesJson, wildcardDetected,
                downloadGroupBeacon)
    }

    /**
     * Same parsing as for beacon groups, except a user group has no nested user groups. Empty
     * tokens stay in the id string lists but give no content.
     */
    private fun getLocalUserGroupInstance(db: SQLiteDatabase, c: Cursor): LocalUserGroup {
        val contentIdStrList = ArrayList<String>()
        val contentIdStr = c.getString(c.getColumnIndexOrThrow("content_id_list"))
        for (contentId in contentIdStr.split(",")) {
            contentIdStrList.add(contentId)
        }
        val conditionalContentIdStrList = ArrayList<String>()
        val conditionalContentIdStr = c.getString(c.getColumnIndexOrThrow("conditional_content_id_list"))
        for (conditionalContentId in conditionalContentIdStr.split(",")) {
            conditionalContentIdStrList.add(conditionalContentId)
        }

        val contentList = ArrayList<LocalContents>()
        for (contentId in contentIdStrList) {
            val contents = getContent(db, contentId)
            if (contents != null) {
                contentList.add(contents)
            }
        }

        val conditionalContentList = ArrayList<LocalContents>()
        for (contentId in conditionalContentIdStrList) {
            val contents = getContent(db, contentId)
            if (contents != null) {
                conditionalContentList.add(contents)
            }
        }

        val id = c.getLong(c.getColumnIndexOrThrow("_id"))
        val name = c.getString(c.getColumnIndexOrThrow("name"))
        val extraInfo = c.getString(c.getColumnIndexOrThrow("extra_info"))
        val groupId = c.getLong(c.getColumnIndexOrThrow("group_id"))

        return LocalUserGroup(id, name, extraInfo, groupId, contentList, conditionalContentList, contentIdStrList, conditionalContentIdStrList)
    }

    /**
     * Unions the groups of several beacons, dropping repeated group ids and keeping the first copy
     * in first-seen order. Example: A has groups [1,2] and B has [2,3], which gives [1,2,3].
     */
    private fun getMergedGroup(beaconList: List<LocalTargetBeaconInfo>): List<LocalBeaconGroup> {
        val mergedGroupList = ArrayList<LocalBeaconGroup>()
        for (beacon in beaconList) {
            for (group in beacon.groups) {
                var candidate = false
                for (mergedGroup in mergedGroupList) {
                    if (group.id == mergedGroup.id) {
                        candidate = true
                    }
                }
                if (!candidate) {
                    mergedGroupList.add(group)
                }
            }
        }
        return mergedGroupList
    }

    /**
     * Adds one id to a comma list unless it is already a token there. Examples: ("", 5) gives "5",
     * ("3", 5) gives "3,5", and ("3,5", 5) gives "3,5" unchanged. Tokens are compared as text, so
     * "05" does not count as 5.
     */
    private fun getMergedIdList(sourceStr: String, appendId: Long): String {
        val appendIdStr = appendId.toString()
        val idList = sourceStr.split(",")
        if (idList.contains(appendIdStr)) {
            return sourceStr
        }
        return if (sourceStr.isNotEmpty()) sourceStr + "," + appendIdStr else appendIdStr
    }

    /**
     * The match needs both the user group id and the owning group id, so the same user group id
     * under another group is not returned. An empty id string returns null.
     */
    private fun getUserGroup(db: SQLiteDatabase, usergroupId: String, groupId: Long): LocalUserGroup? {
        var localUserGroup: LocalUserGroup? = null
        if (usergroupId.isNotEmpty()) {
            val cursor = db.rawQuery("SELECT * from UserGroup WHERE _id = ? AND group_id = ?",
                    arrayOf(usergroupId, groupId.toString()))
            if (cursor.count > 0) {
                cursor.moveToFirst()
                localUserGroup = getLocalUserGroupInstance(db, cursor)
            }
            cursor.close()
        }
        return localUserGroup
    }

    /**
     * Returns false as soon as contentId appears in any BeaconGroup content_id_list. Only if it is
     * still orphaned are the UserGroup lists scanned. Empty lists are skipped. Every other token
     * is parsed with parseLong, and a token that does not parse throws NumberFormatException out
     * to the public caller's catch, so that caller's transaction rolls back.
     */
    private fun isOrphanContent(db: SQLiteDatabase, contentId: Long): Boolean {
        var orphan = true
        var cursor = db.rawQuery("SELECT * from BeaconGroup",
                arrayOf<String>())
        while (cursor.moveToNext()) {
            val contentIdListStr = cursor.getString(cursor.getColumnIndexOrThrow("content_id_list"))

            if (contentIdListStr.isEmpty()) {
                continue
            }

            val contentIdList = ArrayList<Long>()
            for (contentIdStr in contentIdListStr.split(",")) {
                contentIdList.add(java.lang.Long.parseLong(contentIdStr))
            }
            if (contentIdList.contains(contentId)) {
                orphan = false
                break
            }
        }
        cursor.close()

        // The second query runs only when the group scan found no reference, which avoids a scan
        // whose result would not change anything.
        if (orphan) {
            cursor = db.rawQuery("SELECT * from UserGroup",
                    arrayOf<String>())
            while (cursor.moveToNext()) {
                val contentIdListStr = cursor.getString(cursor.getColumnIndexOrThrow("content_id_list"))

                if (contentIdListStr.isEmpty()) {
                    continue
                }

                val contentIdList = ArrayList<Long>()
                for (contentIdStr in contentIdListStr.split(",")) {
                    contentIdList.add(java.lang.Long.parseLong(contentIdStr))
                }
                if (contentIdList.contains(contentId)) {
                    orphan = false
                    break
                }
            }
            cursor.close()

        }

        return orphan
    }

    /**
     * Only TargetBeaconInfo group_ids count as references here. Parsing follows the same rules as
     * isOrphanContent: empty lists are skipped, and a token that does not parse throws.
     */
    private fun isOrphanGroup(db: SQLiteDatabase, groupId: Long): Boolean {
        var orphan = true

        val cursor = db.rawQuery("SELECT * from TargetBeaconInfo",
                arrayOf<String>())
        while (cursor.moveToNext()) {
            val groupIdStr = cursor.getString(cursor.getColumnIndexOrThrow("group_ids"))

            if (groupIdStr.isEmpty()) {
                continue
            }

            val groupIdList = ArrayList<Long>()
            for (str in groupIdStr.split(",")) {
                groupIdList.add(java.lang.Long.parseLong(str))
            }
            if (groupIdList.contains(groupId)) {
                orphan = false
                break
            }
        }
        cursor.close()
        return orphan
    }

    /**
     * Returns false once usergroupId appears in any BeaconGroup usergroup_id_list. Empty lists are
     * skipped.
     */
    private fun isOrphanUserGroup(db: SQLiteDatabase, usergroupId: Long): Boolean {
        var orphan = true
        var cursor = db.rawQuery("SELECT * from BeaconGroup",
                arrayOf<String>())
        while (cursor.moveToNext()) {
            val beaconGroupStr = cursor.getString(cursor.getColumnIndexOrThrow("usergroup_id_list"))

            if (beaconGroupStr.isEmpty()) {
                continue
            }

            val usergroupIdList = ArrayList<Long>()
            for (str in beaconGroupStr.split(",")) {
                usergroupIdList.add(java.lang.Long.parseLong(str))
            }
            if (usergroupIdList.contains(usergroupId)) {
                orphan = false
                break
            }
        }
        cursor.close()

        return orphan
    }

    /**
     * Upserts the server's beacon groups in one transaction. Group ids below zero are skipped. An
     * existing group is loaded first, and then its name, extra info, type and three id lists are
     * replaced. Any exception is logged and not rethrown, so the caller cannot tell whether the
     * batch was saved or rolled back.
     */
    internal fun createBeaconGroup(groupList: List<Group>) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()
                for (group in groupList) {
                    // Skips only this entry. The rest of the list is still processed.
                    if (group.groupId < 0) continue

                    var localBeaconGroup = LocalBeaconGroup()
                    val cursor = db!!.rawQuery("SELECT * from BeaconGroup WHERE _id = ?", arrayOf(group.groupId.toString()))
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        localBeaconGroup = getLocalBeaconGroupInstance(db, cursor, group.groupId)
                    }
                    cursor.close()
                    localBeaconGroup.id = group.groupId
                    localBeaconGroup.name = group.name
                    localBeaconGroup.extraInfo = group.extraInfo
                    localBeaconGroup.type = group.groupType.toString()
                    // The server's comma strings are split straight into lists, so an empty string
                    // becomes a list holding one empty token.
                    localBeaconGroup.contentIdList = group.contentIds.split(",")
                    localBeaconGroup.conditionalContentIdList = group.conditionalContentIds.split(",")
                    localBeaconGroup.userGroupIdList = group.usergroupIds.split(",")
                    db.replaceOrThrow("BeaconGroup", null, BeaconGroupTable.getContentValues(localBeaconGroup))
                }
                // Reached only if every replace succeeded. Without this call, endTransaction rolls
                // back.
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                // Runs in finally so the transaction is always closed, committing or rolling back
                // depending on whether it was marked successful.
                db?.endTransaction()
            }
            // The close happens after endTransaction and while the lock is still held, so no other
            // method in this class reopens the database in between.
            db?.close()
        }
    }

    /**
     * Upserts server beacons in one transaction, storing each as a non-download-group beacon with
     * no detection time. An existing row with the same id is loaded first, and then its identity,
     * position and flag fields are replaced from the server data.
     */
    internal fun createBeacons(beaconList: List<Beacon>) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()
                for (beacon in beaconList) {
                    //UUID Major Minor Addressがすべて一致しているデータがある場合は登録しない
                    val cursorDuplicated = db!!.rawQuery("SELECT * from TargetBeaconInfo WHERE _id != 0 AND uuid = ? AND major = ? AND minor = ? AND address = ?", arrayOf(beacon.uuid, beacon.major.toString(), beacon.minor.toString(), beacon.address))
                    val countDuplicated = cursorDuplicated.count
                    cursorDuplicated.close()
                    // Any non-zero-id row with the same uuid, major, minor and address blocks the
                    // write, including a row that has this same beaconId. A beacon sent again with
                    // unchanged identity fields therefore keeps its stored values.
                    if (countDuplicated != 0) continue

                    val beaconId = beacon.beaconId

                    LogUtil.d(TAG, "register beacon: $beaconId")
                    var targetBeaconInfo = LocalTargetBeaconInfo()
                    val cursor = db.rawQuery("SELECT * from TargetBeaconInfo WHERE _id = ?", arrayOf(beaconId.toString()))
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        targetBeaconInfo = getLocalTargetBeaconInfoInstance(db, cursor)
                    }
                    cursor.close()
                    targetBeaconInfo.id = beaconId
                    targetBeaconInfo.name = beacon.name
                    // The UUID is normalized before storing, so lookups that pass a normalized
                    // UUID can match it.
                    targetBeaconInfo.uuid = LibraryUtil.normalizeUUID(beacon.uuid)
                    targetBeaconInfo.major = beacon.major
                    targetBeaconInfo.minor = beacon.minor
                    targetBeaconInfo.address = beacon.address

                    targetBeaconInfo.wildCardId = beacon.wildcardId
                    targetBeaconInfo.priority = beacon.priority
                    targetBeaconInfo.targetBeacon = beacon.isTargetbeacon

                    targetBeaconInfo.longitude = beacon.longitude
                    targetBeaconInfo.latitude = beacon.latitude
                    targetBeaconInfo.altitude = beacon.altitude
                    targetBeaconInfo.proximity = beacon.proximity
                    targetBeaconInfo.contentPopupNg = beacon.isPopupNg
                    targetBeaconInfo.attributesJson = beacon.attributesJson

                    // Detection time is cleared on every write from server data, and groupIds is
                    // replaced by the server's list, not merged.
                    targetBeaconInfo.lastDetected = null
                    targetBeaconInfo.groupIds = beacon.groups


                    // Setting false keeps this row out of deleteDLGroupData and lets findBeacon's
                    // first two queries match it.
                    targetBeaconInfo.downloadGroupBeacon = false


                    db.replaceOrThrow("TargetBeaconInfo", null, TargetBeaconInfoTable.getContentValues(targetBeaconInfo))
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Upserts contents and then their send settings, all in one transaction. An existing content
     * is loaded first, and the new content fields are then assigned, so the stored conditional
     * expiry is carried over. A send setting failure rolls back every content in this call.
     */
    internal fun createContents(contentList: List<Content>) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                for (content in contentList) {
                    LogUtil.d(TAG, "createContents contentId:"+ content.contentId)

                    var contents = LocalContents()
                    val cursor = db!!.rawQuery("SELECT * from Contents WHERE _id = ?", arrayOf(content.contentId.toString()))
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        contents = getLocalContentsInstance(db, cursor)
                    }
                    cursor.close()
                    contents.id = content.contentId

                    contents.contentUrl = content.contentUrlAndroid
                    contents.contentRichUrl = content.contentRichUrlAndroid
                    contents.contentImageUrl = content.contentImgUrlAndroid
                    contents.contentTitle = content.contentTitle
                    contents.contentMessage = content.contentMsg
                    contents.contentThumbnailRect = content.contentThumbnailRectAndroid
                    contents.contentPopupInterval = content.contentPopupInterval
                    contents.contentPopupEvent = content.contentPopupEvent
                    contents.contentPubFrom = content.contentPubFrom
                    contents.contentPubTo = content.contentPubTo

                    // The content row is written before its settings, so each setting refers to a
                    // content row that already exists in this transaction.
                    db.replaceOrThrow("Contents", null, ContentsTable.getContentValues(contents))

                    val settings = content.contentSettings
                    // A null settings list means no settings were sent. Existing settings are left
                    // in place, not removed.
                    if (settings != null) {
                        createContentSettings(db, settings, content.contentId)
                    }
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Stores download groups and the beacons listed for them, all in one transaction. Each group
     * with an id of zero or more is upserted the same way createBeaconGroup does it. Then every
     * "beaconId/uuid/major/minor" entry is upserted as a target beacon, and this group's id is
     * added to that beacon's group_ids.
     */
    internal fun createDownloadGroupAndBeacons(groupList: List<DownloadGroup>) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()
                LogUtil.d(TAG, "createDownloadGroupAndBeacons groupList: ${groupList.size}")

                for (dlGroupData in groupList) {
                    if (dlGroupData.groupId < 0) continue

                    //コンテンツ以外を保存
                    var localBeaconGroup = LocalBeaconGroup()

                    val cursor = db!!.rawQuery("SELECT * from BeaconGroup WHERE _id = ?", arrayOf(dlGroupData.groupId.toString()))
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        localBeaconGroup = getLocalBeaconGroupInstance(db, cursor, dlGroupData.groupId)
                    }
                    cursor.close()
                    localBeaconGroup.id = dlGroupData.groupId
                    localBeaconGroup.name = dlGroupData.name
                    localBeaconGroup.extraInfo = dlGroupData.extraInfo
                    localBeaconGroup.type = dlGroupData.groupType.toString()
                    localBeaconGroup.contentIdList = dlGroupData.contentIds.split(",")
                    localBeaconGroup.conditionalContentIdList = dlGroupData.conditionalContentIds.split(",")
                    localBeaconGroup.userGroupIdList = dlGroupData.usergroupIds.split(",")
                    db.replaceOrThrow("BeaconGroup", null, BeaconGroupTable.getContentValues(localBeaconGroup))

                    LogUtil.d(TAG, "group: ${dlGroupData.groupId} beacons: ${dlGroupData.beacons.size}")
                    //ビーコンを保存

                    for (idStr in dlGroupData.beacons) {
                        // "beaconId/uuid/major/minor" の形式
                        val ids = idStr.split("/")
                        // Entries without exactly four parts, or whose id, major or minor contain
                        // characters other than digits, are skipped without error.
                        if (ids.size != 4) continue
                        if (!TextUtils.isDigitsOnly(ids[0])) continue
                        if (!TextUtils.isDigitsOnly(ids[2])) continue
                        if (!TextUtils.isDigitsOnly(ids[3])) continue
                        val beaconId = ids[0].toLong()
                        val uuid = ids[1]
                        val major = ids[2].toInt()
                        val minor = ids[3].toInt()

                        var targetBeaconInfo = LocalTargetBeaconInfo()
                        val cursor2 = db.rawQuery("SELECT * from TargetBeaconInfo WHERE _id = ?", arrayOf(beaconId.toString()))
                        // An existing beacon keeps all its stored fields, including its
                        // downloadGroupBeacon flag. So a beacon first stored by createBeacons
                        // stays flagged false and is not removed by deleteDLGroupData.
                        if (cursor2.count > 0) {
                            cursor2.moveToFirst()
                            targetBeaconInfo = getLocalTargetBeaconInfoInstance(db, cursor2)
                        } else {
                            // A new row is flagged as a download-group beacon. That flag is what
                            // deleteDLGroupData and findBeacon's third query select on.
                            targetBeaconInfo.id = beaconId
                            targetBeaconInfo.uuid = LibraryUtil.normalizeUUID(uuid)
                            targetBeaconInfo.major = major
                            targetBeaconInfo.minor = minor

                            targetBeaconInfo.downloadGroupBeacon = true
                        }
                        cursor2.close()

                        targetBeaconInfo.targetBeacon = 1
                        // Merging instead of replacing lets one beacon belong to several download
                        // groups. Example: beacon 42 listed under groups 7 and then 9 ends with
                        // "7,9". Running the same data again adds nothing.
                        targetBeaconInfo.groupIds = getMergedIdList(targetBeaconInfo.groupIds, dlGroupData.groupId)

                        db.replaceOrThrow("TargetBeaconInfo", null, TargetBeaconInfoTable.getContentValues(targetBeaconInfo))
                    }
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Deletes every geofence row whose proximity column is 0, then upserts each received geofence,
     * all in one transaction. Rows with any other proximity value that the server no longer sends
     * are kept. An existing geofence is loaded first, so the fields not assigned below keep their
     * stored values.
     */
    internal fun createGeofence(geofenceList: List<Geofence>) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                //proximity=0のジオフェンスデータを削除

                val cursor = db!!.rawQuery("SELECT * from GeofenceInfo WHERE proximity = 0",
                        arrayOf<String>())
                while (cursor.moveToNext()) {
                    val geofenceId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                    db.delete("GeofenceInfo", "_id = ?", arrayOf(geofenceId.toString()))
                }
                cursor.close()

                for (geofence in geofenceList) {
                    val geofenceId = geofence.geofenceId

                    var localGeofenceInfo = LocalGeofenceInfo()
                    val cursor2 = db.rawQuery("SELECT * from GeofenceInfo WHERE _id = ?", arrayOf(geofenceId.toString()))
                    if (cursor2.count > 0) {
                        cursor2.moveToFirst()
                        localGeofenceInfo = getLocalGeofenceInfoInstance(db, cursor2)
                    }
                    cursor2.close()
                    localGeofenceInfo.id = geofenceId
                    localGeofenceInfo.name = geofence.name
                    localGeofenceInfo.latitude = geofence.latitude
                    localGeofenceInfo.longitude = geofence.longitude
                    localGeofenceInfo.altitude = geofence.altitude
                    localGeofenceInfo.radius = geofence.radius
                    // group_ids is replaced, not merged, with the server's string.
                    localGeofenceInfo.groupIds = geofence.groups

                    db.replaceOrThrow("GeofenceInfo", null, GeofenceInfoTable.getContentValues(localGeofenceInfo))
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Upserts user groups, skipping entries where either id is below zero. The existing-row lookup
     * uses the pair of user group id and group id, matching how getUserGroup reads them.
     * contentIdList and conditionalContentIdList are replaced by splitting the server's comma
     * strings.
     */
    internal fun createUserGroup(userGroupList: List<Usergroup>) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()
                for (userGroup in userGroupList) {
                    //コンテンツ以外を保存
                    if (userGroup.groupId < 0 || userGroup.usergroupId < 0) continue
                    var localUserGroup = LocalUserGroup()
                    val cursor = db!!.rawQuery("SELECT * from UserGroup WHERE _id = ? AND group_id = ?", arrayOf(userGroup.usergroupId.toString(), userGroup.groupId.toString()))
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        localUserGroup = getLocalUserGroupInstance(db, cursor)
                    }
                    cursor.close()

                    localUserGroup.id = userGroup.usergroupId
                    localUserGroup.name = userGroup.name
                    localUserGroup.extraInfo = userGroup.extraInfo
                    localUserGroup.groupId = userGroup.groupId
                    localUserGroup.contentIdList = userGroup.contentIds.split(",")
                    localUserGroup.conditionalContentIdList = userGroup.conditionalContentIds.split(",")

                    db.replaceOrThrow("UserGroup", null, UserGroupTable.getContentValues(localUserGroup))
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Stores one beacon that the server resolved for a wildcard scan. Identity comes from the scan
     * (normalized UUID, major, minor, address), and name, position, proximity, attributes and
     * groups come from the response. The detection time is now. An existing row with the same id
     * is loaded first and then overwritten.
     */
    internal fun createWildcardDetectedBeacon(findUuid: String, findMajor: Int, findMinor: Int, findAddress: String, res: ResponseData) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                val beaconId = res.beaconId

                var targetBeaconInfo = LocalTargetBeaconInfo()
                val cursor = db!!.rawQuery("SELECT * from TargetBeaconInfo WHERE _id = ?", arrayOf(beaconId.toString()))
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    targetBeaconInfo = getLocalTargetBeaconInfoInstance(db, cursor)
                }
                cursor.close()
                targetBeaconInfo.id = beaconId
                targetBeaconInfo.name = res.name
                targetBeaconInfo.uuid = LibraryUtil.normalizeUUID(findUuid)
                targetBeaconInfo.major = findMajor
                targetBeaconInfo.minor = findMinor
                targetBeaconInfo.address = findAddress


                targetBeaconInfo.lastDetected = Date()
                // The row counts as a target only when the response lists at least one group.
                targetBeaconInfo.targetBeacon = if (res.groupIds.isNotEmpty()) 1 else 0
                targetBeaconInfo.latitude = res.latitude
                targetBeaconInfo.longitude = res.longitude
                targetBeaconInfo.altitude = res.altitude
                targetBeaconInfo.proximity = res.proximity
                targetBeaconInfo.attributesJson = res.attributesJson

                // The flag lets findWildcardDetectedBeacon find this row later.
                targetBeaconInfo.wildcardDetected = true
                targetBeaconInfo.groupIds = res.groupIds
                targetBeaconInfo.downloadGroupBeacon = false


                db.replaceOrThrow("TargetBeaconInfo", null, TargetBeaconInfoTable.getContentValues(targetBeaconInfo))
                // The single replace still goes through a transaction, so a failure leaves the
                // table unchanged.
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }


    /**
     * Removes one beacon row by id. It does not run the orphan cleanup, so its groups and contents
     * stay until a later cleanup.
     */
    internal fun deleteBeacon(beaconId: Long) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                db!!.delete("TargetBeaconInfo", "_id = ?", arrayOf(beaconId.toString()))

                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Removes download-group beacons and then whatever they alone referenced. The ids are
     * collected and the cursor closed before any delete, so the scan does not run over rows being
     * removed. A beacon that still has a CachedBeacon row is kept, since it is recorded as
     * currently entered. All deletes share one transaction.
     */
    internal fun deleteDLGroupData() {
        LogUtil.d(TAG, "deleteDLGroupData")
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                //ビーコン削除
                val beaconIds = ArrayList<Long>()
                val cursor = db!!.rawQuery("SELECT * from TargetBeaconInfo where downloadgroup_beacon = 1",
                        arrayOf<String>())
                while (cursor.moveToNext()) {
                    val beaconId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                    beaconIds.add(beaconId)
                }
                cursor.close()

                LogUtil.d(TAG, "beaconIds: ${beaconIds.size}")

                for (beaconId in beaconIds) {
                    //すでにビーコン滞在中でないかチェック
                    val cursor2 = db.rawQuery("SELECT * from CachedBeacon where beacon_id = ?",
                            arrayOf(beaconId.toString()))
                    val dataCount2 = cursor2.count
                    cursor2.close()

                    // Zero matching CachedBeacon rows means the beacon is not in use, so it is
                    // deleted. Otherwise it waits for a later call.
                    if (dataCount2 == 0) {
                        db.delete("TargetBeaconInfo", "_id = ?", arrayOf(beaconId.toString()))
                    } else {
                        LogUtil.d(TAG, "Enter中なので削除skip beaconId:$beaconId")
                    }
                }

                // The order matters: groups first, then user groups that only those groups listed,
                // then contents that only those groups or user groups listed.
                deleteOrphanGroup(db)
                deleteOrphanUserGroup(db)
                deleteOrphanContent(db)

                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Deletes non-download-group beacons last detected one calendar day ago or earlier, then runs
     * the same orphan cleanup as deleteDLGroupData.
     */
    internal fun deleteNonDetectedBeacon() {
        LogUtil.d(TAG, "deleteNonDetectedBeacon")
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                //過去２４時間以内に検知されたビーコンのみを残す
                val cal = Calendar.getInstance()
                // Subtracts one calendar day, not a fixed 86400 seconds, so the window follows
                // daylight-saving changes.
                cal.add(Calendar.DATE, -1)
                // Converted to seconds to match how last_detected is read. Example: with now at
                // 100000 s on a day without a clock change, the cutoff is 13600 s, and a row
                // detected at 13600 s is deleted.
                val yesterdayTimestamp = cal.time.time / 1000
                // A NULL last_detected never satisfies <= in SQL, so such rows are kept. A stored
                // 0 is below any recent cutoff and is deleted.
                db!!.delete("TargetBeaconInfo", "last_detected <= ? and downloadgroup_beacon = 0", arrayOf(yesterdayTimestamp.toString()))

                deleteOrphanGroup(db)
                deleteOrphanUserGroup(db)
                deleteOrphanContent(db)

                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Deletes only the group row with id 0, the row getWholeGeofenceGroup reads. Orphan cleanup is
     * not run.
     */
    internal fun deleteWholeGeofenceGroup() {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                db!!.delete("BeaconGroup", "_id = ?", arrayOf("0"))

                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Resolves a scan to one stored beacon, or null if there is no match or an exception occurs,
     * since the result is assigned only after every query succeeds. Reads use readableDatabase
     * without a transaction. Rows with _id 0 are excluded from all four queries.
     */
    internal fun findBeacon(uuid: String, major: Int, minor: Int, address: String, latitude: Double, longitude: Double): LocalTargetBeaconInfo? {
        LogUtil.d(TAG, "findBeacon $uuid $major $minor $address $latitude $longitude")
        var targetBeacon: LocalTargetBeaconInfo? = null
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val beaconList = ArrayList<LocalTargetBeaconInfo>()

                // With a known address, three steps run in order, each only if the one before
                // found nothing: match uuid and address while ignoring major and minor, then match
                // uuid, major and minor among rows stored with an empty address, then fall back to
                // download-group beacons.
                if (address != Define.UNKNOWN_BDADDRESS) {
                    //ダウンロードブループ所属ではないTargetBeaconInfoに該当があるか
                    val cursor = db!!.rawQuery("SELECT * from TargetBeaconInfo WHERE downloadgroup_beacon = 0 AND _id != 0 AND uuid = ? AND address = ?",
                            arrayOf(uuid, address))
                    while (cursor.moveToNext()) {
                        beaconList.add(getLocalTargetBeaconInfoInstance(db, cursor))
                    }
                    cursor.close()
                    if (beaconList.size == 0) {
                        //アドレス以外の情報で一致する情報があるか
                        val cursor2 = db.rawQuery("SELECT * from TargetBeaconInfo WHERE downloadgroup_beacon = 0 AND _id != 0 AND uuid = ? AND major = ? AND minor = ? AND address = ?",
                                arrayOf(uuid, major.toString(), minor.toString(), ""))
                        while (cursor2.moveToNext()) {
                            beaconList.add(getLocalTargetBeaconInfoInstance(db, cursor2))
                        }
                        cursor2.close()
                    }
                    if (beaconList.size == 0) {
                        //ダウンロードグループ所属の一致するビーコンから所属グループを結合し１つのTargetBeaconInfoとして返す
                        val dlBeaconList = ArrayList<LocalTargetBeaconInfo>()
                        val cursor3 = db.rawQuery("SELECT * from TargetBeaconInfo WHERE downloadgroup_beacon = 1 AND _id != 0 AND uuid = ? AND major = ? AND minor = ?",
                                arrayOf(uuid, major.toString(), minor.toString()))
                        while (cursor3.moveToNext()) {
                            dlBeaconList.add(getLocalTargetBeaconInfoInstance(db, cursor3))
                        }
                        cursor3.close()
                        // Download-group rows sharing uuid, major and minor are folded into one
                        // beacon. Example: rows with groups [1] and [2] give the first row with
                        // groups [1,2]. Only groups is replaced; that row's own groupIds string is
                        // unchanged.
                        if (dlBeaconList.size > 0) {
                            val dlTargetBeacon = dlBeaconList[0]
                            val mergeGroup = getMergedGroup(dlBeaconList)
                            dlTargetBeacon.groups = mergeGroup
                            beaconList.add(dlTargetBeacon)
                        }
                    }

                } else {
                    // With an unknown address, any non-zero-id row with the same uuid, major and
                    // minor is a candidate, whether or not it is a download-group beacon.
                    val cursor = db!!.rawQuery("SELECT * from TargetBeaconInfo WHERE _id != 0 AND uuid = ? AND major = ? AND minor = ?",
                            arrayOf(uuid, major.toString(), minor.toString()))
                    while (cursor.moveToNext()) {
                        beaconList.add(getLocalTargetBeaconInfoInstance(db, cursor))
                    }
                    cursor.close()
                }

                if (beaconList.size > 0) {
                    // Distance is needed only with two or more candidates. A merged download-group
                    // result is always a single beacon.
                    targetBeacon = if (beaconList.size > 1) {
                        findNearestTargetBeacon(beaconList, latitude, longitude)
                    } else {
                        beaconList[0]
                    }
                }


            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return targetBeacon
    }

    /**
     * Looks among wildcard rows (non-zero wildcard_id). With a major it first tries uuid plus
     * major. If that finds nothing, or no major was given, it matches uuid alone. When several
     * rows match, the first row the query returns is used; there is no ORDER BY, so that order is
     * not guaranteed.
     */
    internal fun findWildcardBeacon(uuid: String, major: Int? = null): LocalTargetBeaconInfo? {
        var targetBeacon: LocalTargetBeaconInfo? = null
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                if (major != null) {
                    val cursor = db!!.rawQuery("SELECT * from TargetBeaconInfo WHERE wildcard_id != 0 AND uuid = ? AND major = ?",
                            arrayOf(uuid, major.toString()))
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        targetBeacon = getLocalTargetBeaconInfoInstance(db, cursor)
                    }
                    cursor.close()
                }

                if (targetBeacon == null) {
                    val cursor = db!!.rawQuery("SELECT * from TargetBeaconInfo WHERE wildcard_id != 0 AND uuid = ?",
                            arrayOf(uuid))
                    LogUtil.d(TAG, "cursor.count: ${cursor.count}")
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        targetBeacon = getLocalTargetBeaconInfoInstance(db, cursor)
                    }
                    cursor.close()
                }

            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return targetBeacon
    }

    /**
     * Returns every row flagged by createWildcardDetectedBeacon. An error gives whatever was
     * collected before it, which is at most a partial list.
     */
    internal fun findWildcardDetectedBeacon(): List<LocalTargetBeaconInfo> {
        val localBeacons = ArrayList<LocalTargetBeaconInfo>()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from TargetBeaconInfo WHERE wildcard_detected = ?",
                        arrayOf("1"))
                while (cursor.moveToNext()) {
                    localBeacons.add(getLocalTargetBeaconInfoInstance(db, cursor))
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return localBeacons
    }

    /**
     * Loads every content along with its send settings. An error returns the contents read so far.
     */
    internal fun getAllContent(): List<LocalContents> {
        val localContentList = ArrayList<LocalContents>()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from Contents",
                        arrayOf<String>())
                while (cursor.moveToNext()) {
                    localContentList.add(getLocalContentsInstance(db, cursor))
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return localContentList
    }

    /**
     * Loads every geofence with its groups resolved.
     */
    internal fun getAllGeofence(): List<LocalGeofenceInfo> {
        val geofenceList = ArrayList<LocalGeofenceInfo>()
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from GeofenceInfo",
                        arrayOf<String>())
                while (cursor.moveToNext()) {
                    geofenceList.add(getLocalGeofenceInfoInstance(db, cursor))
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return geofenceList
    }

    /**
     * Returns the beacon with this id with its groups resolved, or null if it is missing or an
     * error occurs.
     */
    internal fun getBeacon(beaconId: Long): LocalTargetBeaconInfo? {
        var beaconInfo: LocalTargetBeaconInfo? = null
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from TargetBeaconInfo WHERE _id = ?", arrayOf(beaconId.toString()))
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    beaconInfo = getLocalTargetBeaconInfoInstance(db, cursor)
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return beaconInfo
    }

    /**
     * Counts every TargetBeaconInfo row, including id 0 and download-group rows. Returns 0 on
     * error.
     */
    internal fun getBeaconCount(): Int {
        var dataCount = 0
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from TargetBeaconInfo ",
                        arrayOf<String>())
                dataCount = cursor.count
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return dataCount
    }

    /**
     * Public lookup that opens its own session under the lock, unlike the private String overload
     * used inside open sessions. Returns null if the content is missing or an error occurs.
     */
    internal fun getContent(contentId: Long): LocalContents? {
        var localContents: LocalContents? = null
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from Contents WHERE _id = ?",
                        arrayOf(contentId.toString()))
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    localContents = getLocalContentsInstance(db, cursor)
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return localContents
    }

    /**
     * Returns the geofence with this id, or null. updateGeofenceStatus and isNotifiedGeofenceEvent
     * both read through this.
     */
    internal fun getGeofence(geofenceId: Long): LocalGeofenceInfo? {
        var geofenceInfo: LocalGeofenceInfo? = null
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from GeofenceInfo WHERE _id = ?", arrayOf(geofenceId.toString()))
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    geofenceInfo = getLocalGeofenceInfoInstance(db, cursor)
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return geofenceInfo
    }

    /**
     * Needs both ids to match, the same way the private lookup does.
     */
    internal fun getUserGroup(userGroupId: Long, groupId: Long): LocalUserGroup? {
        var localUserGroup: LocalUserGroup? = null
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from UserGroup WHERE _id = ? AND group_id = ?",
                        arrayOf(userGroupId.toString(), groupId.toString()))
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    localUserGroup = getLocalUserGroupInstance(db, cursor)
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return localUserGroup
    }

    /**
     * Counts all UserGroup rows. Returns 0 on error.
     */
    internal fun getUserGroupCount(): Int {
        var dataCount = 0
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from UserGroup ",
                        arrayOf<String>())
                dataCount = cursor.count
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return dataCount
    }

    /**
     * Reads the group with id 0. Its user groups are resolved with group id 0, so only user groups
     * stored under group 0 are attached.
     */
    internal fun getWholeGeofenceGroup(): LocalBeaconGroup? {
        var localBeaconGroup: LocalBeaconGroup? = null
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from BeaconGroup WHERE _id = ?",
                        arrayOf("0"))
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    localBeaconGroup = getLocalBeaconGroupInstance(db, cursor, 0)
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return localBeaconGroup
    }

    /**
     * True when at least one row holds this content id. False when there is none or on error.
     */
    internal fun isExceededLimitContent(contentId: Long): Boolean {
        var result = false
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.readableDatabase

                val cursor = db!!.rawQuery("SELECT * from ExceededLimitContent WHERE exceededLimitContentId = ?", arrayOf(contentId.toString()))
                if (cursor.count > 0) {
                    result = true
                }
                cursor.close()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "execute exception: $e")
            }
            db?.close()
        }
        return result
    }

    /**
     * Reports whether the stored geofence has the notified flag for this event set. A missing
     * geofence, and any event other than ENTER or EXIT, gives false.
     */
    internal fun isNotifiedGeofenceEvent(geofenceId:Long, event: BeaconEvent): Boolean{
        val localGeofenceInfo = getGeofence(geofenceId)
        return when (event) {
            BeaconEvent.ENTER -> localGeofenceInfo?.notifiedEnter ?: false
            BeaconEvent.EXIT -> localGeofenceInfo?.notifiedExit ?: false
            else -> false
        }
    }

    /**
     * getBeacon takes and releases the lock itself, so the row is read before this method's lock
     * section starts. The write then replaces the whole row with that snapshot plus the current
     * time. A missing beacon means nothing is written.
     */
    internal fun updateBeaconLastDetected(id: Long){
        val localBeacon = getBeacon(id) ?: return
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                localBeacon.lastDetected = Date()
                db!!.replaceOrThrow("TargetBeaconInfo", null, TargetBeaconInfoTable.getContentValues(localBeacon))

                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Sets only the conditional expiry, reusing the rest of the stored content, and uses the same
     * read-then-write order as updateBeaconLastDetected. A missing content is a no-op.
     */
    internal fun updateConditionalContentExpires(contentId: Long, expires: Long) {
        val localContents = getContent(contentId) ?: return
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                localContents.conditionalContentExpires = expires
                db!!.replaceOrThrow("Contents", null, ContentsTable.getContentValues(localContents))

                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Replaces the whole set of over-limit content ids in one transaction. Example: passing [3, 8]
     * leaves exactly 3 and 8 stored, and an empty list clears the table. If an insert fails, the
     * earlier delete rolls back too, so the old set stays.
     */
    internal fun updateExceededLimitContentIds(exceededLimitContentIds: List<Long>) {
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                // With an empty where clause, Android's delete removes every row in the table.
                db!!.delete("ExceededLimitContent", "", arrayOf<String>())

                for (id in exceededLimitContentIds) {
                    val exceededLimitContent = LocalExceededLimitContent()
                    exceededLimitContent.exceededLimitContentId = id
                    db.insertOrThrow("ExceededLimitContent", null, ExceededLimitContentTable.getContentValues(exceededLimitContent))
                }

                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Partial update: only the arguments that are not null change, and the other fields keep their
     * stored values. Example: updateGeofenceStatus(5, notifiedEnter = true) changes only the enter
     * flag of geofence 5. A missing geofence means nothing is written.
     */
    internal fun updateGeofenceStatus(geofenceId: Long, notifiedEnter: Boolean? = null, notifiedExit: Boolean? = null, firstEnterTime: Long? = null, firstExitTime: Long? = null) {
        val localGeofenceInfo = getGeofence(geofenceId) ?: return
        synchronized(sqliteManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                val dbHelper = sqliteManager.open()
                db = dbHelper.writableDatabase
                db?.beginTransaction()

                if (notifiedEnter != null) {
                    localGeofenceInfo.notifiedEnter = notifiedEnter
                }
                if (notifiedExit != null) {
                    localGeofenceInfo.notifiedExit = notifiedExit
                }
                if (firstEnterTime != null) {
                    localGeofenceInfo.firstEnterTime = firstEnterTime
                }
                if (firstExitTime != null) {
                    localGeofenceInfo.firstExitTime = firstExitTime
                }
                db!!.replaceOrThrow("GeofenceInfo", null, GeofenceInfoTable.getContentValues(localGeofenceInfo))

                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.d("SQLiteManager", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    companion object {
        /**
         * Log tag used for LogUtil output in this class.
         */
        const val TAG = "GeoDao"

        private var instance: GeoDao? = null

        /**
         * Creates the single instance on first use. Creation is synchronized on the companion and
         * the null check is repeated inside it, so two first callers do not both construct one.
         */
        internal fun getInstance(): GeoDao {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = GeoDao()
                    }
                }
            }
            return instance as GeoDao
        }
    }
}
