/*
 * Declares the four methods an implementer provides: beacon found (with rssi and attributes),
 * beacon exit (without them), a possibly null location update, and a status notification.
 */
package jp.valnerio.manager

import android.location.Location
import jp.valnerio.entities.coordination.ContentInfo
import jp.valnerio.entities.coordination.GroupInfo
import jp.valnerio.entities.coordination.UserGroupInfo
import jp.valnerio.enumurate.ResultStatusCode

interface IBbManager {
    fun didBeaconFound(beaconId: Long, rssi: Int, groupInfo: List<GroupInfo>, userGroupInfo: List<UserGroupInfo>, contentInfo: List<ContentInfo>, attributes: Map<String, String>)
    fun didBeaconExit(beaconId: Long, groupInfo: List<GroupInfo>, userGroupInfo: List<UserGroupInfo>, contentInfo: List<ContentInfo>)

    fun didUpdateLocations(location: Location?)

    fun notification(code: ResultStatusCode, message: String)
}
