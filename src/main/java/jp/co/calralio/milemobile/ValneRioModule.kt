/*
 * When built with the React context, the module at once registers its own receiver for
 * "ValneRioBroadcast" on the application-wide LocalBroadcastManager, so it picks up broadcasts
 * from construction onward. For a matching broadcast of type "addUnerryMile", the title, url and
 * contentId extras are copied into a map and emitted to JavaScript under that same event name. The
 * @ReactMethod calls go straight to the shared BbManager instance.
 */
package jp.co.calralio.milemobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import jp.valnerio.manager.BbManager

/**
 * React Native bridge module exposed to JavaScript as "ValneRio"; it forwards calls to BbManager
 * and relays local broadcasts as JS events.
 */
class ValneRioModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule() {

    private var bbManager: BbManager
    private var localBroadcastManager: LocalBroadcastManager?
    private var broadcastManager: ValneRioBroadcastManager?
    private var reactCtx: ReactApplicationContext

    init {
        this.bbManager = BbManager.getInstance(reactContext)
        this.localBroadcastManager = LocalBroadcastManager.getInstance(reactContext)
        this.reactCtx = reactContext
        val filter = IntentFilter()
        filter.addAction("ValneRioBroadcast")
        this.broadcastManager = ValneRioBroadcastManager()
        // The !! follows the assignment just above and cannot fail.
        localBroadcastManager?.registerReceiver(broadcastManager!!, filter)
    }

    override fun getName(): String {
        return "ValneRio"
    }

    /**
     * Left empty; JavaScript's NativeEventEmitter calls addListener and removeListeners on a
     * native module when it subscribes and unsubscribes.
     */
    @ReactMethod
    fun addListener(eventName: String) {
    }

    @ReactMethod
    fun removeListeners(count: Int) {
    }

    /**
     * Emits through the device event emitter of the context stored at construction, and the JS
     * listener receives params as a plain object.
     */
    private fun sendEvent(eventName: String, params: WritableMap) {
        reactCtx
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    @ReactMethod
    fun startMonitoring() {
        bbManager.startMonitoring()
    }

    @ReactMethod
    fun setExtraInfo(dotmoneyID: String) {
        bbManager.setExtraInfo(dotmoneyID, "")
    }

    @ReactMethod
    fun confirmTermsOfUse(
        ignoreIfAgreed: Boolean, showNoAgree: Boolean,
        needScrollToAgree: Boolean, scrollMessage: String?
    ) {
        bbManager.confirmTermsOfUse(ignoreIfAgreed, showNoAgree, needScrollToAgree, scrollMessage)
    }

    fun addUnerryMile(intent: Intent) {
        val title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url")
        val contentId = intent.getStringExtra("contentId")
        val event = Arguments.createMap()
        event.putString("title", title)
        event.putString("url", url)
        event.putString("contentId", contentId)
        sendEvent("addUnerryMile", event)
    }

    /**
     * Only broadcasts with action "ValneRioBroadcast" and type "addUnerryMile" are forwarded;
     * other types are ignored.
     */
    private inner class ValneRioBroadcastManager : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent ?: return

            val action = intent.action
            if (action != null && action == "ValneRioBroadcast") {
                val type = intent.getStringExtra("type")
                when (type) {
                    "addUnerryMile" -> {
                        addUnerryMile(intent)
                    }
                }
            }
        }
    }

}
