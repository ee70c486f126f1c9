package jp.valnerio.enumurate

/**
 *  利用中の位置情報の権限
 */
enum class LocationPermission (val permission:Int) {
    /**
     *  常時利用可能
     */
    ALWAYS(1),
    /**
     *  アプリ利用中のみ
     */
    USING_APP(2),
    /**
     *  権限なし
     */
    NOT(0),
}
