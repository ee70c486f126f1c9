/*
 * Static entry point for video ads: init fills AdstirInterstitial's shared user agent and media
 * id, then sends the init request with the current media user id. That id should therefore be set
 * before init.
 */
package com.jalreza.interstitial;

import android.app.Activity;

import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.common.endpoint.EndPointType;
import com.jalreza.common.endpoint.InterstitialEndPoint;
import com.jalreza.vast_player.AdstirVastAdMacroConverter;

public class AdstirVideoAds {

    private static final InterstitialEndPoint endPoint = new InterstitialEndPoint();

    protected static String userId="";

    public static void init(Activity activity, String appId, int... supportedVersions){
        AdstirInterstitial.userAgent = Http.getUA(activity.getApplicationContext());
        AdstirInterstitial.initialMediaId = appId;
        AdstirInterstitial.initRequest(
                activity,
                appId,
                supportedVersions,
                new AdstirInterstitialStaticParams(),
                getMediaUserID(),
                endPoint.get(EndPointType.INIT));
        // Uses the user agent assigned at the start of init.
        AdstirVastAdMacroConverter.setup(activity.getPackageName(), AdstirInterstitial.userAgent);
    }

    public static void setMediaUserID(String mediaUserId){
        userId = mediaUserId;
        // Accepts only printable ASCII without space (0x21–0x7E); "user 1" logs an error but is
        // still stored, and null skips the check.
        if(mediaUserId != null && !mediaUserId.matches("^[\\x21-\\x7E]+$")) Log.e("Video Reward allows single-byte alphanumeric, symbols in Media User ID. Server side callback will not work properly.");
    }

    public static String getMediaUserID(){
        return userId;
    }
}
