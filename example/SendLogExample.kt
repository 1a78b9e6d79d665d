import android.os.Looper
import android.provider.Settings
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tw.gov.mivorix.manager.AppType
import tw.gov.mivorix.manager.BaseManagerData
import tw.gov.mivorix.manager.data.ConfigData
import tw.gov.mivorix.manager.submanager.logmoniter.di.SendLogManager

/**
 * A host app's use of the log monitor, under Robolectric: sends each message of -Dlog.messages to
 * the log service at -Dlog.server. Start the stub first (java stubs/LogServer.java 8080), then
 * mvn test -Dtest=SendLogExample -Dlog.server=http://localhost:8080/ -Dlog.messages=hello,world
 */
@RunWith(RobolectricTestRunner::class)
class SendLogExample {

    @Test
    fun sendLogs() {
        // The host app's part: its Application, the device's ANDROID_ID, and Koin started.
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c60")
        // Set before init, since managers and prefs read app through !!.
        BaseManagerData.app = app
        // Koin must be running before SendLogManager.init loads its modules.
        startKoin {}

        val server = System.getProperty("log.server", "http://localhost:8080/")
        // The one domain in apiDomains replaces the default, so logs go to log.server.
        SendLogManager.init(ConfigData("tw.gov.mivorix.example", "1", "dev", false, listOf(server)), AppType.NONE_KOIN)
        // Each send is only launched here; it runs when the main looper is idled below.
        System.getProperty("log.messages", "hello").split(",").forEach { SendLogManager.sendLog("example", it) }

        // The sends are launched on the main looper: run it a few seconds so they finish.
        val end = System.currentTimeMillis() + 3_000
        // A fixed 3 seconds, so many messages or a slow server may need a longer wait.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        stopKoin()
    }
}
