/*
 * Declares two Retrofit POST endpoints for uploading app logs, chosen by overload: a typed event
 * object goes to v1, a prebuilt raw body goes to v2.
 */
package tw.gov.mivorix.manager.submanager.logmoniter.api

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import tw.gov.mivorix.general.data.info.request.DeviceEventRequest

interface LogApiService {

    @POST("publicLog/v1/applog")
    suspend fun sendLogs(@HeaderMap headers: Map<String, String>, @Body request: DeviceEventRequest): Response<Void>

    @POST("publicLog/v2/applog")
    suspend fun sendLogs(@HeaderMap headers: Map<String, String>, @Body request: RequestBody): Response<Void>
}
