/*
 * Sets up the application process for a React Native app that also uses beacon and marketing SDKs.
 * attachBaseContext installs multidex first. The reactNativeHost field then defines which JS
 * module and packages React Native loads. onCreate starts Repro, SoLoader and Flipper, enlarges
 * the CursorWindow size, and registers this object as the BbManager delegate. A companion helper
 * restarts the app by scheduling its launch intent with AlarmManager and then ending the process.
 */
package jp.co.calralio.milemobile

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.CursorWindow
import android.location.Location
import android.support.multidex.MultiDex
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.flipper.ReactNativeFlipper
import com.facebook.soloader.SoLoader
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

import io.repro.android.Repro

import java.lang.reflect.Field

import jp.valnerio.entities.coordination.ContentInfo
import jp.valnerio.entities.coordination.GroupInfo
import jp.valnerio.entities.coordination.UserGroupInfo
import jp.valnerio.enumurate.ResultStatusCode
import jp.valnerio.manager.BbManager
import jp.valnerio.manager.IBbManager

import util001.notification.ErrApplication

class MainApplication : ErrApplication(),ReactApplication,IBbManager
{
    // Nullable because it is only assigned in onCreate; every use goes through safe calls.
    private var bbManager: BbManager? = null
    private lateinit var localBroadcastManager: LocalBroadcastManager

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate touches them.
        MultiDex.install(this)
    }

    // These callbacks reach this object because onCreate sets it as the BbManager delegate; the
    // exit, found, location and status callbacks all have empty bodies.
    override fun didBeaconExit(
        beaconId: Long,
        groups: List<GroupInfo>,
        userGroups: List<UserGroupInfo>,
        contents: List<ContentInfo>
    ) {
    }

    override fun didBeaconFound(
        beaconId: Long,
        rssi: Int,
        groups: List<GroupInfo>,
        userGroups: List<UserGroupInfo>,
        contents: List<ContentInfo>,
        attributes: Map<String, String>
    ) {
    }

    override fun didUpdateLocations(location: Location?) {
    }

    override fun notification(code: ResultStatusCode, message: String) {
    }

    // Built once, when the application object is constructed; reactHost below reuses this same
    // instance.
    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
          override fun getPackages(): List<ReactPackage> =
              PackageList(this).packages.apply {
                // Packages that cannot be autolinked are added manually here
                  add(BuildConfigPackage())
                  add(GooglePlayServicesPackage())
                  add(ValneRioPackage())
              }

          override fun getJSMainModuleName(): String = "index"

          // Returning false turns off the developer menu and bundler loading, so the packaged JS
          // bundle runs.
          override fun getUseDeveloperSupport(): Boolean = false


          override val isNewArchEnabled: Boolean = false
          override val isHermesEnabled: Boolean = true
        }

    // The getter calls getDefaultReactHost on each access, always passing the single
    // reactNativeHost.
    override val reactHost: ReactHost
        get() = getDefaultReactHost(applicationContext, reactNativeHost)
    companion object {
        /**
         * Static embedded initialization hook (empty here); EntryApplication runs it before the instance hook.
         */
        @JvmStatic
        fun staticEmbeddedInit() {
        }

        /**
         * アプリを再起動する
         *
         * @param c 再起動に使うコンテキスト
         */
        fun doRestart(c: Context?) {
            try {
                // A null context, a missing package manager or a missing launch intent each throw
                // inside the try, so all three end at the same log line instead of crashing.
                if (c == null) {
                    throw Exception("アプリの再起動が出来ませんでした。")
                }
                val pm = c.packageManager
                    ?: throw Exception("アプリの再起動が出来ませんでした。")
                val mStartActivity = pm.getLaunchIntentForPackage(c.packageName)
                    ?: throw Exception("アプリの再起動が出来ませんでした。")
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val mPendingIntentId = 654311
                // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code,
                // so the fresh launch intent is the one delivered.
                val mPendingIntent = PendingIntent.getActivity(
                    c,
                    mPendingIntentId,
                    mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val mgr = c.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // The indexed assignment calls AlarmManager.set with RTC at now + 100 ms, so the
                // alarm fires just after the process exits.
                mgr[AlarmManager.RTC, System.currentTimeMillis() + 100] = mPendingIntent
                // The alarm is held by the system, so it still fires after this call ends the
                // process.
                System.exit(0)
            } catch (ex: Exception) {
                Log.e("RESTART", "アプリの再起動が出来ませんでした。")
            }
        }
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Ljp/co/calralio/milemobile/MainApplication;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()

        // Initialize Repro SDK
        Repro.setLogLevel(Log.ERROR)

        val token = "YOUR_REPRO_SDK_TOKEN"

        Repro.setup(this, token)
        Repro.enablePushNotification()



        // SoLoader must be ready before React Native loads its native libraries; false disables
        // native exopackage.
        SoLoader.init(this, false)
        // Reading reactInstanceManager here creates the instance manager if it does not exist yet.
        ReactNativeFlipper.initializeFlipper(this,
        reactNativeHost.reactInstanceManager)

        try {
            // Sets the static window size to 100 * 1024 * 1024 = 104,857,600 bytes, so larger rows
            // fit in one cursor window. If the field is missing or cannot be written, the
            // exception is ignored and the default size stays.
            val field: Field = CursorWindow::class.java.getDeclaredField("sCursorWindowSize")
            field.isAccessible = true
            field.set(null, 100 * 1024 * 1024)
        } catch (e: Exception) {

        }

        localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)

        bbManager = BbManager.getInstance(applicationContext)
        // The delegate and auto-notify flag are set on the singleton before initialize runs.
        bbManager?.delegate = this
        bbManager?.isAutoNotifyBeaconContent = true
        bbManager?.initialize("YOUR_VALNERIO_APP_ID")
        // The channel id comes from the channel_id_local resource and the channel name is null.
        bbManager?.setNotificationChannel(
            NotificationChannel(
                getString(R.string.channel_id_local),
                null,
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )

        bbManager?.setNotificationSmallIconResId(R.mipmap.icon_system)
    }
}
