package jp.valnerio.enumurate

/**
 *  処理結果のステータスコード
 */
enum class ResultStatusCode(val code:Int){
   /**
    * APIKEYの認証済み
    */
   BB_APIKEY_AUTHORIZED(10000),
   /**
    * 利用出来ないApikey
    */
   BB_ERROR_INVALID_APIKEY(1),
   /**
    * 位置情報の権限不足
    */
   BB_ERROR_PERMISSION_DENIED(2),
   /**
    * レルムが利用不可
    */
   BB_ERROR_REALM_UNAVAILABLE(3),
   /**
    * 通信エラー
    */
   BB_ERROR_NETWORK(1003),
   /**
    * 利用規約に同意済み
    */
   BB_TERMS_AGREED(100),
   /**
    * 利用規約に未同意
    */
   BB_TERMS_NOTAGREED(101),
   /**
    * デバッグモードON
    */
   BB_DEBUG(99),
   /**
    * Workerエラー
    */
   BB_ERROR_WORKER(999),
}
