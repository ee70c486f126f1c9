package jp.valnerio.enumurate

/**
 *  ビーコンイベント種別
 */
enum class BeaconEvent (val flag:Int) {
    /**
     *  進入
     */
    ENTER(0),
    /**
     *  退場
     */
    EXIT(1),
    /**
     *  ロスト(見失い)
     */
    LOST(2),
    /**
     *  スキャンエラー
     */
    SCAN_ERROR(3),
}
