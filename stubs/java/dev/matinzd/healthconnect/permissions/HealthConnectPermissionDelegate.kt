// Stand-in for react-native-health-connect's permission delegate (npm; its Android code needs
// androidx.health.connect's client and a newer androidx set than this build pins): Health Connect is a device
// service, so no permission request is registered; it keeps the activity that would host the requests.
package dev.matinzd.healthconnect.permissions

import androidx.activity.ComponentActivity
import java.lang.ref.WeakReference

object HealthConnectPermissionDelegate {
  private var activity = WeakReference<ComponentActivity>(null)

  /**
   * providerPackageName is ignored here; the library builds its permission-request contract from
   * it.
   */
  fun setPermissionDelegate(
      activity: ComponentActivity,
      providerPackageName: String = "com.google.android.apps.healthdata"
  ) {
    this.activity = WeakReference(activity)
  }
}
