/*
 * Handles the shared-id broadcast. It stores the id from the intent extras through
 * SharedPreferencesModule, then emits an "updatedSharedId" event with no payload to JavaScript. It
 * depends on SharedPreferencesModule having set its static reactContext beforehand.
 */
package jp.telroto.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class SharedIdBroadcastReceiver extends BroadcastReceiver {
    /**
     * Failures, such as a missing React context or JS module, are logged instead of thrown.
     */
    private static void sendEvent(String eventName, WritableMap params) {
      try {
          SharedPreferencesModule.reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit(eventName, params);
      } catch (Exception e) {
          Log.d("ReactNativeJS", "Exception in sendEvent in SharedIdBroadcastReceiver is:" + e);
      }
    }
  
    private static void updatedSharedId() {
      sendEvent("updatedSharedId", null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {        
        // The value saved is whatever the sender put under SHARED_ID_BROADCAST_KEY; the save
        // happens before the event, so listeners read the new id.
        SharedPreferencesModule.saveSharedId(intent.getExtras().getString((SharedPreferencesModule.SHARED_ID_BROADCAST_KEY)));
        updatedSharedId();
    }
}
