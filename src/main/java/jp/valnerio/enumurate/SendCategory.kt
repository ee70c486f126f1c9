package jp.valnerio.enumurate

/**
 *  送信種別
 */
enum class SendCategory (val category:Int) {
    /**
     *  全て
     */
    ALL(-1),
    /**
     *  位置情報のみ
     */
    LOCATION(0),
    /**
     *  リモートのみ
     */
    REMOTE(1),
}
