/*
 * Holds the offer-process categories and the callback type that receives a timestamped log line
 * tagged with one of them.
 */
package jp.dormelix.ssbp.lite;

public class LogDebugger {

    public enum LogOfferProcess {
        BEACON, GPS, SSID, COUPON
    }

    public interface LogcatListener{
        public void onLogcat(long time, String log, LogOfferProcess process);
    }
}
