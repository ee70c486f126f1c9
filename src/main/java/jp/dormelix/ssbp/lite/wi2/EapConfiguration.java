/*
 * addEap reads the four Wi-Fi parameters and stops early unless all are usable and the SSID
 * differs from the last one this instance added. It then builds one PEAP/MSCHAPv2 enterprise
 * config and hands it to WifiManager through the branch for the running SDK. mAddedSsid is the
 * instance's only state, so a new EapConfiguration adds the same SSID again. Runtime failures are
 * logged, not thrown.
 */
package jp.dormelix.ssbp.lite.wi2;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collections;

import jp.dormelix.ssbp.core.config.SSBPSystemParamValue;
import jp.dormelix.ssbp.core.logger.LogUtil;

/**
 * Adds the Wi2 EAP network (PEAP/MSCHAPv2) that the system parameters wi2Enable, wi2_ssid_name,
 * wi2_lo_cd (identity) and wi2_lo_password describe: a network suggestion on Android 10 and
 * later, a saved configuration before. Each SSID is added once per process.
 */
public class EapConfiguration {

    private static final String TAG = EapConfiguration.class.getSimpleName();
    /**
     * Written only after the add call returns. A call that throws leaves it as it was, so the next
     * addEap tries again.
     */
    private String mAddedSsid;

    public EapConfiguration() {
    }

    public void addEap(Context context) {
        try {
            Boolean enable = (Boolean) SSBPSystemParamValue.get(SSBPSystemParamValue.PARAM_WI2_ENABLE).getValue(context);
            String ssid = (String) SSBPSystemParamValue.get(SSBPSystemParamValue.PARAM_WI2_SSID_NAME).getValue(context);
            String identity = (String) SSBPSystemParamValue.get(SSBPSystemParamValue.PARAM_WI2_L0_CD).getValue(context);
            String password = (String) SSBPSystemParamValue.get(SSBPSystemParamValue.PARAM_WI2_L0_PASSWORD).getValue(context);
            // Returns before any Wi-Fi call on a null or false flag, an empty SSID, identity or
            // password, or an SSID equal to mAddedSsid.
            if (enable == null || !enable || TextUtils.isEmpty(ssid) || TextUtils.isEmpty(identity)
                    || TextUtils.isEmpty(password) || ssid.equals(mAddedSsid)) {
                return;
            }
            WifiEnterpriseConfig config = new WifiEnterpriseConfig();
            config.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
            config.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
            config.setIdentity(identity);
            config.setPassword(password);
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder()
                        .setSsid(ssid)
                        .setWpa2EnterpriseConfig(config)
                        .build();
                wifiManager.addNetworkSuggestions(Collections.singletonList(suggestion));
            } else {
                WifiConfiguration configuration = new WifiConfiguration();
                // The legacy API takes a UTF-8 SSID wrapped in double quotes, so Guest becomes
                // "Guest".
                configuration.SSID = "\"" + ssid + "\"";
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                configuration.enterpriseConfig = config;
                wifiManager.addNetwork(configuration);
            }
            mAddedSsid = ssid;
            LogUtil.rawI(TAG, "Wi2 EAP network added :: [ssid= %s]", ssid);
        } catch (RuntimeException e) {
            LogUtil.rawW(TAG, "Wi2 EAP network not added :: [error= %s]", e.getMessage());
        }
    }
}
