/*
 * Tests SendLogManager's fire-and-forget sends end to end against the local log server, waiting on
 * the main looper for each delivery: a send that fails before init, the Koin module chosen per
 * AppType, each send helper's level and path, and moving past an unreachable domain.
 */
package tw.gov.mivorix.manager.submanager.logmoniter.di

import android.os.Looper
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import tw.gov.mivorix.manager.AppType
import tw.gov.mivorix.manager.BaseManagerData
import tw.gov.mivorix.manager.pref.ManagersPref
import tw.gov.mivorix.manager.submanager.logmoniter.LogDomainManager
import tw.gov.mivorix.manager.submanager.logmoniter.LogServiceTest

// By name, so the first test sends before SendLogManager has ever found its LogDomainManager.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SendLogManagerTest : LogServiceTest() {

    @Test
    fun beforeInit_aFailedSendLeavesLaterSendsRunning() {
        // No module gives a LogDomainManager yet, so this send's coroutine fails.
        SendLogManager.sendLog("proj", "too early")
        // Idling runs the launched send now, so it fails before init rather than after the module
        // is loaded.
        shadowOf(Looper.getMainLooper()).idle()

        SendLogManager.init(config(serverDomain), AppType.NONE_KOIN)
        SendLogManager.sendLog("proj", "after init")
        assertEquals("after init", awaitLogs(1).single().second["message"].asString)
    }

    @Test
    fun init_loadsTheLogModuleForTheAppType() {
        val config = config(debug = true)
        SendLogManager.init(config, AppType.NONE_KOIN)
        assertSame(config, BaseManagerData.configData)
        assertNotNull(koin.get<LogDomainManager>())
        // With debug the module's interceptor logs whole bodies; the restart below shows that
        // without it logging is off.
        assertEquals(HttpLoggingInterceptor.Level.BODY, koin.get<HttpLoggingInterceptor>().level)

        stopKoin()
        koin = startKoin {}.koin
        SendLogManager.init(config(debug = false), AppType.NONE_KOIN)
        assertEquals(HttpLoggingInterceptor.Level.NONE, koin.get<HttpLoggingInterceptor>().level)

        // With COMMON the host's own modules give the HttpLoggingInterceptor.
        stopKoin()
        val hostInterceptor = HttpLoggingInterceptor()
        koin = startKoin { modules(module { single { hostInterceptor } }) }.koin
        SendLogManager.init(config(debug = true), AppType.COMMON)
        assertSame(hostInterceptor, koin.get<HttpLoggingInterceptor>())
        // COMMON still makes LogDomainManager available.
        assertNotNull(koin.get<LogDomainManager>())
    }

    @Test
    fun sends_arriveAtTheLogServiceVerified() {
        SendLogManager.init(config(serverDomain), AppType.NONE_KOIN)
        SendLogManager.sendLog("proj", "started")
        SendLogManager.sendCrashReport("proj", "crashed")
        SendLogManager.Warn("proj", "slow")

        // Sends may arrive in any order, so logs are keyed by message before checking.
        val logs = awaitLogs(3).associateBy { it.second["message"].asString }
        for ((message, level) in listOf("started" to "INFO", "crashed" to "ERROR", "slow" to "WARN")) {
            val (path, json) = logs.getValue(message)
            // The helpers post to v2, whose body the server decrypts as Base64 AES before it
            // checks the signature.
            assertEquals("/publicLog/v2/applog", path)
            assertEquals(level, json["level"].asString)
            // The event joins the project and level name, e.g. proj and WARN give proj_WARN.
            assertEquals("proj_$level", json["event"].asString)
        }
    }

    @Test
    fun sendLog_unknownHost_movesToTheNextDomainAndStaysThere() {
        // The first domain cannot be resolved; the second is the local server on the same port.
        SendLogManager.init(config("http://nohost.invalid:${server.port()}/", serverDomain), AppType.NONE_KOIN)
        SendLogManager.sendLog("proj", "first")
        awaitLogs(1)
        // The failed lookup moved the stored index to 1, and the send still got through there.
        assertEquals(1, koin.get<ManagersPref>().apiDomainIndex)

        SendLogManager.sendLog("proj", "second")
        awaitLogs(2)
        // Success leaves the index alone, so later sends start from the domain that worked.
        assertEquals(1, koin.get<ManagersPref>().apiDomainIndex)
    }
}
