package jp.valnerio.enumurate

/**
 *  コンテンツログ種別
 */
enum class ContentLogCategory (val category:Int) {
    /**
     *  通知を受け取った
     */
    PUSH(0),
    /**
     *  通知をタップした
     */
    VIEW(1),
}
