/*
 * Decides whether an SSID is allowed by looking it up in a whitelist read from the cache as a
 * Gson-typed list of strings.
 */
package jp.dormelix.ssbp.lite;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import jp.dormelix.ssbp.core.cache.SharePrefCache;

public class OfferLogicHandler {


    public static boolean isValidSSID(SharePrefCache ssbpCache, String ssid) {
        Type stringListType = new TypeToken<List<String>>() {
        }.getType();

        List<String> ssids = (List<String>) ssbpCache.get("sys_config:ssids_white_list", stringListType);

        // A missing or empty whitelist rejects every SSID; otherwise the match is exact and
        // case-sensitive, as List.contains uses equals.
        return !(ssids == null || ssids.isEmpty()) && ssids.contains(ssid);
    }
}
