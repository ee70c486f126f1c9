/*
 * Seeds the SDK cache from a CSV asset describing the app. init opens the asset, loadAppInfo
 * parses its data rows into TSsbpApp records, and the first record's fields are stored under
 * csv_config keys. The secret key goes through storeEncrypt, and getHost turns the host into a
 * URL. init also resets the locale keys and writes a default timeout and a retry count of zero. If
 * the asset cannot be opened or yields no valid row, init only logs and stores nothing.
 */
package jp.dormelix.ssbp.lite;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.TSsbpApp;

final class SSBPAssetRulesInitializer extends SSBPRulesInitializer {

    private static final String TAG = SSBPAssetRulesInitializer.class.getSimpleName();
    private final Context context;
    private final String appInfoPath;
    private final SSBPCache ssbpCache;

    public SSBPAssetRulesInitializer(Context context, String appInfoPath, SSBPCache ssbpCache) {
        this.context = context;
        this.appInfoPath = appInfoPath;
        this.ssbpCache = ssbpCache;
    }

    @Override
    public void init() {
        // try-with-resources closes the asset stream even when parsing fails.
        try (InputStream is = context.getAssets().open(appInfoPath)) {

            List<TSsbpApp> tSsbpApps = loadAppInfo(is);

            // Only the first valid row is used; any later rows are parsed but ignored.
            if (!tSsbpApps.isEmpty()) {
                TSsbpApp item = tSsbpApps.get(0);
                ssbpCache.store("csv_config:app_name", item.appName);
                ssbpCache.store("csv_config:app_key", item.appKey);
                ssbpCache.storeEncrypt("csv_config:secret_key", item.secretKey);
                ssbpCache.store("csv_config:host", getHost(item.host));
                ssbpCache.store("csv_config:use_beacon_log", item.useBeaconLog);
                ssbpCache.store("csv_config:use_offer_log", item.useOfferLog);
                ssbpCache.store("csv_config:use_notify_log", item.useNotification);
                ssbpCache.store("csv_config:use_ad_log", item.useAdsLog);
                ssbpCache.store("csv_config:use_launch_log", item.useLaunchLog);
                ssbpCache.store("ssbp:locale_id", "");
                ssbpCache.store("ssbp:locale_default", "");
                ssbpCache.store("_config:timeout_interval", 60 * 1000);// default Timeout 1 mins
                // A retry count of zero is written on every init, overwriting any earlier value.
                ssbpCache.store("_config:retry_count", 0);

            } else {
                LogUtil.rawW(TAG, "Initializer failed because empty app info");
            }
        } catch (IOException ex) {
            LogUtil.rawE(TAG, "App info assets initializer error ::: [app_info.csv] File not found", null);
        }

    }

    /**
     * Treats the first line as a header and maps each later line to a record by column position.
     * Fields cannot contain commas, because the line is split on every comma regardless of quotes.
     */
    private List<TSsbpApp> loadAppInfo(InputStream is) {
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(inputStreamReader);

        String line;
        List<TSsbpApp> list = new ArrayList<>();

        try {
            boolean isFirstLine = true;
            while ((line = reader.readLine()) != null) {
                String[] RowData = line.split(",");

                // A line made only of commas splits to zero fields and is skipped without counting
                // as the header. A blank line splits to one empty field: it is used as the header
                // if it comes first, and otherwise it is dropped for its empty app id.
                if (RowData.length == 0) continue;

                if (isFirstLine) {
                    isFirstLine = false;
                } else {
                    TSsbpApp csvItem = new TSsbpApp();
                    int i = 0;
                    for (String item : RowData) {
                        item = removeStartAndEndQuotes(item);
                        // An empty app id ends the row; the row is then not added to the list.
                        if (i == 0) {
                            csvItem.appId = item;
                            if(TextUtils.isEmpty(item)) {
                                csvItem = null;
                                break;
                            }
                        }
                        // Columns 1 to 11 map to fields by position, and columns past 11 are
                        // ignored. split drops trailing empty fields, so a row ending in commas,
                        // or a short row, leaves its later fields at their defaults.
                        switch (i) {
                            case 1:
                                csvItem.appName = item;
                                break;
                            case 2:
                                csvItem.appKey = item;
                                break;
                            case 3:
                                csvItem.secretKey = item;
                                break;
                            case 4:
                                csvItem.host = item;
                                break;
                            case 5:
                                // parseBoolean gives true only for "true" in any case; "1", "yes"
                                // or an empty field give false.
                                csvItem.useBeaconLog = Boolean.parseBoolean(item);
                                break;
                            case 6:
                                csvItem.useOfferLog = Boolean.parseBoolean(item);
                                break;
                            case 7:
                                csvItem.useNotification = Boolean.parseBoolean(item);
                                break;
                            case 8:
                                csvItem.useAdsLog = Boolean.parseBoolean(item);
                                break;
                            case 9:
                                csvItem.useLaunchLog = Boolean.parseBoolean(item);
                                break;
                            case 10:
                                csvItem.deviceId = item;
                                break;
                            case 11:
                                if(!TextUtils.isEmpty(item)) {
                                    // Column 11 names a beacon file without its extension, so
                                    // "beacons" becomes "beacons.csv"; an empty value leaves
                                    // csvBeacons unset.
                                    csvItem.csvBeacons = item + ".csv";
                                }
                                break;
                        }
                        i++;
                    }

                    if (csvItem != null) {
                        list.add(csvItem);
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.e("Load data app info csv error %s", e.getMessage());
        } finally {
            try {
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private String removeStartAndEndQuotes(String inputStr) {
        //Removing the double quotes of the String
        int indexOfFirstQuote = inputStr.indexOf("\"");
        int indexOfLastQuote = inputStr.lastIndexOf("\"");
        // Strips one pair only when the string both starts and ends with a quote: "\"abc\""
        // becomes abc, and "\"a\"b\"" becomes a"b. Text with a quote at one end only is returned
        // unchanged.
        if (indexOfFirstQuote == 0 && indexOfLastQuote == inputStr.length() - 1) {
            return inputStr.substring(1, inputStr.length() - 1);
        }
        return inputStr;
    }

    private String getHost(String value) {
        // A value starting with "http" in any case and longer than four trimmed characters is
        // taken as a full URL and returned as is.
        if (value.trim().length() > 4
            && value.contains("http")
            && value.substring(0, 4).equalsIgnoreCase("http"))
            return value;

        String[] urlParts = value.split("\\.");
        boolean isIP = true;
        if (urlParts.length > 0) {
            isIP = SSBPUtility.isCreatable(urlParts[0]);
        }

        return isIP ? String.format(Locale.getDefault(), "http://%s", value) : String.format(Locale.getDefault(), "https://%s", value);
    }
}
