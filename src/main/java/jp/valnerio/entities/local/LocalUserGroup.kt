package jp.valnerio.entities.local

/**
 * ローカルのコンテンツグループ情報
 */
data class LocalUserGroup(
    var id: Long = 0,
    var name: String = "",
    var extraInfo: String = "",
    var groupId: Long = 0,
    var contents: List<LocalContents> = emptyList(),
    var conditionalContents: List<LocalContents> = emptyList(),
    var contentIdList: List<String> = emptyList(),
    var conditionalContentIdList: List<String> = emptyList()
)
