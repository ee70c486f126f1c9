/*
 * Defines the SQLite table of content items and converts a LocalContents into ContentValues for
 * it. A row holds the content's urls, title, message, thumbnail rect text, popup interval and
 * event numbers, publication range and an expiry value. The caller supplies the id, so rows keep
 * the ids carried by the LocalContents objects instead of ids numbered by SQLite.
 */
package jp.valnerio.entities.sqlite

import android.content.ContentValues
import android.provider.BaseColumns
import jp.valnerio.entities.local.LocalContents

class ContentsTable {
    companion object {
        const val TABLE_NAME = "Contents"
        const val COLUMN_ID = BaseColumns._ID
        const val COLUMN_CONTENT_URL = "content_url"
        const val COLUMN_CONTENT_RICH_URL = "content_rich_url"
        const val COLUMN_CONETNT_IMAGE_URL = "content_image_url"
        const val COLUMN_CONTENT_TITLE = "content_title"
        const val COLUMN_CONTENT_MESSAGE = "content_message"
        const val COLUMN_CONTENT_THUMBNAIL_RECT = "content_thumbnail_rect"
        const val COLUMN_CONTENT_POPUP_INTERVAL = "content_popup_interval"
        const val COLUMN_CONTENT_POPUP_EVENT = "content_popup_event"
        const val COLUMN_CONTENT_PUB_FROM = "content_pub_from"
        const val COLUMN_CONTENT_PUB_TO = "content_pub_to"
        const val COLUMN_CONDITIONAL_CONTENT_EXPIRES = "conditional_content_expires"

        fun getContentValues(local: LocalContents): ContentValues {
            val values = ContentValues()
            // local.id becomes the primary key, so inserting an item whose id is already stored
            // conflicts. Refreshing an item needs an update, a replace, or a drop before the
            // insert.
            values.put(COLUMN_ID, local.id)
            values.put(COLUMN_CONTENT_URL, local.contentUrl)
            values.put(COLUMN_CONTENT_RICH_URL, local.contentRichUrl)
            values.put(COLUMN_CONETNT_IMAGE_URL, local.contentImageUrl)
            values.put(COLUMN_CONTENT_TITLE, local.contentTitle)
            values.put(COLUMN_CONTENT_MESSAGE, local.contentMessage)
            values.put(COLUMN_CONTENT_THUMBNAIL_RECT, local.contentThumbnailRect)
            values.put(COLUMN_CONTENT_POPUP_INTERVAL, local.contentPopupInterval)
            values.put(COLUMN_CONTENT_POPUP_EVENT, local.contentPopupEvent)
            // The publication bounds go into TEXT columns, so SQLite compares them as strings.
            // Range checks done in SQL only order correctly if the stored format sorts lexically.
            values.put(COLUMN_CONTENT_PUB_FROM, local.contentPubFrom)
            values.put(COLUMN_CONTENT_PUB_TO, local.contentPubTo)
            values.put(COLUMN_CONDITIONAL_CONTENT_EXPIRES, local.conditionalContentExpires)
            return values
        }

        /* For Database */
        const val SQL_CREATE_ENTRIES = "CREATE TABLE $TABLE_NAME ("     +
                "$COLUMN_ID INTEGER PRIMARY KEY,"           +
                "$COLUMN_CONTENT_URL TEXT,"   +
                "$COLUMN_CONTENT_RICH_URL TEXT," +
                "$COLUMN_CONETNT_IMAGE_URL TEXT," +
                "$COLUMN_CONTENT_TITLE TEXT,"       +
                "$COLUMN_CONTENT_MESSAGE TEXT,"            +
                "$COLUMN_CONTENT_THUMBNAIL_RECT TEXT,"           +
                "$COLUMN_CONTENT_POPUP_INTERVAL INTEGER,"            +
                "$COLUMN_CONTENT_POPUP_EVENT INTEGER,"  +
                "$COLUMN_CONTENT_PUB_FROM TEXT,"    +
                "$COLUMN_CONTENT_PUB_TO TEXT,"    +
                "$COLUMN_CONDITIONAL_CONTENT_EXPIRES INTEGER)"

        /**
         * Dropping clears every stored item. Running SQL_CREATE_ENTRIES after it rebuilds an empty
         * table.
         */
        const val SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
