/*
 * Provides a static facade over the SDK singleton from SSBPSdkIF, and most of its methods simply
 * forward to that instance. Every init and initAndStart overload ends in one private init, which
 * loads asset rules once, sets up injection and then authorizes. Authorization runs
 * asynchronously: IDFA loading finishes first, then the authorization callback runs, and the EAP
 * settings are added and scanning begins only when a start flag was passed and authorization
 * succeeds. Methods that go through getSdkIF throw until an instance exists, so init must come
 * before them. The public overloads that take an Application also register the lifecycle adapter
 * built during authorization.
 */
package jp.dormelix.ssbp.lite;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.dormelix.ssbp.core.cache.SSBPCache;
import jp.dormelix.ssbp.core.listener.AdsListener;
import jp.dormelix.ssbp.core.model.SSBPCustomerId;
import jp.dormelix.ssbp.lite.inject.Injector;
import jp.dormelix.ssbp.lite.listener.SSBPBeaconDetectListener;
import jp.dormelix.ssbp.lite.listener.SSBPCheckInOutListener;
import jp.dormelix.ssbp.lite.listener.SSBPCouponNotificationListener;
import jp.dormelix.ssbp.lite.listener.SSBPResponseListener;
import jp.dormelix.ssbp.lite.listener.SSBPSdkIFScannerListener;
import jp.dormelix.ssbp.lite.view.coupon.CouponActivity;
import jp.dormelix.ssbp.lite.wi2.EapConfiguration;

public final class SwitchSmile {
	public static final String TAG = SwitchSmile.class.getSimpleName();

	/**
	 * Lets the asset-rule load run on the first init call only, and getAndSet keeps that true
	 * across threads. Later init calls skip the load but still repeat injection and authorization.
	 */
	private static final AtomicBoolean initialized = new AtomicBoolean();

	/**
	 * Replaced on every authorization. requestPermission and requirePermission dereference it, so
	 * both need an earlier init.
	 */
	private static SSBPActivityLifecycleAdapter ssbpLifecycleCallback;


	/**
	 * Shared by every authorization. EAP settings are added to it only after a started, successful
	 * authorization.
	 */
	private static EapConfiguration eapConfiguration = new EapConfiguration();

	private SwitchSmile() {
	}

	/**
	 * Builds the lifecycle adapter synchronously, before any callback runs, so the Application
	 * overloads can register it as soon as init returns. The start work is deferred: loadIDFA
	 * completes, then authorized reports a result, and scanning begins only when both start and
	 * auth are true. If authorization fails or start is false, scanning stays off.
	 */
	private static void authorized(final Context context, final boolean start) {
		final SSBPSdkIF ssbpSdkIF = SSBPSdkIF.getInstance(context);
		ssbpLifecycleCallback = new SSBPActivityLifecycleAdapter(ssbpSdkIF);

		ssbpSdkIF.loadIDFA(new SSBPSdkIF.LoadIDFACallBack() {
			@Override
			public void onLoadIDFAFinish() {
				ssbpSdkIF.authorized(auth -> {
					if (start && auth) {
						SwitchSmile.eapConfiguration.addEap(context);
						start();
					}
				});
			}
		});
	}

	public static void disableCheckInOut() {
		getSdkIF().disableCheckInOut();
	}

	public static void enableCheckInOut(SSBPSdkIF.CheckInProximity checkInProximity, int checkOutIntervalSec) {
		getSdkIF().enableCheckInOut(checkInProximity, checkOutIntervalSec);
	}

	public static void enableDebug() {
		getSdkIF().enableDebug();
	}

	public static void enablePopup(boolean beacon, boolean gps, boolean ssid) {
		getSdkIF().enablePopup(beacon, gps, ssid);
	}

	public static String getDeviceId() {
		return getSdkIF().getDeviceId();
	}

	public static SSBPSdkIF.OfferBeaconSelectMode getOfferBeaconSelectMode() {
		return getSdkIF().getOfferBeaconSelectMode();
	}

	public static String getSDKVersion() {
		return "7.0.2(20231017)";
	}

	public static SSBPCouponViewManager getSSBPCouponViewManager() {
		return SSBPSdkIF.getInstance().getSSBPCouponViewManager();
	}

	/**
	 * Acts as the check for most forwarding methods. A null instance becomes an IllegalAccessError
	 * whose message names the init call to make.
	 */
	private static ISSBPSdk getSdkIF() {
		ISSBPSdk sdkIF = SSBPSdkIF.getInstance();

		if (sdkIF == null) {
			throw new IllegalAccessError("SwitchSmile must be init 1st. Please call SwitchSmile.init(application || context)");
		}

		return sdkIF;
	}
//	Initialization

	public static void init(Application application) {
		init(application, false);
	}

	private static void init(Application application, boolean start) {
		init((Context) application, start);
		// Must run after the Context init, because only then does ssbpLifecycleCallback hold the
		// adapter created in authorized.
		application.registerActivityLifecycleCallbacks(ssbpLifecycleCallback);
	}

	public static void init(Context context) throws InterruptedException {
		init(context, false);
	}

	public static void init(Context context, String appVendorRuleName) {
		init(context, appVendorRuleName, false);
	}

	private static void init(Context context, String appVendorRuleName, boolean start) {
		if (!initialized.getAndSet(true)) {
			new SSBPAssetRulesInitializer(context, appVendorRuleName, SSBPCache.getInstance(context)).init();
		}
		Injector.initialized(context);


		// Runs on every init call, so each call builds a fresh lifecycle adapter and starts a new
		// authorization.
		authorized(context, start);
	}

	private static void init(Context context, boolean start) {
		// Default rule asset name, used when the caller gives none.
		init(context, "app_info.csv", start);
	}

	public static void initAndStart(Application application) {
		init(application, true);
	}

	public static void initAndStart(Application application, String appVendorRuleName) {
		init(application, appVendorRuleName, true);
		// Registers here because this overload goes straight to the Context path and bypasses the
		// Application one that registers.
		application.registerActivityLifecycleCallbacks(ssbpLifecycleCallback);
	}

	public static void initAndStart(Context context) {
		init(context, true);
	}

	public static void initAndStart(Context context, String appVendorRuleName) {
		init(context, appVendorRuleName, true);
	}

	/**
	 * Unlike the methods that use getSdkIF, this returns false instead of throwing when no
	 * instance exists.
	 */
	public static boolean isScanning() {
		SSBPSdkIF sdkIF = SSBPSdkIF.getInstance();
		return sdkIF != null && sdkIF.isScanning();
	}

	public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
		getSdkIF().onRequestPermissionsResult(requestCode, permissions, grantResults, activity);
	}

	public static void requestPermission(Activity activity) {
		ssbpLifecycleCallback.requestPermission(activity);
	}

	public static boolean requirePermission(Activity activity) {
		return ssbpLifecycleCallback.requirePermission(activity);
	}

	public static void restart() {
		getSdkIF().restart();
	}

	/**
	 * Logs the call, then starts the activity through the given context. A null intent is dropped
	 * without reaching startActivity.
	 */
	public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent){
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);

	}

	public static void setAdsListener(AdsListener listener) {
		getSdkIF().setAdsListener(listener);
	}

	public static void setAppVendorName(String appVendenName) {
		SSBPSdkIF.getInstance().setAppVendorName(appVendenName);
	}

	public static void setBeaconDetectListener(SSBPBeaconDetectListener dormelixBeaconDetectListener) {
		getSdkIF().setBeaconDetectListener(dormelixBeaconDetectListener);
	}

	@Deprecated
	public static void setBeaconOfferInterval(int minutes) {
		getSdkIF().setBeaconOfferInterval(minutes);
	}

	public static void setCheckInOutListener(SSBPCheckInOutListener dormelixCheckInOutListener) {
		getSdkIF().setCheckInOutListener(dormelixCheckInOutListener);
	}

	public static void setCouponNotificationListener(SSBPCouponNotificationListener mCouponNotificationListener) {
		SSBPSdkIF.getInstance().setCouponNotificationListener(mCouponNotificationListener);
	}

	public static void setCustomerIds(ArrayList<SSBPCustomerId> customerIds, SSBPResponseListener<Boolean> listener) {
		getSdkIF().setCustomerIds(customerIds, listener);
	}

	public static void setDetectBeacon(boolean enabled) {
		getSdkIF().setDetectBeacon(enabled);
	}

	@Deprecated
	public static void setGlobalOfferHandlingInterval(int minutes) {
		getSdkIF().setGlobalOfferHandlingInterval(minutes);
	}

	public static void setLocaleId(String locateId) {
		getSdkIF().setLocaleId(locateId);
	}

	public static void setLogDebuggerListener(LogDebugger.LogcatListener logcatListener) {
		getSdkIF().setLogDebuggerListener(logcatListener);
	}

	public static void setNotificationIntent(Intent notificationIntent) {
		SSBPSdkIF.getInstance().setNotificationIntent(notificationIntent);
	}

	public static void setOfferBeaconSelectMode(final SSBPSdkIF.OfferBeaconSelectMode offerBeaconSelectMode) {
		getSdkIF().setOfferBeaconSelectMode(offerBeaconSelectMode);
	}

	@Deprecated
	public static void setOfferHandlingInterval(int minutes) {
		getSdkIF().setOfferHandlingInterval(minutes);
	}

	public static void setOfferNotificationChannel(String channelName, String channelId) {
		getSdkIF().setOfferNotificationChannel(channelName, channelId);
	}

	/**
	 * Registers one adapter object in four roles: scanner listener, general listener, beacon
	 * detection and offer beacon monitoring. Each of the four calls passes the init check
	 * separately.
	 */
	public static void setSSBPSdkScannerAdapter(SSBPSdkListenerAdapter listenerAdapter) {
		getSdkIF().setScannerListener(listenerAdapter);
		getSdkIF().setListener(listenerAdapter);
		getSdkIF().setBeaconDetectListener(listenerAdapter);
		getSdkIF().setOfferBeaconMonitoring(listenerAdapter);
	}

	public static void setSSBPSdkScannerAdapter(SSBPSdkIFScannerListener scannerListener) {
		getSdkIF().setScannerListener(scannerListener);
	}

	public static void setUseNotification(boolean useNotification) {
		getSdkIF().setUseNotification(useNotification);
	}

	@Deprecated
	public static void setWaitTime(int timeSec) {
		getSdkIF().setWaitTime(timeSec);
	}

	public static void start() {
		getSdkIF().scanStart();
	}

	/**
	 * Scanning starts only when requirePermission returns true for the activity; otherwise the
	 * call does nothing.
	 */
	public static void start(Activity activity) {
		if (requirePermission(activity)) {
			start();
		}
	}

	/**
	 * Builds the coupon screen intent and launches it through the null-checking helper above.
	 */
	public static void startCouponPocketActivity(Context context) {
		Intent intent = CouponActivity.newIntent(context);
		safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
	}

	public static void stop() {
		getSdkIF().scanStop();
	}
}
