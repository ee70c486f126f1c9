package jp.valnerio

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import jp.valnerio.entities.coordination.ContentInfo
import jp.valnerio.entities.coordination.GroupInfo
import jp.valnerio.entities.coordination.UserGroupInfo
import jp.valnerio.enumurate.ResultStatusCode
import jp.valnerio.manager.BbManager
import jp.valnerio.manager.IBbManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import jp.valnerio.dao.UserStatusDao
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stub.valnerio.SdkServer

/**
 * Runs BbManager's jobs the way the app calls them (MainApplication.onCreate, ValneRioModule), against the
 * stand-in SDK server on 127.0.0.1, with WorkManager's test support running the workers synchronously.
 */
@RunWith(RobolectricTestRunner::class)
class BbManagerJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            SdkServer.start(BbManagerJobsTest::class.java.getResource("/valnerio_server.json")!!.readText())
        }
    }

    /** The app's side of IBbManager: records what the SDK hands it. */
    class AppDelegate : IBbManager {
        val codes = mutableListOf<Pair<ResultStatusCode, String>>()
        val found = mutableListOf<Long>()
        val exited = mutableListOf<Long>()
        val locations = mutableListOf<Location?>()
        override fun didBeaconFound(beaconId: Long, rssi: Int, groupInfo: List<GroupInfo>, userGroupInfo: List<UserGroupInfo>, contentInfo: List<ContentInfo>, attributes: Map<String, String>) {
            found.add(beaconId)
        }
        override fun didBeaconExit(beaconId: Long, groupInfo: List<GroupInfo>, userGroupInfo: List<UserGroupInfo>, contentInfo: List<ContentInfo>) {
            exited.add(beaconId)
        }
        override fun didUpdateLocations(location: Location?) {
            locations.add(location)
        }
        override fun notification(code: ResultStatusCode, message: String) {
            codes.add(code to message)
        }
    }

    private lateinit var context: Context
    private val app = AppDelegate()

    @Before
    fun setUp() {
        // The SDK keeps process-wide singletons; each test starts from a fresh process state.
        listOf("manager.BbManager", "manager.beacon.BbBeaconManager", "manager.geofence.BbGeofenceManager",
            "manager.location.BbLocationManager", "manager.notification.BbNotificationManager",
            "manager.database.SQLiteManager", "manager.database.BbDbHelper", "dao.BbSettingsDao", "dao.CachedBeaconDao",
            "dao.GeoDao", "dao.HolidayDao", "dao.LogDao", "dao.SdkConfigDao", "dao.UserStatusDao"
        ).forEach { name ->
            Class.forName("jp.valnerio.$name").declaredFields
                .filter { java.lang.reflect.Modifier.isStatic(it.modifiers) && (it.name == "instance" || it.name == "context") }
                .forEach { it.isAccessible = true; it.set(null, null) }
        }
        context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // A connected, validated network, so work that needs one runs; WorkManager runs it synchronously.
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val config = Configuration.Builder()
            .setDefaultProcessName(Application.getProcessName() ?: context.packageName)
            .setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor()).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor), true))
    }

    /** Starts the SDK as MainApplication.onCreate does. */
    private fun startSdk(): BbManager {
        val bbManager = BbManager.getInstance(context)
        bbManager.delegate = app
        bbManager.isAutoNotifyBeaconContent = true
        bbManager.initialize("YOUR_VALNERIO_APP_ID")
        return bbManager
    }

    /** Runs the unique work by name (meeting its constraints) and the main-thread observers that follow it. */
    private fun runUnique(name: String): WorkInfo {
        shadowOf(Looper.getMainLooper()).idle()
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().last()
    }

    @Test
    fun keyAuthorizationIsRefusedByTheLicenceServer() {
        startSdk()
        val info = runUnique("jp.valnerio.worker.api.apikey.ApiKeyWorker")
        assertEquals(WorkInfo.State.FAILED, info.state)
        assertTrue(app.codes.contains(ResultStatusCode.BB_ERROR_WORKER to "API key refused."))
        assertEquals(0, UserStatusDao.getInstance().getUserStatus().apikey_authorized)
    }
}
