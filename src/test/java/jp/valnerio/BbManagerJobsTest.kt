/*
 * Exercises BbManager end to end under Robolectric against a local SdkServer. Each test starts the
 * SDK as the app would and, where needed, writes the stored state a passed key check leaves. It
 * then drives workers, broadcast receivers, activities and the scan service, checking what reaches
 * AppDelegate, the DAOs, posted notifications and the server's received record. setUp clears the
 * SDK's static singletons by reflection and fakes a launcher activity, Bluetooth LE support and a
 * validated network. It also installs a WorkManager with synchronous executors, so enqueued work
 * runs when the main looper is idled. Helpers build the intents the receivers expect, and
 * runUnique returns the latest state of a named unique work.
 */
package jp.valnerio

import android.app.Application
import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.os.Bundle
import android.webkit.WebView
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.widget.Button
import androidx.work.OneTimeWorkRequest
import com.google.android.gms.common.internal.safeparcel.SafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationResult
import jp.valnerio.activity.BbPopupActivity
import jp.valnerio.activity.BbRichPushActivity
import jp.valnerio.activity.BbTermsActivity
import jp.valnerio.dao.LogDao
import jp.valnerio.entities.coordination.NotificationCreatorInfo
import jp.valnerio.enumurate.NotificationIntentKey
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dao.CachedBeaconDao
import jp.valnerio.dao.GeoDao
import jp.valnerio.dao.SdkConfigDao
import jp.valnerio.entities.coordination.NotifiedContentInfo
import jp.valnerio.enumurate.Authorized
import jp.valnerio.enumurate.SendCategory
import jp.valnerio.manager.IBbManagerConditionalContent
import jp.valnerio.receiver.BleScanBroadcastReceiver
import jp.valnerio.receiver.GeofencingBroadcastReceiver
import jp.valnerio.receiver.LocationUpdatesBroadcastReceiver
import jp.valnerio.manager.beacon.BbBeaconManager
import jp.valnerio.manager.database.SQLiteManager
import jp.valnerio.service.BleScanService
import jp.valnerio.worker.api.log.SendLogWorker
import jp.valnerio.worker.api.userstatus.UserStatusWorker
import java.net.URL
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stub.valnerio.SdkServer

/**
 * Runs BbManager's jobs the way the app calls them (MainApplication.onCreate, ValneRioModule), against the
 * stand-in SDK server on 127.0.0.1, with WorkManager's test support running the workers synchronously.
 */
@RunWith(RobolectricTestRunner::class)
class BbManagerJobsTest {
    companion object {
        /**
         * Written into the key-check data by behindKeyCheck; also the key under which the server
         * records the registered token.
         */
        const val USER_ID = 501L
        /**
         * The channel startSdk registers with the system and hands to the SDK.
         */
        const val CHANNEL_ID = "local_notifications"
        /**
         * Put into every advertisement beaconScan builds.
         */
        const val BEACON_UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D"

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Started once for the class from the data file in test resources. behindKeyCheck
            // reads the same file, so ids such as 1001 and 2001 refer to its entries.
            SdkServer.start(BbManagerJobsTest::class.java.getResource("/valnerio_server.json")!!.readText())
        }
    }

    /** The app's side of IBbManager: records what the SDK hands it. */
    class AppDelegate : IBbManager {
        /**
         * Each status report as a code and message pair, in arrival order.
         */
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
        // Set only after the singletons are cleared, so each test's SDK objects are created
        // against this context.
        context = RuntimeEnvironment.getApplication()
        // Reports Bluetooth LE as present on this device.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // Notifications open the app's launcher activity (MainActivity, declared by the app start).
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        shadowOf(context.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = context.packageName; name = "jp.co.calralio.milemobile.MainActivity" }
        })
        // A connected, validated network, so work that needs one runs; WorkManager runs it synchronously.
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // Falls back to the package name when the process name is unavailable.
        val config = Configuration.Builder()
            .setDefaultProcessName(Application.getProcessName() ?: context.packageName)
            .setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor()).build()
        // setDelegate replaces the instance getInstance returns, so the SDK's enqueues and
        // runUnique's queries both go through this synchronous WorkManager.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor), true))
    }

    /** Starts the SDK as MainApplication.onCreate does. */
    private fun startSdk(): BbManager {
        // The delegate and auto-notify flag are set before initialize, which enqueues the key
        // check and periodic work that report through the delegate.
        val bbManager = BbManager.getInstance(context)
        bbManager.delegate = app
        bbManager.isAutoNotifyBeaconContent = true
        bbManager.initialize("YOUR_VALNERIO_APP_ID")
        // The channel is created with the system before the SDK is given it, so posts on
        // CHANNEL_ID have a real channel.
        val channel = NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        bbManager.setNotificationChannel(channel)
        return bbManager
    }

    /** Runs the unique work by name (meeting its constraints) and the main-thread observers that follow it. */
    private fun runUnique(name: String): WorkInfo {
        // Idling runs pending work on the synchronous executors along with its main-thread
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle()
        // last() takes the final entry when the name holds several runs, and it throws if no work
        // has that name.
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().last()
    }

    @Test
    fun keyAuthorizationIsRefusedByTheLicenceServer() {
        // The server refuses the key, so the worker fails, the delegate receives the refusal text,
        // and the stored status stays unauthorized (0).
        startSdk()
        val info = runUnique("jp.valnerio.worker.api.apikey.ApiKeyWorker")
        assertEquals(WorkInfo.State.FAILED, info.state)
        assertTrue(app.codes.contains(ResultStatusCode.BB_ERROR_WORKER to "API key refused."))
        assertEquals(0, UserStatusDao.getInstance().getUserStatus().apikey_authorized)
    }

    /** The state the SDK stores after the key check succeeds (the stand-in server refuses it): tests begin here. */
    private fun behindKeyCheck(bbManager: BbManager) {
        // The refused check runs first, so its failure is reported before, not after, the state
        // written below.
        runUnique("jp.valnerio.worker.api.apikey.ApiKeyWorker")
        // The status object from the data file becomes the response data, with this test's device
        // id and a debug flag of 0 added.
        val status = JSONObject(javaClass.getResource("/valnerio_server.json")!!.readText()).getJSONObject("status")
        // Goes through the SDK's own ResponseBody parser, so the saved config has the shape a
        // successful check stores. The !! fails the test if parsing yields null.
        val body = jp.valnerio.worker.api.apikey.ResponseBody.fromJson(
            JSONObject().put("status", "OK").put("message", "").put("data", status.put("userdevice_id", USER_ID).put("debug_flag", 0)))!!
        SdkConfigDao.getInstance().saveSdkConfigFromApiKey(body.data)
        UserStatusDao.getInstance().setUserStatus(authorized = Authorized.AUTHORIZED)
        BbSettingsDao.getInstance().setBbSettings(body.data.userDeviceId)
        bbManager.isApiKeyAuthorized = true
    }

    private fun agreeAndGrant() {
        // Turns the adapter on, records a terms agreement stamped now, and grants the location,
        // scan and notification permissions.
        val adapter = context.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        BbSettingsDao.getInstance().setBbSettings(agreementTimestamp = System.currentTimeMillis())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Behind the key check, terms agreed, the beacon list synced, monitoring started. */
    private fun monitoringWithBeaconList(): BbManager {
        // The beacon list is synced before startMonitoring, so monitoring starts with the data
        // file's listed beacon stored.
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        agreeAndGrant()
        bbManager.updateBeaconList()
        runUnique("jp.valnerio.worker.api.beacon.BeaconWorker")
        bbManager.startMonitoring()
        return bbManager
    }

    /**
     * A location stamped now with 10 m accuracy.
     */
    private fun location(lat: Double, lng: Double) = Location("fused").apply {
        latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis()
    }

    /** An iBeacon advertisement as the system hands it to the scan PendingIntent. */
    private fun beaconScan(major: Int, minor: Int): Intent {
        // Packs 30 bytes: nine fixed leading bytes, the UUID as two big-endian longs, major and
        // minor as two-byte shorts, and one last byte. Since 9 + 16 + 2 + 2 + 1 fills the buffer
        // exactly, array() returns it all.
        val uuid = UUID.fromString(BEACON_UUID)
        val adv = ByteBuffer.allocate(30).put(byteArrayOf(2, 1, 6, 26, 0xFF.toByte(), 0x4C, 0, 2, 0x15))
            .putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits)
            .putShort(major.toShort()).putShort(minor.toShort()).put((-59).toByte()).array()
        // parseFromBytes is hidden from apps, so it is called by reflection to get the record a
        // real scan would carry.
        val record = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java)
            .apply { isAccessible = true }.invoke(null, adv) as ScanRecord
        // A fixed device address, with the result built at RSSI -60 and timestamp 0.
        val device = context.getSystemService(BluetoothManager::class.java).adapter.getRemoteDevice("00:11:22:33:44:55")
        // The receiver reads results from this list extra under its update action.
        return Intent(BleScanBroadcastReceiver.ACTION_PROCESS_UPDATES).putParcelableArrayListExtra(
            BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, arrayListOf(ScanResult(device, record, -60, 0L)))
    }

    /**
     * The base URL is read from the SdkServer.PROPERTY system property.
     */
    private fun received(): JSONObject =
        JSONObject(URL(System.getProperty(SdkServer.PROPERTY) + "/stub/received").readText())

    /**
     * All notifications currently posted through the NotificationManager.
     */
    private fun notifications() =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun termsScreenRecordsConsent() {
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        // ValneRioModule.confirmTermsOfUse(ignoreIfAgreed, showNoAgree, needScrollToAgree, scrollMessage)
        bbManager.confirmTermsOfUse(true, true, false, null)
        // The SDK opens the terms screen by intent, and the test builds the activity from that
        // intent.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BbTermsActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(BbTermsActivity::class.java, started).setup().get()
        // Agreeing finishes the screen, stores the agreement and reports BB_TERMS_AGREED with an
        // empty message.
        activity.findViewById<Button>(R.id.btn_agree).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(bbManager.isTermsAgreed())
        assertTrue(app.codes.contains(ResultStatusCode.BB_TERMS_AGREED to ""))
    }

    @Test
    fun monitoringFeedsLocationsAndBeaconsThroughTheReceivers() {
        val bbManager = monitoringWithBeaconList()
        assertTrue(bbManager.isMonitoring())

        val fix = location(35.6812, 139.7671)
        // The receiver is called directly with a LocationResult under the extra key Play services
        // uses, as a PendingIntent delivery would carry it.
        LocationUpdatesBroadcastReceiver().onReceive(context,
            Intent(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(fix))))
        // The location reaches the delegate unchanged, within 1e-9.
        assertEquals(35.6812, app.locations.last()!!.latitude, 1e-9)

        // Major 1, minor 2 is listed beacon 1001. The delegate hears it once the main looper runs,
        // and exactly one row is cached.
        BleScanBroadcastReceiver().onReceive(context, beaconScan(1, 2))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1001L), app.found)
        assertEquals(1, CachedBeaconDao.getInstance().getAllCachedBeacon().size)

        // Enter and then exit for the single stored geofence set its two notified flags in turn;
        // single() fails if more than one fence is stored.
        GeofencingBroadcastReceiver().onReceive(context, geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, fix))
        assertTrue(GeoDao.getInstance().getAllGeofence().single().notifiedEnter)
        GeofencingBroadcastReceiver().onReceive(context, geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT, fix))
        assertTrue(GeoDao.getInstance().getAllGeofence().single().notifiedExit)

        bbManager.stopMonitoring()
        assertFalse(bbManager.isMonitoring())
    }

    /** A geofence transition of the data file's geofence 2001, as Play services hands it to the PendingIntent. */
    private fun geofenceEvent(transition: Int, at: Location): Intent {
        // Only the request id, region, expiry and transition are set; the id matches the fence the
        // SDK stored.
        val fence = Geofence.Builder().setRequestId("2001").setCircularRegion(35.6812, 139.7671, 300f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build()
        // The geofence travels as serialized SafeParcelable bytes in a list, next to the
        // transition and the triggering location.
        return Intent(GeofencingBroadcastReceiver.ACTION_PROCESS_UPDATES)
            .putExtra("com.google.android.location.intent.extra.transition", transition)
            .putExtra("com.google.android.location.intent.extra.geofence_list",
                arrayListOf(SafeParcelableSerializer.serializeToBytes(fence as SafeParcelable)))
            .putExtra("com.google.android.location.intent.extra.triggering_location", at)
    }

    @Test
    fun beaconListSyncAndWildcardLookup() {
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        agreeAndGrant()
        bbManager.updateBeaconList()
        // The sync stores one beacon.
        assertEquals(WorkInfo.State.SUCCEEDED, runUnique("jp.valnerio.worker.api.beacon.BeaconWorker").state)
        assertEquals(1, GeoDao.getInstance().getBeaconCount())
        bbManager.startMonitoring()
        // An iBeacon of the watched UUID that isn't in the list is looked up on the server.
        BleScanBroadcastReceiver().onReceive(context, beaconScan(7, 8))
        // The successful lookup adds the unlisted beacon, bringing the count to 2.
        assertEquals(WorkInfo.State.SUCCEEDED, runUnique("jp.valnerio.worker.api.apikey.WildcardBeaconWorker").state)
        assertEquals(2, GeoDao.getInstance().getBeaconCount())
    }

    @Test
    fun aFailedWildcardLookupDoesNotBlockTheNext() {
        monitoringWithBeaconList()
        // The server knows no beacon 9-9, so its lookup fails; the next unknown beacon is still looked up.
        BleScanBroadcastReceiver().onReceive(context, beaconScan(9, 9))
        // After the failed 9-9 lookup, the 7-8 scan still enqueues work under the same unique
        // name, and runUnique's last() sees that newer, successful run.
        assertEquals(WorkInfo.State.FAILED, runUnique("jp.valnerio.worker.api.apikey.WildcardBeaconWorker").state)
        BleScanBroadcastReceiver().onReceive(context, beaconScan(7, 8))
        assertEquals(WorkInfo.State.SUCCEEDED, runUnique("jp.valnerio.worker.api.apikey.WildcardBeaconWorker").state)
        assertEquals(2, GeoDao.getInstance().getBeaconCount())
    }

    @Test
    fun beaconContentIsNotifiedAndTheTapOpensIt() {
        val bbManager = monitoringWithBeaconList()
        // Auto-notify is on from startSdk, so finding beacon 1-2 posts exactly one notification
        // carrying the content's title.
        BleScanBroadcastReceiver().onReceive(context, beaconScan(1, 2))
        shadowOf(Looper.getMainLooper()).idle()
        val posted = notifications()
        assertEquals(1, posted.size)
        assertEquals("Welcome", posted[0].extras.getString(Notification.EXTRA_TITLE))
        // MainActivity hands the tapped notification's extras back to the SDK.
        val tap = shadowOf(posted[0].contentIntent).savedIntent
        bbManager.onReceiveNotificationIntentExtras(tap.extras)
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/welcome", opened.dataString)
    }

    @Test
    fun tapOnRichAndPopupContentOpensTheirScreens() {
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        // Builds a tap's extras by hand: beacon 1001, the content, and a creator wrapping an empty
        // immutable PendingIntent. It returns the activity the SDK then started.
        fun tap(content: ContentInfo): Intent {
            val creator = NotificationCreatorInfo(PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE))
            bbManager.onReceiveNotificationIntentExtras(Bundle().apply {
                putLong(NotificationIntentKey.BEACON_ID.key, 1001L)
                putParcelable(NotificationIntentKey.CONTENT.key, content)
                putParcelable(NotificationIntentKey.NOTIFICATION_CREATOR.key, creator)
            })
            return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        // Content with a rich URL opens BbRichPushActivity, whose WebView loads that URL.
        val rich = tap(ContentInfo(101L, richUrl = "https://example.com/rich", title = "Station news"))
        val richScreen = Robolectric.buildActivity(BbRichPushActivity::class.java, rich).setup().get()
        assertEquals("https://example.com/rich",
            shadowOf(richScreen.findViewById<WebView>(R.id.wb_bb_rich_push)).lastLoadedUrl)

        // Content with only a title and message opens BbPopupActivity, which shows the message in
        // an alert dialog.
        val popup = tap(ContentInfo(102L, title = "Notice", message = "See you at the gate"))
        Robolectric.buildActivity(BbPopupActivity::class.java, popup).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("See you at the gate",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // Both opened contents leave a content log entry.
        assertEquals(2, LogDao.getInstance().getContentsLogsDescendingAndDeleteRest(Long.MAX_VALUE, 10).size)
    }

    @Test
    fun conditionalContentIsCheckedOnWakeupPush() {
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        agreeAndGrant()
        val satisfied = mutableListOf<List<ContentInfo>>()
        bbManager.conditionalContentDelegate = object : IBbManagerConditionalContent {
            override fun didConditionalContentSatisfied(beaconId: Long, groupInfo: List<GroupInfo>, userGroupInfo: List<UserGroupInfo>, contentInfo: List<ContentInfo>) {
                satisfied.add(contentInfo)
            }
        }
        bbManager.updateBeaconList()
        runUnique("jp.valnerio.worker.api.beacon.BeaconWorker")
        // About 14 m from the point the geofence tests use: 0.0001° of latitude is about 11 m, and
        // of longitude there about 9 m.
        UserStatusDao.getInstance().setUserStatus(location = location(35.6813, 139.7672))
        // A push whose valnerio payload has notification_type wakeup starts the conditional
        // content work.
        bbManager.onReceiveRemoteMessageData(mapOf("valnerio" to """{"notification_type":"wakeup"}"""))
        assertEquals(WorkInfo.State.SUCCEEDED, runUnique("jp.valnerio.worker.api.apikey.ConditionalContentWorker").state)
        // Exactly one satisfied call carrying exactly one content, id 300.
        assertEquals(300L, satisfied.single().single().id)
    }

    @Test
    fun fcmTokenIsRegisteredAndContentPushIsShown() {
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        agreeAndGrant()
        bbManager.registerFcmToken("fcm-token-1")
        // DeviceTokenWorker waits 5 s (WorkManager measures it on the wall clock).
        Thread.sleep(5_000)
        // Robolectric's looper time is advanced too, so both clocks are past the delay before the
        // work is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(WorkInfo.State.SUCCEEDED, runUnique("jp.valnerio.worker.api.apikey.DeviceTokenWorker").state)
        // The server files tokens by device id, which behindKeyCheck set to USER_ID.
        assertEquals("fcm-token-1", received().getJSONObject("tokens").getString(USER_ID.toString()))

        val push = mapOf("valnerio" to """{"notification_type":"content","usergroup_id":0,"content":{"content_id":400,"content_title":"Flash sale","content_msg":"Today only","content_url_android":"https://example.com/flash"}}""")
        // The payload is recognized by its valnerio key before it is handed on.
        assertTrue(bbManager.isBBRemoteMessageData(push))
        bbManager.onReceiveRemoteMessageData(push)
        // The SDK posts it from an AsyncTask.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (notifications().isNotEmpty()) break
            Thread.sleep(100)
        }
        assertEquals("Flash sale", notifications().single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun extraInfoIsStoredAndLogUploadStopsAtTheHiddenApiKeyName() {
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        // ValneRioModule.setExtraInfo(id) calls setExtraInfo(id, "")
        bbManager.setExtraInfo("member-42", "")
        shadowOf(Looper.getMainLooper()).idle()
        // The id is stored in extra1, and the user status is flagged as changed.
        assertEquals("member-42", BbSettingsDao.getInstance().getBbSettings().extra1)
        assertTrue(UserStatusDao.getInstance().getUserStatus().changed_extra)
        // The request body's key name is a hidden string (null): JSONObject refuses it and nothing is sent.
        val upload = WorkManager.getInstance(context).getWorkInfosByTag(SendLogWorker::class.java.name).get()
        assertTrue(upload.any { it.state == WorkInfo.State.FAILED })
        assertEquals(0, received().getJSONArray("logs").length())
    }

    @Test
    fun userStatusRefreshStoresTheServerConfig() {
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        // Debug mode starts at 0 from behindKeyCheck's debug_flag. The refresh sets it to 1 from
        // the server and stamps the check time.
        assertEquals(0, SdkConfigDao.getInstance().getSdkConfig().enableDebugMode)
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(UserStatusWorker::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(UserStatusDao.getInstance().getUserStatus().last_check_user_status_time > 0)
        assertEquals(1, SdkConfigDao.getInstance().getSdkConfig().enableDebugMode)
    }

    @Test
    fun notifiedContentHistoryIsPaged() {
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        var page: List<NotifiedContentInfo>? = null
        var hasNext = false
        // The success lambda captures the results and the has-next flag, and the failure lambda
        // fails the test with its message.
        bbManager.getNotifiedContents(SendCategory.ALL, 1, 2, null, null, { res, next -> page = res; hasNext = next }, { fail(it) })
        runUnique("jp.valnerio.worker.api.content.NotifiedContentWorker")
        // The server's first two ids, in order, with more remaining.
        assertEquals(listOf(100L, 101L), page!!.map { it.id })
        assertTrue(hasNext)
    }

    @Test
    fun housekeepingOnAppStartResumesPendingMonitoring() {
        val bbManager = startSdk()
        // startMonitoring before authorization leaves monitoring off. Once behindKeyCheck has run,
        // onAppBecomeActive starts it.
        runUnique("jp.valnerio.worker.api.apikey.ApiKeyWorker")
        agreeAndGrant()
        bbManager.startMonitoring()
        assertFalse(bbManager.isMonitoring())
        behindKeyCheck(bbManager)
        bbManager.onAppBecomeActive()
        assertTrue(bbManager.isMonitoring())
    }

    @Test
    fun beaconNotSeenForAMinuteExitsThroughTheReceiver() {
        val bbManager = monitoringWithBeaconList()
        // The gate beacon was found (as the receiver hands it on) and last seen 61 s ago (a wall-clock time in the row).
        BbBeaconManager.getInstance(context).onBeaconsFound(
            beaconScan(1, 2).getParcelableArrayListExtra<ScanResult>(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)!!)
        shadowOf(Looper.getMainLooper()).idle()
        // Backdates last_detected in every cached row by 61 s of wall-clock milliseconds, past the
        // one-minute limit.
        SQLiteManager.getInstance().execute {
            it.execSQL("UPDATE CachedBeacon SET last_detected = ?", arrayOf(System.currentTimeMillis() - 61_000))
        }
        // The next scan delivery has nothing in range.
        BleScanBroadcastReceiver().onReceive(context, Intent(BleScanBroadcastReceiver.ACTION_PROCESS_UPDATES)
            .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, arrayListOf<ScanResult>()))
        // Once the work named ContentSendLimitWorker has run, beacon 1001 is reported as exited
        // and the cache is empty.
        assertEquals(WorkInfo.State.SUCCEEDED, runUnique("jp.valnerio.worker.api.ContentSendLimitWorker").state)
        assertEquals(listOf(1001L), app.exited)
        assertTrue(CachedBeaconDao.getInstance().getAllCachedBeacon().isEmpty())
    }

    @Test
    fun anUnlistedBeaconExitsAloneWhileAnotherStaysCached() {
        monitoringWithBeaconList()
        // The server knows neither beacon 9-8 nor 9-9, so both stay cached with beacon id 0.
        for (minor in listOf(8, 9)) {
            BbBeaconManager.getInstance(context).onBeaconsFound(
                beaconScan(9, minor).getParcelableArrayListExtra<ScanResult>(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)!!)
            runUnique("jp.valnerio.worker.api.apikey.WildcardBeaconWorker")
        }
        // Only minor 9 is backdated past a minute, so the empty delivery removes it and keeps
        // minor 8.
        SQLiteManager.getInstance().execute {
            it.execSQL("UPDATE CachedBeacon SET last_detected = ? WHERE minor = 9", arrayOf(System.currentTimeMillis() - 61_000))
        }
        BleScanBroadcastReceiver().onReceive(context, Intent(BleScanBroadcastReceiver.ACTION_PROCESS_UPDATES)
            .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, arrayListOf<ScanResult>()))
        assertEquals(listOf(8), CachedBeaconDao.getInstance().getAllCachedBeacon().map { it.minor })
    }

    @Test
    fun contentOverItsSendLimitIsNotNotified() {
        val bbManager = monitoringWithBeaconList()
        // The station's content (101) has a send limit of 0 in the server's data file.
        GeofencingBroadcastReceiver().onReceive(context,
            geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, location(35.6812, 139.7671)))
        // Content 101 is marked over its limit, and the delegate's found list receives the fence
        // id 2001, yet nothing is posted.
        assertEquals(WorkInfo.State.SUCCEEDED, runUnique("jp.valnerio.worker.api.ContentSendLimitWorker").state)
        assertTrue(GeoDao.getInstance().isExceededLimitContent(101L))
        assertEquals(listOf(2001L), app.found)
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun periodicHousekeepingRetriesTheRefusedKeyCheck() {
        startSdk()
        // initialize() enqueues it; its first period runs at once, before the key is authorized.
        assertEquals(WorkInfo.State.ENQUEUED, runUnique("jp.valnerio.lib.PeriodicWorker").state)
        // Two refusals: one from the key check that initialize enqueued and one from the periodic
        // run.
        assertEquals(2, app.codes.count { it == (ResultStatusCode.BB_ERROR_WORKER to "API key refused.") })
    }

    @Test
    fun downloadGroupsAreStoredWithTheirBeacons() {
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        // Enqueued by the key check's success (which the stand-in refuses), as the SDK does it then.
        BbManager::class.java.getDeclaredMethod("enqueueScheduledDownloadGroupsWorker").apply { isAccessible = true }.invoke(bbManager)
        // The periodic download stays ENQUEUED after running. Beacon 1005 gets group 30, and the
        // expiry, in seconds, lies in the future.
        assertEquals(WorkInfo.State.ENQUEUED, runUnique("jp.valnerio.worker.api.apikey.DownloadGroupsWorker").state)
        val beacon = GeoDao.getInstance().getBeacon(1005L)!!
        assertEquals(listOf(30L), beacon.groups.map { it.id })
        assertTrue(UserStatusDao.getInstance().getUserStatus().downloadgroups_expires > System.currentTimeMillis() / 1000)
    }

    @Test
    fun foregroundScanServiceScansOnItsTimer() {
        val bbManager = startSdk()
        behindKeyCheck(bbManager)
        agreeAndGrant()
        bbManager.useForegroundServiceForAndroid8Later = true
        bbManager.foregroundNotificationTitle = "Looking for beacons"
        bbManager.startMonitoring()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(BleScanService::class.java.name, started.component!!.className)
        // The service is built from the started intent and given one start command, after which it
        // posts its foreground notification with the configured title.
        val service = Robolectric.buildService(BleScanService::class.java, started).create().startCommand(0, 1)
        assertEquals("Looking for beacons",
            shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        // Its timer starts the first scan after a second (on the wall clock). The tick registers
        // the scan before it marks it running, so the test waits for the mark: a service
        // destroyed in between would skip the stop.
        val scanner = shadowOf(context.getSystemService(BluetoothManager::class.java).adapter.bluetoothLeScanner)
        // Polls up to 300 times, 100 ms apart (about 30 s), for the private isRunning flag. The
        // loop itself never fails; the active-scan assertion catches a timeout.
        for (i in 0 until 300) {
            if (ReflectionHelpers.getField<Boolean>(service.get(), "isRunning")) break
            Thread.sleep(100)
        }
        assertEquals(1, scanner.activeScans.size)
        // stopMonitoring stops the service by intent, and destroying it then ends the running
        // scan.
        bbManager.stopMonitoring()
        assertEquals(BleScanService::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component!!.className)
        service.destroy()
        assertTrue(scanner.activeScans.isEmpty())
    }
}
