package jp.valnerio.enumurate

/**
 *  APIキーの認証ステータス
 */
enum class Authorized (val status:Int) {
    /**
     *  認証失敗
     */
    NOT_AUTHORIZED(0),
    /**
     *  認証済み
     */
    AUTHORIZED(1),
}
