package jp.valnerio.entities.local

/**
 * Local data class to store BeaconGroup data.
 */
data class LocalBeaconGroup(
    var id: Long = 0,
    var name: String = "",
    var type: String = "",
    var extraInfo: String = "",
    var contents: List<LocalContents> = listOf(),
    var conditionalContents: List<LocalContents> = listOf(),
    var userGroups: List<LocalUserGroup> = listOf(),
    // Use to store Ids
    var contentIdList: List<String> = listOf(),
    var conditionalContentIdList: List<String> = listOf(),
    var userGroupIdList: List<String> = listOf()
)
