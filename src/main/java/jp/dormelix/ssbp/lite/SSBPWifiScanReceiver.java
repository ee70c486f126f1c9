/*
 * Turns Wi-Fi scan results into SSID records for the SDK. On a SCAN_RESULTS_AVAILABLE_ACTION
 * broadcast with an SDK instance present, it reads the scan results, strips quotes and removes
 * duplicate SSIDs. For each new SSID it logs the name with a UTC timestamp, then stores the unique
 * list as both the last and the temporary SSID set. After the first broadcast that finds an SDK
 * instance, it asks the SDK once to start its scheduled SSID sync.
 */
package jp.dormelix.ssbp.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.dormelix.ssbp.core.SSBPUtility;
import jp.dormelix.ssbp.core.logger.LogUtil;
import jp.dormelix.ssbp.core.model.SSBPWifiInfo;

public class SSBPWifiScanReceiver extends BroadcastReceiver {
    private static final String TAG = SSBPWifiScanReceiver.class.getSimpleName();
    /**
     * Per receiver instance, so each newly created receiver starts the sync schedule again.
     */
    public boolean hasStartScheduleSyncNetwork = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        SSBPSdkIF ssbpSdkIF = SSBPSdkIF.getInstance();

        // Only scan-result broadcasts are processed, and nothing is done while the SDK instance is
        // null.
        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) && ssbpSdkIF != null) {
            List<ScanResult> scanResults = wifiManager.getScanResults();

            LogUtil.rawI(TAG, "[WifiList= %s]", scanResults.toString());

            // Map for remove duplicate ssid.
            Map<String, String> mapSSID = new HashMap<>();

            String networkSSID, receivedAt;

            List<String> networkSSIDs = new ArrayList<>();
            for (ScanResult scanResult : scanResults) {
                networkSSID = scanResult.SSID;

                // Removes double quotes so that, for example, "\"Cafe\"" and "Cafe" both become
                // Cafe and count as one SSID.
                networkSSID = networkSSID.replace("\"", "");

                // Filter duplicate SSID.
                if (mapSSID.containsKey(networkSSID)) {
                    continue;
                }
                mapSSID.put(networkSSID, networkSSID);
                // Each SSID gets its own UTC timestamp taken while looping.
                receivedAt = SSBPUtility.makeUTCDateToString(new Date());
                ssbpSdkIF.storeLogSSID(new SSBPWifiInfo(networkSSID, receivedAt));

                networkSSIDs.add(networkSSID);
            }

            // The same deduplicated list, possibly empty, is stored as both the last and the
            // temporary SSID set.
            ssbpSdkIF.storeLastSSIDS(networkSSIDs);
            ssbpSdkIF.storeTemporarySSIDS(networkSSIDs);
            LogUtil.rawI(TAG, "onReceive store SSID list");
        }

        // Runs for any action once an SDK instance exists, even when no scan results were
        // processed.
        if (!hasStartScheduleSyncNetwork && ssbpSdkIF != null) {
            ssbpSdkIF.startScheduleSyncSsids();

            hasStartScheduleSyncNetwork = true;
        }
    }
}
