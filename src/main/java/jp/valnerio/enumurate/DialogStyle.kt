package jp.valnerio.enumurate

/**
 *  ダイアログのスタイル
 */
enum class DialogStyle {
    /**
     * 標準スタイル
     */
    NORMAL,
    /**
     * ポップアップスタイル
     */
    POPUP
}
