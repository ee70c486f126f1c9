/*
 * Five keys. Each string is key. followed by the lowercased constant name, for example
 * key.page_size.
 */
package jp.valnerio.worker.api.content

/**
 * InputData キーの定義。
 */
enum class NotifiedContentInputKeys(val key: String) {
    SEND_CATEGORY("key.send_category"),
    PAGE("key.page"),
    PAGE_SIZE("key.page_size"),
    FROM("key.from"),
    TO("key.to")
}
