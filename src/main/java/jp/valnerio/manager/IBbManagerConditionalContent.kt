/*
 * Declares one method an implementer provides, which receives a beacon id with its groups, user
 * groups and contents when conditional content is satisfied.
 */
package jp.valnerio.manager

import jp.valnerio.entities.coordination.ContentInfo
import jp.valnerio.entities.coordination.GroupInfo
import jp.valnerio.entities.coordination.UserGroupInfo

interface IBbManagerConditionalContent {
    fun didConditionalContentSatisfied(beaconId: Long, groupInfo: List<GroupInfo>, userGroupInfo: List<UserGroupInfo>, contentInfo: List<ContentInfo>)
}
