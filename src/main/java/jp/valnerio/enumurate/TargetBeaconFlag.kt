package jp.valnerio.enumurate

/**
 *  ターゲットビーコンフラグ
 */
enum class TargetBeaconFlag (val flag:Int) {
    /**
     *  全て
     */
    ALL(-1),
    /**
     *  ターゲットビーコン以外
     */
    NOT_TARGET_BEACON(0),
    /**
     *  ターゲットビーコン
     */
    TARGET_BEACON(1),
}
