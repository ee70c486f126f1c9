package jp.dormelix.ssbp.core.listener;

/**
 * 広告リクエストのリスナーインタフェース
 */
public interface AdsListener {
    /**
     * 広告レスポンスリスナー
     * @param layoutId レイアウトID
     * @param contentId 広告コンテンツID
     * @param body 本文
     */
    void onAds(String layoutId, String contentId, String body);
}
