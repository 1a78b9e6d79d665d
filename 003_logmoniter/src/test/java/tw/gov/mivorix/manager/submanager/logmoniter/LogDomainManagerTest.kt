/*
 * Tests LogDomainManager against the local log server from LogServiceTest. sendLogFlow emits one
 * ApiResult per call: Success carrying the HTTP response on 2xx, Error for an HTTP error status or
 * a failed connection. The manager reads its base URL from BaseManagerData.configData on each
 * call, so setConfigData repoints it.
 */
package tw.gov.mivorix.manager.submanager.logmoniter

import java.net.ServerSocket
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import tw.gov.mivorix.general.data.info.request.DeviceEventRequest
import tw.gov.mivorix.general.data.loglevel.LogLevel
import tw.gov.mivorix.manager.AppType
import tw.gov.mivorix.manager.BaseDomainManager.DomainType
import tw.gov.mivorix.manager.BaseManagerData
import tw.gov.mivorix.manager.data.ConfigData
import tw.gov.mivorix.manager.submanager.logmoniter.di.SendLogManager
import tw.gov.mivorix.utils.general.utils.api.result.ApiResult

class LogDomainManagerTest : LogServiceTest() {

    /**
     * init with NONE_KOIN loads the log module into the test's Koin, which then serves the
     * manager.
     */
    private fun logDomainManager(config: ConfigData): LogDomainManager {
        SendLogManager.init(config, AppType.NONE_KOIN)
        return koin.get()
    }

    @Test
    fun sendLogFlow_emitsSuccessOn2xxAndErrorOtherwise() {
        val manager = logDomainManager(config(serverDomain))
        val success = runBlocking { manager.sendLogFlow("proj", "hello").single() }
        assertEquals(200, (success as ApiResult.Success).data.code())
        // The server keeps only logs whose signature checks out, so finding the message shows the
        // headers matched.
        assertEquals("hello", received().single().second["message"].asString)

        // A path the service does not serve is refused.
        BaseManagerData.setConfigData(config("${serverDomain}elsewhere/"))
        val refused = runBlocking { manager.sendLogFlow("proj", "hello").single() }
        // Only the two applog paths are served; any other gets 404, surfaced as a Retrofit
        // HttpException with that code.
        assertEquals(404, ((refused as ApiResult.Error).throwable as HttpException).code())

        // Binding port 0 then closing the socket leaves a free port with no listener, so
        // connecting fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        BaseManagerData.setConfigData(config("http://localhost:$closedPort/"))
        val failed = runBlocking { manager.sendLogFlow("proj", "hello").single() }
        assertTrue(failed is ApiResult.Error)
    }

    @Test
    fun sendLog_typedRequest_postsJsonToV1() {
        val manager = logDomainManager(config(serverDomain))
        val request = DeviceEventRequest("42", "", manager.goLibVersion, "proj_API_LOG", LogLevel.API_LOG, "typed")
        // sendLog posts to v1, where the server takes the body as plain JSON, not Base64 AES text.
        val response = runBlocking { manager.getLogApiRepository().sendLog(manager.getHeaders(request), request) }
        assertEquals(200, response.code())
        val (path, json) = received().single()
        assertEquals("/publicLog/v1/applog", path)
        assertEquals("typed", json["message"].asString)
    }

    @Test
    fun getApiDomain_withoutApiDomains_followsTheFlavor() {
        // With no apiDomains the flavor decides: dev gets one host, sit and prod share another.
        val manager = logDomainManager(config(flavor = "dev"))
        assertEquals("https://c3gz3mrnd.moshiqhwh.com/", manager.getApiDomain(DomainType.API))
        for (flavor in listOf("sit", "prod")) {
            BaseManagerData.setConfigData(config(flavor = flavor))
            assertEquals("https://c3gz3mrnp.moshiqhwh.com/", manager.getApiDomain(DomainType.API))
        }
    }
}
