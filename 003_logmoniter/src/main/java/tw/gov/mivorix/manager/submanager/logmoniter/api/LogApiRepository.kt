/*
 * Forwards each log upload straight to LogApiService, passing the caller's headers and body
 * through unchanged.
 */
package tw.gov.mivorix.manager.submanager.logmoniter.api

import okhttp3.RequestBody
import retrofit2.http.HeaderMap
import tw.gov.mivorix.general.data.info.request.DeviceEventRequest

class LogApiRepository(private val apiService: LogApiService) {

    suspend fun sendLog(@HeaderMap headers: Map<String, String>, request: DeviceEventRequest) =
        apiService.sendLogs(headers, request)

    /**
     * Raw-body overload, which reaches the v2 endpoint rather than the typed v1 one.
     */
    suspend fun sendLog(@HeaderMap headers: Map<String, String>, request: RequestBody) =
        apiService.sendLogs(headers, request)
}
