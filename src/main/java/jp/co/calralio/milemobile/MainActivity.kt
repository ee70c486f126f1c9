/*
 * Hosts the React Native root component and, when created, sets up the theme and splash screen,
 * Health Connect permissions, AppLovin, the BbManager instance, a local broadcast receiver and
 * Firebase App Check. The launch intent and any later intent both pass through
 * checkValneRioNotification, which hands a ContentInfo extra to BbManager and rebroadcasts its id,
 * title and url locally, and then through BrivavikModule. The rebroadcast is sent only after
 * syncApplication has created the receiver, and onDestroy unregisters that receiver.
 */
package jp.co.calralio.milemobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MotionEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.brivavik.BrivavikModule
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import dev.matinzd.healthconnect.permissions.HealthConnectPermissionDelegate
import jp.valnerio.entities.coordination.ContentInfo
import jp.valnerio.manager.BbManager
import org.devio.rn.splashscreen.SplashScreen
import util001.framework.init.StringTable

class MainActivity : ReactActivity(), AppLovinSdk.SdkInitializationListener {
  /**
   * Assigned in onCreate; calls go through ?. so they are skipped while it is still null.
   */
  private var bbManager: BbManager? = null
  private var localBroadcastManager: LocalBroadcastManager? = null
  private var broadcastManager: ValneRioBroadcastManager? = null

  private fun checkValneRioNotification(intent: Intent?) {
    if (intent == null) {
      return
    }
    val bundle = intent.extras ?: return

    // A missing extra gives null and nothing is sent; a stored value of another type would make
    // this cast throw.
    val info = bundle[StringTable.CONTENT_INFO_KEY] as ContentInfo?
    if (info != null) {
      bbManager?.onReceiveNotificationIntentExtras(bundle)

      // 发送通知
      val intentBroadcast = Intent(StringTable.NOTIFICATION_ACTION)
      intentBroadcast.putExtra(StringTable.TYPE_KEY, StringTable.NOTIFICATION_TYPE)
      val cid: String = info.id.toString()
      intentBroadcast.putExtra(StringTable.CONTENT_ID_KEY, cid)
      intentBroadcast.putExtra(StringTable.TITLE_KEY, info.title)
      intentBroadcast.putExtra(StringTable.URL_KEY, info.url)
      // The intent is built either way, but it is sent only when the receiver exists and
      // localBroadcastManager is set; otherwise it is dropped.
      if (broadcastManager != null) {
        localBroadcastManager?.sendBroadcast(intentBroadcast)
      }
    }


  }

  private fun initAppCheck() {
    println("Initializing FirebaseAppCheck for production")

    // The default FirebaseApp has to exist before FirebaseAppCheck.getInstance reads it. The Play
    // Integrity provider factory is then installed on it.
    FirebaseApp.initializeApp(/*context=*/this)

    val firebaseAppCheck = FirebaseAppCheck.getInstance()

    firebaseAppCheck.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
  }

  private fun initAppCheckDebug() {
    println("Initializing FirebaseAppCheck for debug")

    FirebaseApp.initializeApp(/*context=*/this)

    val firebaseAppCheck = FirebaseAppCheck.getInstance()

    firebaseAppCheck.installAppCheckProviderFactory(DebugAppCheckProviderFactory.getInstance())
  }

  private fun syncApplication(){
    val filter = IntentFilter()
    filter.addAction(StringTable.SYNC_ACTION)
    broadcastManager = ValneRioBroadcastManager()

    // The !! cannot fail because the field is assigned just above, and the receiver is registered
    // on the application-wide LocalBroadcastManager.
    localBroadcastManager?.registerReceiver(broadcastManager!!, filter)
  }

  /**
   * Listens for SYNC_ACTION only, and the fact that it exists is what lets
   * checkValneRioNotification send its broadcast.
   */
  private inner class ValneRioBroadcastManager : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      intent ?: return

      val action = intent.action
      if (action != null && action == StringTable.SYNC_ACTION) {
        // Nothing is handled for this action.
      }
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String {
    return StringTable.MAIN_COMPONENT_NAME
  }


  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return DefaultReactActivityDelegate(
        this,
        mainComponentName,
        // If you opted-in for the New Architecture, we enable the Fabric Renderer.
        DefaultNewArchitectureEntryPoint.fabricEnabled)
  }

    /**
     * Every touch is reported to DetectTouchUtils first, and whether the event is consumed still
     * depends on normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        DetectTouchUtils.activityOnTouch(StringTable.TOUCH_SOURCE, ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate so that it applies to the views created there.
    setTheme(R.style.AppTheme)
    SplashScreen.show(this)
    // Passing null rather than savedInstanceState means no saved state is restored when the
    // activity is recreated.
    super.onCreate(null)

    HealthConnectPermissionDelegate.setPermissionDelegate(this);
      // The mediation provider is set on the instance before initializeSdk, and this activity is
      // the listener that receives completion.
      AppLovinSdk.getInstance( this ).setMediationProvider( StringTable.MEDIATION_PROVIDER );
      AppLovinSdk.initializeSdk( this, this );

      // bb
    bbManager = BbManager.getInstance(applicationContext)
    localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
    // The receiver must exist before checkValneRioNotification, which skips broadcasting without
    // it.
    syncApplication()

    checkValneRioNotification(intent)
    BrivavikModule.setNotificationIntent(this, intent)
        initAppCheck()
  }

    /**
     * Completion callback for initializeSdk in onCreate; the configuration is not used.
     */
    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration?) {
    }

    override fun onDestroy() {
    super.onDestroy()
        // Removes the receiver from the shared LocalBroadcastManager, which would otherwise keep
        // this inner-class receiver, and with it the destroyed activity, reachable.
        if (broadcastManager != null) {
            localBroadcastManager?.unregisterReceiver(broadcastManager!!)
        }
  }

  /**
   * An intent delivered to an instance that is already running gets the same notification handling
   * as the launch intent.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)

    checkValneRioNotification(intent)
    BrivavikModule.setNotificationIntent(this, intent)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Permission results are passed on to BrivavikModule after the default handling.
    BrivavikModule.onPermissionsResult(requestCode, permissions, grantResults, this)
  }

  companion object {
    const val ACTION_BB_CALLBACK = "action.bb.callback"
  }
}
