/*
 * Plain holder for one ad record. Each field is a String that starts out empty.
 */
package jp.dormelix.ssbp.core.db;

/**
 * dbに保存する広告情報のクラス.
 */
public class TSsbpAds {
    public String adsId = "";
    public String adsName = "";
    public String adsAction = "";
    public String adsStartAt = "";
    public String adsEndAt = "";
    public String adsTitle = "";
    public String adsBody = "";
    public String adsLink = "";
    public String adsHtml = "";
    public String adsSize = "";
    public String adsLP = "";
}
