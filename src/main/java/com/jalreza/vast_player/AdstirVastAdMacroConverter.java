/*
 * Fills VAST macros in tracking and error URLs. The timestamp and cache-busting macros get fresh
 * values, several ad fields get fixed values, and the bundle and user agents stored by setup()
 * fill their macros. Any bracketed macro still left afterwards becomes "-1", so setup() must run
 * first or the UA and bundle macros fall through to -1. The overloads fill [REASON] or [ERRORCODE]
 * first, then run the shared pass.
 */
package com.jalreza.vast_player;

import com.jalreza.common.FormatUtil;
import com.jalreza.common.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdstirVastAdMacroConverter {
    private static final String UNKNOWN_VALUE = "-1";
    /**
     * URL-encoded player UA for [CLIENTUA], set by setup() and null until then.
     */
    private static String clientUA = null;
    private static String userAgent = null;
    private static String appBundle = null;

    /**
     * サポートするADCOMのバージョン
     */
    private final static String supportAdCOMVersion = "2,3,5,6,7,8,11,12,13,14";

    public static String ConvertVideoMacro(String url) {
        // [TIMESTAMP]
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        // The offset sign is encoded by hand, so "+0900" becomes "%2B0900"; a negative offset
        // keeps its '-'.
        String timestamp = format.format(new Date()).replace("+", "%2B");

        url = url.replace("[TIMESTAMP]", timestamp);
        url = url.replace("[CACHEBUSTING]", FormatUtil.getCachebustingString());
        url = url.replace("[BREAKPOSITION]", String.valueOf(4));
        url = url.replace("[ADCOUNT]", String.valueOf(1));
        url = url.replace("[ADTYPE]", "video");
        if(clientUA != null) {
            url = url.replace("[CLIENTUA]", clientUA);
        }
        if(userAgent != null) {
            url = url.replace("[DEVICEUA]", userAgent);
        }
        url = url.replace("[SERVERSIDE]", String.valueOf(0));
        url = url.replace("[PAGEURL]", String.valueOf(0));
        if(appBundle != null) {
            url = url.replace("[APPBUNDLE]", appBundle);
        }
        url = url.replace("[VASTVERSIONS]", supportAdCOMVersion);
        url = url.replace("[INVIEW_RATIO]", "1.0");

        //未対応のマクロを-1に置換
        url = url.replaceAll("\\[[0-9A-Z-_]+]", UNKNOWN_VALUE);

        // By this point any leftover bracketed token of uppercase letters or digits, such as
        // [ASSETURI], has already become -1.
        Log.d("replace after : " + url);
        return url;
    }

    protected static String ConvertVideoMacro(String url, int reason) {
        // [REASON] must be filled before the shared pass, which would otherwise turn it into -1.
        url = url.replace("[REASON]", String.valueOf(reason));
        return ConvertVideoMacro(url);
    }

    protected static String ConvertVideoMacro(String url, VASTErrorCode vastErrorCode) {
        url = url.replace("[ERRORCODE]", String.valueOf(vastErrorCode.getErrorCode()));
        return ConvertVideoMacro(url);
    }

    /**
     * UAのセット
     * @param userAgent DeviceUAを渡してください。
     */
    public static void setup(String appBundle, String userAgent) {
        AdstirVastAdMacroConverter.appBundle = appBundle;
        AdstirVastAdMacroConverter.userAgent = userAgent;
        String adstirVastPlayerUserAgent = "adstir/2.15.39 AdstirVastPlayer/2.15.39";
        try {
            AdstirVastAdMacroConverter.clientUA = URLEncoder.encode(adstirVastPlayerUserAgent, "UTF-8");
            AdstirVastAdMacroConverter.userAgent = URLEncoder.encode(AdstirVastAdMacroConverter.userAgent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AdstirVastAdMacroConverter.clientUA = "unknown";
            AdstirVastAdMacroConverter.userAgent = UNKNOWN_VALUE;
        }

        AdstirVastErrorTracker.setup(userAgent);
    }
}
