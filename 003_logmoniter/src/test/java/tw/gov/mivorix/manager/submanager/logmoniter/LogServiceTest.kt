package tw.gov.mivorix.manager.submanager.logmoniter

import LogServer
import android.os.Looper
import android.provider.Settings
import com.google.gson.JsonObject
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tw.gov.mivorix.manager.BaseManagerData
import tw.gov.mivorix.manager.data.ConfigData

/**
 * Does the host app's part (its Application, ANDROID_ID and Koin) around each test, with the stub
 * log service listening on a free port.
 */
@RunWith(RobolectricTestRunner::class)
abstract class LogServiceTest {
    /**
     * Port 0 takes a free port, and serverDomain reads back the one chosen.
     */
    protected val server = LogServer(0)
    protected val serverDomain = "http://localhost:${server.port()}/"
    protected lateinit var koin: Koin

    @Before
    fun startHost() {
        val app = RuntimeEnvironment.getApplication()
        // GeneralUtils.getAndroidID reads this, so the value is fixed and known.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c60")
        // Set before Koin or any manager is used, since they read app through !!.
        BaseManagerData.app = app
        koin = startKoin {}.koin
    }

    @After
    fun stopHost() {
        // Both are stopped so the next test starts Koin and a new server afresh.
        stopKoin()
        server.stop()
    }

    /**
     * With no domains given, apiDomains is empty and the default domain applies.
     */
    protected fun config(vararg apiDomains: String, flavor: String = "dev", debug: Boolean = false) =
        ConfigData("tw.gov.mivorix.host", "42", flavor, debug, apiDomains.toList())

    /** Each verified log as its path and JSON. */
    protected fun received(): List<Pair<String, JsonObject>> = server.received.map {
        // A limit of 2 keeps the spaces inside the JSON intact.
        val (path, json) = it.split(" ", limit = 2)
        path to Gson().fromJson(json, JsonObject::class.java)
    }

    /** Runs the main looper, where SendLogManager launches its sends, until the stub has [count] logs. */
    protected fun awaitLogs(count: Int): List<Pair<String, JsonObject>> {
        val deadline = System.currentTimeMillis() + 10_000
        while (server.received.size < count && System.currentTimeMillis() < deadline) {
            // idle runs the queued main-looper tasks, and the sleep gives the HTTP calls time to
            // finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Fails on timeout, and also if more logs than count arrived.
        assertEquals(count, server.received.size)
        return received()
    }
}
