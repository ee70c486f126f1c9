/*
 * Mutable record for one content item, with its URLs, text, thumbnail rectangle string, popup
 * settings, publication window strings and send settings, where every field has a default.
 */
package jp.valnerio.entities.local

/**
 * Data-class equality and copy cover every property, including sendSettings; contentPopupInterval
 * is the only nullable field and defaults to null.
 */
data class LocalContents (
        var id: Long = 0,
        var contentUrl: String = "",
        var contentRichUrl: String = "",
        var contentImageUrl: String = "",
        var contentTitle: String = "",
        var contentMessage: String = "",
        var contentThumbnailRect: String = "",
        var contentPopupInterval: Int? = null,
        var contentPopupEvent: Int = 0,
        var contentPubFrom: String = "",
        var contentPubTo: String = "",
        var conditionalContentExpires: Long = 0,
        var sendSettings: List<LocalContentSendSetting> = emptyList()
)
