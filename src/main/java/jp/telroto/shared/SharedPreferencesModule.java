/*
 * React Native module, registered as "SharedPreferences", that keeps a shared id in a private
 * preferences file. On construction it loads the id, or generates and stores a random UUID when
 * none exists. It then broadcasts the id under ACTION_SHARED_ID and registers a
 * SharedIdBroadcastReceiver for that same action. The static reactContext is shared with
 * saveSharedId and the receiver, so the module must be built before either runs.
 */
package jp.telroto.shared;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.UUID;

public class SharedPreferencesModule extends ReactContextBaseJavaModule {
	private SharedIdBroadcastReceiver sharedIdReceiver;

	public static final String SHARED_PREFERENCE_GROUP = "group.jp.geot.shared";
	public static final String SHARED_ID_PREFERENCE_KEY = "sharedId";
	public static final String SHARED_ID_BROADCAST_KEY = "sharedId";
	private final String PREFERENCE_DEF_VALUE = "";
	private final String ACTION_SHARED_ID = "group.jp.geot.shared.SHARED_ID";
	/**
	 * Set in the constructor and read statically by saveSharedId and SharedIdBroadcastReceiver.
	 */
	public static ReactApplicationContext reactContext;

	public SharedPreferencesModule(ReactApplicationContext reactContext) {
		super(reactContext);
		SharedPreferencesModule.reactContext = reactContext;
		
		// The id is loaded or created and broadcast before the receiver is registered.
		sendSharedId();
		registerSharedIdReceiver();
	}

	@Override
	public String getName() {
		return "SharedPreferences";
	}

	private String loadSharedId() {
		// Mode 0 is MODE_PRIVATE; a missing key returns the empty default.
		return reactContext.getSharedPreferences(SHARED_PREFERENCE_GROUP, 0).getString(SHARED_ID_PREFERENCE_KEY, PREFERENCE_DEF_VALUE);		
	}

	private void registerSharedIdReceiver() {
		sharedIdReceiver = new SharedIdBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION_SHARED_ID);
		// RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
		reactContext.registerReceiver(sharedIdReceiver, intentFilter, Context.RECEIVER_EXPORTED);		
	}

	public static void saveSharedId(String sharedId) {
		SharedPreferences.Editor editor = reactContext.getSharedPreferences(SHARED_PREFERENCE_GROUP, 0).edit();           
		editor.putString(SHARED_ID_PREFERENCE_KEY, sharedId);
		// apply updates the in-memory value at once and writes to disk in the background.
		editor.apply();
	}

	private void sendSharedId() {
		String sharedId = loadSharedId();
		// An empty stored id counts as missing, so a new UUID is persisted before the broadcast.
		if (sharedId.equals(PREFERENCE_DEF_VALUE)) {
			sharedId = UUID.randomUUID().toString();
			saveSharedId(sharedId);
		}
		Intent intent = new Intent();
		intent.putExtra(SHARED_ID_BROADCAST_KEY, sharedId);
		intent.setAction(ACTION_SHARED_ID);
		reactContext.sendBroadcast(intent);
	}

	@Override
    protected void finalize() throws Throwable {
      try {
        if (sharedIdReceiver != null) {
			reactContext.unregisterReceiver(sharedIdReceiver);
		}
      } finally {
        super.finalize();
      }
    }
}
