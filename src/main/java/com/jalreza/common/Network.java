/*
 * Reports the active connection as a short lowercase label and as a connected flag. Below Android
 * Q both use NetworkInfo. On Q and later they use NetworkCapabilities: Wi-Fi is checked first,
 * then cellular. For cellular the generation comes from TelephonyManager's data network type, and
 * on R and later it is raised to 5g by the display override type. That override is captured by a
 * PhoneStateListener that is registered lazily and kept, together with the last value, in static
 * fields shared by all calls.
 */
package com.jalreza.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

/**
 * Network utility functions
 */
public class Network {
	/**
	 * Labels returned by getNetworkEnvName on Q and later; the older path can also return other
	 * platform type names.
	 */
	private static final String ADSTIR_NETWORK_NAME_WIFI = "wifi";
	private static final String ADSTIR_NETWORK_NAME_MOBILE = "mobile";
	private static final String ADSTIR_NETWORK_NAME_5G = "5g";
	private static final String ADSTIR_NETWORK_NAME_4G = "4g";
	private static final String ADSTIR_NETWORK_NAME_3G = "3g";
	private static final String ADSTIR_NETWORK_NAME_2G = "2g";
	private static final String ADSTIR_NETWORK_NAME_UNKNOWN = "unknown";


	private Network() {
    }

	/**
	 * Compute the current mobile network generation.
	 *
	 * @param context Application context (you can pass the current
	 * activity object successfully).
	 * @return Network name
	 */
 	public static final String getNetworkEnvName(Context context) {
		// The two paths differ: only the Q path can tell the cellular generation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return getNetworkEnvNameApiLevelQ(context);
		} else {
			ConnectivityManager connectivityManager =
				(ConnectivityManager)
				context.getSystemService(
					Context.CONNECTIVITY_SERVICE
				);
			NetworkInfo activeNetwork =
				connectivityManager.getActiveNetworkInfo();
			// Both a missing active network and one that is not connected give unknown.
			if (activeNetwork == null) {
				return ADSTIR_NETWORK_NAME_UNKNOWN;
			}
			if (activeNetwork.isConnected()) {
				// The platform type name is lowercased, so a type name of WIFI becomes wifi.
				return activeNetwork.getTypeName().toLowerCase();
			}
			return ADSTIR_NETWORK_NAME_UNKNOWN;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.Q)
	private static String getNetworkEnvNameApiLevelQ(Context context) {
		ConnectivityManager manager =
			(ConnectivityManager)
			context.getSystemService(
				Context.CONNECTIVITY_SERVICE
			);
		NetworkCapabilities networkCapabilities =
			manager.getNetworkCapabilities(manager.getActiveNetwork());
		// Null capabilities, meaning there is no usable active network, map to unknown.
		if (networkCapabilities == null) {
			return ADSTIR_NETWORK_NAME_UNKNOWN;
		};
		// Wi-Fi is tested before cellular, so a network that reports both transports is labelled
		// wifi.
		if (networkCapabilities.hasTransport(
			NetworkCapabilities.TRANSPORT_WIFI
		)) {
			return ADSTIR_NETWORK_NAME_WIFI;
		}
		if (networkCapabilities.hasTransport(
			NetworkCapabilities.TRANSPORT_CELLULAR
		)) {
			TelephonyManager telephonyManager =
				(TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE
				);
			// type ANDROID_PERMISSION_READ_PHONE_STATE:
			// int getDataNetworkType()
			if (context.checkSelfPermission(
				Manifest.permission.READ_PHONE_STATE
			) != PackageManager.PERMISSION_GRANTED) {
				// Without READ_PHONE_STATE the data network type cannot be queried, so a cellular
				// connection is reported only as mobile.
				return ADSTIR_NETWORK_NAME_MOBILE;
			}
			// On R and later the listener is registered once per process. The static field stays
			// set after the first call, so later calls reuse it. Callbacks run on the main
			// executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
				phoneStateListener == null
			) {
				phoneStateListener = new PhoneStateListener(
					context.getMainExecutor()
				) {
					@Override
					public void onDisplayInfoChanged(
						TelephonyDisplayInfo telephonyDisplayInfo
					) {
						// The permission is checked again on each callback because it can be
						// revoked after registration; without it, the stored override is left
						// unchanged.
						if (context.checkSelfPermission(
							Manifest.permission.READ_PHONE_STATE
						) != PackageManager.PERMISSION_GRANTED) {
							return;
						}
						super.onDisplayInfoChanged(telephonyDisplayInfo);
						// Stores the latest override for later calls to read in the switch below.
						overrideNetworkType =
							telephonyDisplayInfo.getOverrideNetworkType();
					}
				};
				telephonyManager.listen(
					phoneStateListener,
					PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED
				);
			}
			// A call made right after registration may still see the initial -1, because the
			// callback is delivered asynchronously. It then falls through to the plain data
			// network type.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				// LTE Advanced Pro and NR non-standalone overrides report 5g even when the data
				// network type says LTE.
				switch (overrideNetworkType) {
				case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO:
				case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA:
				case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE:
					return ADSTIR_NETWORK_NAME_5G;
				}
			}
			// IWLAN, unknown and any unlisted type break out and end as unknown. The default label
			// sits before the NR case, but a switch matches by value, so NR still returns 5g.
			switch (telephonyManager.getDataNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return ADSTIR_NETWORK_NAME_2G;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return ADSTIR_NETWORK_NAME_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return ADSTIR_NETWORK_NAME_4G;
			case TelephonyManager.NETWORK_TYPE_IWLAN:
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				break;
			case TelephonyManager.NETWORK_TYPE_NR:
				return ADSTIR_NETWORK_NAME_5G;
			}
		}
		// Reached for transports other than Wi-Fi and cellular, such as Ethernet, and for cellular
		// types that were not mapped above.
		return ADSTIR_NETWORK_NAME_UNKNOWN;
	}


 	/**
 	 * Below Q the result is NetworkInfo.isConnected for the active network, and null counts as not
 	 * connected.
 	 */
 	public static final boolean isConnected(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return isConnectedApiLevelQ(context);
		} else {
			ConnectivityManager connectivityManager =
				(ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork =
				connectivityManager.getActiveNetworkInfo();
			if (activeNetwork == null) {
				return false;
			}
			return activeNetwork.isConnected();
		}
	}


	@RequiresApi(api = Build.VERSION_CODES.Q)
	private static boolean isConnectedApiLevelQ(Context context) {
		ConnectivityManager connectivityManager =
			(ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities nc = 
			connectivityManager.getNetworkCapabilities(
					connectivityManager.getActiveNetwork()
			);
		if (nc == null) {
			return false;
		}
		// On Q and later only Wi-Fi or cellular transports count, so an active network with any
		// other transport returns false.
		return nc.hasTransport(
			NetworkCapabilities.TRANSPORT_WIFI
		) || nc.hasTransport(
			NetworkCapabilities.TRANSPORT_CELLULAR
		);
	}


	/**
	 * The last display override type; -1 means none has been received yet, and it matches no 5g
	 * case.
	 */
	@RequiresApi(api = Build.VERSION_CODES.Q)
	static int overrideNetworkType = -1;
	/**
	 * Becomes non-null once registered, which stops the registration from being repeated.
	 */
	@RequiresApi(api = Build.VERSION_CODES.Q)
	static PhoneStateListener phoneStateListener = null;
}
