/*
 * Exposes the SwitchSmile beacon and offer SDK to React Native JavaScript. Each @ReactMethod
 * forwards to a static SwitchSmile call and returns any value through a Promise or Callback. The
 * listener setters register SDK callbacks that turn beacons, offers and region data into maps with
 * BrivavikUtil and push them to JS as device events named by the string constants. Every static
 * method and callback reads the shared static reactApplicationContext, which only the constructor
 * sets, so a module instance must exist before any of them runs. Two public static methods without
 * @ReactMethod are entry points for native Android code, for permission results and notification
 * intents.
 */
package com.brivavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.core.listener.AdsListener;
import jp.dormelix.ssbp.core.model.SSBPCustomerId;
import jp.dormelix.ssbp.core.model.SSBPError;
import jp.dormelix.ssbp.core.model.SSBPRegionInfo;
import jp.dormelix.ssbp.lite.SSBPSdkIF;
import jp.dormelix.ssbp.lite.SSBPSdkListenerAdapter;
import jp.dormelix.ssbp.lite.SwitchSmile;
import jp.dormelix.ssbp.lite.listener.SSBPBeaconDetectListener;
import jp.dormelix.ssbp.lite.listener.SSBPCheckInOutListener;
import jp.dormelix.ssbp.lite.listener.SSBPCouponNotificationListener;
import jp.dormelix.ssbp.lite.listener.SSBPResponseListener;

import util001.framework.init.ConstantsI;

@ReactModule(name = BrivavikModule.NAME)
public class BrivavikModule extends ReactContextBaseJavaModule {
  /**
   * JS looks up the module by this name in NativeModules.
   */
  public static final String NAME = "Brivavik";

  /**
   * Event names passed to sendEvent. Each value equals its constant's name, and JS subscribes with
   * that same string. ssbpScannerChangeBeaconDetect comes from setBeaconDetectListener, while
   * ssbpScannerChangeBeacons comes from the scanner adapter and uses different payload keys.
   */
  private static final String onAds = "onAds";
  private static final String ssbpBeaconCheckIn = "ssbpBeaconCheckIn";
  private static final String ssbpBeaconCheckOut = "ssbpBeaconCheckOut";
  private static final String ssbpScannerChangeBeaconDetect = "ssbpScannerChangeBeaconDetect";
  private static final String onCouponNotificationClicked = "onCouponNotificationClicked";
  private static final String ssbpOnOfferReceive = "ssbpOnOfferReceive";
  private static final String ssbpScannerChangeBeacons = "ssbpScannerChangeBeacons";
  private static final String ssbpOnSDKReady = "ssbpOnSDKReady";
  private static final String ssbpScannerDidPermissionGranted = "ssbpScannerDidPermissionGranted";
  private static final String ssbpScannerNeedPermissionBackgroundRequest =
    "ssbpScannerNeedPermissionBackgroundRequest";
  private static final String ssbpScannerNeedPermissionRequest = "ssbpScannerNeedPermissionRequest";
  private static final String ssbpScannerNeedRequestPermissionRationale =
    "ssbpScannerNeedRequestPermissionRationale";

  /**
   * Static so that the static bridge methods and the SDK listener objects can reach it. Each newly
   * built module overwrites the value.
   */
  static ReactApplicationContext reactApplicationContext;

  public BrivavikModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactApplicationContext = reactContext;
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }

  /**
   * Unlike init, any failure here is not reported back to JS.
   */
  @ReactMethod
  public static void initAndStart() {
    SwitchSmile.initAndStart(reactApplicationContext);
  }

  @ReactMethod
  public static void init(Callback success) {
    // If init throws, the callback gets a {message} map instead of no arguments, so JS can tell
    // success from error.
    try {
      SwitchSmile.init(reactApplicationContext);
      success.invoke();
    } catch (Exception e) {
      WritableMap error = Arguments.createMap();
      error.putString("message", e.getMessage());
      success.invoke(error);
    }
  }

  @ReactMethod
  public static void start() {
    SwitchSmile.start();
  }

  @ReactMethod
  public static void stop() {
    SwitchSmile.stop();
  }

  @ReactMethod
  public static void restart() {
    SwitchSmile.restart();
  }

  @ReactMethod
  public static void startCouponPocketActivity() {
    SwitchSmile.startCouponPocketActivity(reactApplicationContext);
  }

  /**
   * Device id and SDK version are resolved with whatever the SDK returns, with no conversion.
   */
  @ReactMethod
  public static void getDeviceId(Promise promise) {
    promise.resolve(SwitchSmile.getDeviceId());
  }

  @ReactMethod
  public static void getSDKVersion(Promise promise) {
    promise.resolve(SwitchSmile.getSDKVersion());
  }

  @ReactMethod
  public static void enableDebug() {
    SwitchSmile.enableDebug();
  }

  @ReactMethod
  public static void enablePopup(boolean showProximityPopup, boolean showGeofencePopup, boolean showSSIDPopup) {
    SwitchSmile.enablePopup(showProximityPopup, showGeofencePopup, showSSIDPopup);
  }

  @ReactMethod
  public static void setUseNotification(boolean isUseNotification) {
    SwitchSmile.setUseNotification(isUseNotification);
  }

  /**
   * checkInProximity is an index into SSBPSdkIF.CheckInProximity.values(). A number outside 0 to
   * length-1 throws ArrayIndexOutOfBoundsException before the SDK is called.
   */
  @ReactMethod
  public static void enableCheckInOut(int checkInProximity, int checkInDuration) {
    SwitchSmile.enableCheckInOut(SSBPSdkIF.CheckInProximity.values()[checkInProximity], checkInDuration);
  }

  @ReactMethod
  public static void disableCheckInOut() {
    SwitchSmile.disableCheckInOut();
  }

  /**
   * JS passes the enum's ordinal. getOfferBeaconSelectMode returns ordinal(), so a value
   * round-trips: setting 1 selects values()[1], and a later get resolves 1.
   */
  @ReactMethod
  public static void setOfferBeaconSelectMode(int OfferBeaconSelectMode) {
    SwitchSmile.setOfferBeaconSelectMode(SSBPSdkIF.OfferBeaconSelectMode.values()[OfferBeaconSelectMode]);
  }

  @ReactMethod
  public static void getOfferBeaconSelectMode(Promise promise) {
    promise.resolve(SwitchSmile.getOfferBeaconSelectMode().ordinal());
  }

  /**
   * Bodies are empty because the JS NativeEventEmitter calls these on subscribe and unsubscribe.
   * Events are emitted whether or not anyone listens.
   */
  @ReactMethod
  public void addListener(String eventName) {}

  @ReactMethod
  public void removeListeners(int count) {}

  /**
   * Emits through RCTDeviceEventEmitter on the given context. params is null for events with no
   * payload, such as coupon clicks and permission notices.
   */
  private static void sendEvent(
    ReactContext reactContext,
    String eventName,
    @Nullable WritableMap params
  ) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, params);
  }

  /**
   * getCurrentActivity() returns null when no activity is attached, and that value is passed to
   * the SDK unchanged.
   */
  @ReactMethod
  public static void requirePermission(Promise promise) {
    promise.resolve(SwitchSmile.requirePermission(reactApplicationContext.getCurrentActivity()));
  }

  @ReactMethod
  public static void requestPermission() {
    SwitchSmile.requestPermission(reactApplicationContext.getCurrentActivity());
  }

  /**
   * Builds one SSBPCustomerId per entry, in array order. A missing key or value defaults to an
   * empty string, so {key:"a"} yields ("a", ""). The callback gets either the SDK's boolean or a
   * {code, message} error map, the same single-argument pattern init uses.
   */
  @ReactMethod
  public static void setCustomerIds(ReadableArray customerIds, Callback callback) {
    ArrayList<SSBPCustomerId> ssbpCustomerIds = new ArrayList<>();
    for (int i = 0; i < customerIds.size(); i++) {
      ReadableMap item = customerIds.getMap(i);
      String key = "";
      String value = "";

      if (item.hasKey("key")) {
        key = item.getString("key");
      }
      if (item.hasKey("value")) {
        value = item.getString("value");
      }
      ssbpCustomerIds.add(new SSBPCustomerId(key, value));
    }

    SwitchSmile.setCustomerIds(
      ssbpCustomerIds,
      new SSBPResponseListener<Boolean>() {
        @Override
        public void onFailure(SSBPError ssbpError) {

          WritableMap error = Arguments.createMap();
          error.putInt("code", ssbpError.getErrorCode());
          error.putString("message", ssbpError.getErrorMessage());
          callback.invoke(error);
        }

        @Override
        public void onSuccess(Boolean aBoolean) {
          callback.invoke(aBoolean);
        }
      }
    );
  }

  @ReactMethod
  public static void getSSBPCouponViewManager(Promise promise) {
    promise.resolve(SwitchSmile.getSSBPCouponViewManager());
  }

  @ReactMethod
  public static void setAppVendorName(String appVendorName) {
    SwitchSmile.setAppVendorName(appVendorName);
  }

  @ReactMethod
  public static void isScanning(Promise promise) {
    promise.resolve(SwitchSmile.isScanning());
  }

  /**
   * Called from native activity code, not from JS. It forwards the permission result to the SDK
   * together with the activity the React context currently holds.
   */
  public static void onPermissionsResult(
    int requestCode,
    @NonNull String[] permissions,
    @NonNull int[] grantResults,
    Activity currentActivity
  ) {
    SwitchSmile.onPermissionResult(
      requestCode,
      permissions,
      grantResults,
      reactApplicationContext.getCurrentActivity()
    );
  }


  /**
   * A null intent returns at once. Otherwise the SDK call is posted to the main thread and runs
   * 200 ms later, so this method returns before the intent is handed over. Any exception from the
   * SDK is discarded and never reaches the caller.
   */
  public static void setNotificationIntent(Context context, final Intent intent) {
    if (intent == null) {
      return;
    }
    new Handler(Looper.getMainLooper())
      .postDelayed(
        () -> {
          try {
            SwitchSmile.setNotificationIntent(intent);
          } catch (Exception ignored) {

          }
        },
        200
      );
  }

  /**
   * Each ad callback becomes an onAds event with type, header and body. Any of these may be null
   * and is stored as null in the map.
   */
  @ReactMethod
  public static void setAdsListener() {
    SwitchSmile.setAdsListener(
      new AdsListener() {
        @Override
        public void onAds(@Nullable String type, @Nullable String header, @Nullable String body) {
          WritableMap data = Arguments.createMap();
          data.putString("type", type);
          data.putString("header", header);
          data.putString("body", body);
          sendEvent(reactApplicationContext, onAds, data);
        }
      }
    );
  }

  /**
   * Check-in and check-out carry the same beaconToMap payload and differ only in event name.
   */
  @ReactMethod
  public static void setCheckInOutListener() {
    SwitchSmile.setCheckInOutListener(
      new SSBPCheckInOutListener() {
        @Override
        public void ssbpBeaconCheckIn(TSsbpBeacon tSsbpBeacon) {
          WritableMap data = BrivavikUtil.beaconToMap(tSsbpBeacon);
          sendEvent(reactApplicationContext, ssbpBeaconCheckIn, data);
        }

        @Override
        public void ssbpBeaconCheckOut(TSsbpBeacon tSsbpBeacon) {
          WritableMap data = BrivavikUtil.beaconToMap(tSsbpBeacon);
          sendEvent(reactApplicationContext, ssbpBeaconCheckOut, data);
        }
      }
    );
  }

  /**
   * Each callback builds both arrays fresh in SDK order and sends them under the keys infos and
   * beaconsDetected. An empty list produces an empty array.
   */
  @ReactMethod
  public static void setBeaconDetectListener() {
    SwitchSmile.setBeaconDetectListener(new SSBPBeaconDetectListener() {
      @Override
      public void ssbpScannerChangeBeacons(List<SSBPRegionInfo> infos, List<TSsbpBeacon> beaconsDetected) {
        WritableMap data = Arguments.createMap();
        WritableArray infosA = Arguments.createArray();
        for (SSBPRegionInfo info : infos) {
          infosA.pushMap(BrivavikUtil.regionInfoToMap(info));
        }
        WritableArray beaconsA = Arguments.createArray();
        for (TSsbpBeacon tSsbpBeacon : beaconsDetected) {
          beaconsA.pushMap(BrivavikUtil.beaconToMap(tSsbpBeacon));
        }
        data.putArray("infos", infosA);
        data.putArray("beaconsDetected", beaconsA);
        sendEvent(reactApplicationContext,ssbpScannerChangeBeaconDetect,data);
      }
    });
  }

  /**
   * The click carries no data, so the event is sent with a null payload.
   */
  @ReactMethod
  public static void setCouponNotificationListener() {
    SwitchSmile.setCouponNotificationListener(
      new SSBPCouponNotificationListener() {
        @Override
        public void onCouponNotificationClicked() {
          sendEvent(reactApplicationContext, onCouponNotificationClicked, null);
        }
      }
    );
  }

  @ReactMethod
  public static void setLocaleId(String localeId) {
    SwitchSmile.setLocaleId(localeId);
  }

  @ReactMethod
  public static void setDetectBeacon(boolean isDetectBeacon) {
    SwitchSmile.setDetectBeacon(isDetectBeacon);
  }

  /**
   * Takes the select-mode ordinal, indexed the same way as setOfferBeaconSelectMode. Every
   * override calls super first, so the adapter's own handling runs before the event goes to JS.
   */
  @ReactMethod
  public static void setSSBPSdkScannerAdapter(int OfferBeaconSelectMode) {
    SwitchSmile.setSSBPSdkScannerAdapter(
      new SSBPSdkListenerAdapter(
        SSBPSdkIF.OfferBeaconSelectMode.values()[OfferBeaconSelectMode]
      ) {
        @Override
        public void ssbpOnOfferReceive(boolean success, TSsbpOffer tSsbpOffer) {
          super.ssbpOnOfferReceive(success, tSsbpOffer);
          WritableMap data = Arguments.createMap();
          data.putBoolean("isForeground", success);
          WritableMap offer = BrivavikUtil.offerToMap(tSsbpOffer);
          // The offer's key name comes from ConstantsI.OFFER_KEY rather than a literal, so JS must
          // read it under that constant's value.
          data.putMap(ConstantsI.OFFER_KEY, offer);
          sendEvent(reactApplicationContext, ssbpOnOfferReceive, data);
        }

        @Override
        public void ssbpScannerChangeBeacons(
          List<SSBPRegionInfo> regionInfo,
          List<TSsbpBeacon> beaconsDetected
        ) {
          super.ssbpScannerChangeBeacons(regionInfo, beaconsDetected);
          WritableMap data = Arguments.createMap();

          WritableArray regionInfoA = Arguments.createArray();
          for (SSBPRegionInfo info : regionInfo) {
            WritableMap map = BrivavikUtil.regionInfoToMap(info);
            regionInfoA.pushMap(map);
          }

          WritableArray beaconsDetectedA = Arguments.createArray();
          for (TSsbpBeacon info : beaconsDetected) {
            WritableMap map = BrivavikUtil.beaconToMap(info);
            beaconsDetectedA.pushMap(map);
          }
          // These keys, regions and beacons, differ from the infos and beaconsDetected keys used
          // by setBeaconDetectListener, so JS must read each event by its own keys.
          data.putArray("regions", regionInfoA);
          data.putArray("beacons", beaconsDetectedA);

          sendEvent(reactApplicationContext,ssbpScannerChangeBeacons,data);
        }

        @Override
        public void ssbpOnSDKReady(boolean success) {
          super.ssbpOnSDKReady(success);
          WritableMap data = Arguments.createMap();
          data.putBoolean("success", success);
          sendEvent(reactApplicationContext,ssbpOnSDKReady,data);
        }

        @Override
        public void ssbpScannerDidPermissionGranted() {
          super.ssbpScannerDidPermissionGranted();
          sendEvent(reactApplicationContext,ssbpScannerDidPermissionGranted,null);
        }

        @Override
        public void ssbpScannerNeedPermissionBackgroundRequest() {
          super.ssbpScannerNeedPermissionBackgroundRequest();
          sendEvent(reactApplicationContext,ssbpScannerNeedPermissionBackgroundRequest,null);
        }

        @Override
        public void ssbpScannerNeedPermissionRequest(String[] permissions) {
          super.ssbpScannerNeedPermissionRequest(permissions);
          // Sends the payload as {permissions: [...]}, keeping the SDK's order.
          WritableMap data = BrivavikUtil.stringArrayToMap("permissions",permissions);
          sendEvent(reactApplicationContext,ssbpScannerNeedPermissionRequest,data);
        }

        @Override
        public void ssbpScannerNeedRequestPermissionRationale() {
          super.ssbpScannerNeedRequestPermissionRationale();
          sendEvent(reactApplicationContext,ssbpScannerNeedRequestPermissionRationale,null);
        }
      }
    );
  }

  @ReactMethod
  public static void setOfferNotificationChannel(String channelName, String channelId) {
    SwitchSmile.setOfferNotificationChannel(channelName, channelId);
  }
}
