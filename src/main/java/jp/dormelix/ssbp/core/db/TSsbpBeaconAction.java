/*
 * Plain holder for one beacon's delivery setting. status starts at 0 and the strings start empty.
 */
package jp.dormelix.ssbp.core.db;

/**
 * Beaconのメッセージ配信設定情報のクラス.
 */
public class TSsbpBeaconAction {

    public Integer _id = -1;
    public String beaconId = "";
    public Integer status = 0;
    public String used = "";
    public String created = "";
    public String updated = "";
}
