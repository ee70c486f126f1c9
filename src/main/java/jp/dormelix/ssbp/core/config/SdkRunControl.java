package jp.dormelix.ssbp.core.config;

/**
 * ビーコン検知、コンテンツ配信を制御するためのフラグ
 */
public enum SdkRunControl {
    /**
     * ビーコン検知、コンテンツ配信 の両方有効　（デフォルト　）
     */
    DEFAULT,
    /**
     * ビーコン検知しない（コンテンツ配信有効）
     */
    DISABLE_DETECTION_BEACON,
    /**
     * コンテンツ配信しない（ビーコン検知有効）
     */
    DISABLE_GET_OFFER;


}
