/*
 * Sends app log events to a remote log service and returns each outcome as a Flow of ApiResult.
 * One OkHttpClient is built when the manager is created, and each send builds a new
 * Retrofit-backed LogApiRepository on top of it. A send collects device data and builds a
 * DeviceEventRequest. It signs the plain JSON of that request into the headers, then posts the
 * AES-encrypted JSON as a text/plain body. A failed HTTP status or any exception thrown upstream
 * is turned into ApiResult.error, not passed on to the collector.
 */
package tw.gov.mivorix.manager.submanager.logmoniter

import android.annotation.SuppressLint

import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.internal.Util
import okhttp3.logging.HttpLoggingInterceptor

import okio.BufferedSink

import org.koin.core.inject

import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

import tw.gov.mivorix.general.data.info.request.DeviceEventRequest
import tw.gov.mivorix.general.data.loglevel.LogLevel
import tw.gov.mivorix.manager.BaseDomainManager
import tw.gov.mivorix.manager.BaseManagerData
import tw.gov.mivorix.manager.submanager.logmoniter.api.LogApiRepository
import tw.gov.mivorix.manager.submanager.logmoniter.api.LogApiService
import tw.gov.mivorix.manager.submanager.logmoniter.api.LoginAuthInterceptor
import tw.gov.mivorix.provider.device.info.DeviceInfoProvider
import tw.gov.mivorix.utils.general.app.GeneralUtils
import tw.gov.mivorix.utils.general.utils.api.result.ApiResult
import tw.gov.mivorix.utils.secret.AESUtils

/**
 * 1. 統一管理Okhttp
 * 2. 統一管理Retrofit
 * 3. 統一管理api domain
 * 4. 統一管理此domain的api repo
 */
class LogDomainManager(private val userid: String = "") : BaseDomainManager() {

    override val projectId = "c3gz3mrn"
    override val defaultDomain = "moshiqhwh.com"

    private val interceptor by inject<LoginAuthInterceptor>()

    private val httpLoggingInterceptor by inject<HttpLoggingInterceptor>()

    /**
     * Koin's inject is lazy, but this initializer reads both interceptors, so Koin must be able to
     * supply them as soon as the manager is constructed.
     */
    private val okHttpClient = loginOkHttpClient(interceptor, httpLoggingInterceptor)

    private val deviceManager by inject<DeviceInfoProvider>()

    /**
     * A null config or flavor, "sit", or any other flavor maps to "p"; only "dev" maps to "d".
     */
    override fun getLibEnv(): String {
        return when(BaseManagerData.configData?.flavor){
            "dev" -> { "d" }
            "sit" -> { "p" }
            else -> { "p" }
        }
    }

    /**
     * Each call builds a new Retrofit and service instance, but all of them share the single
     * okHttpClient and its timeouts and interceptors.
     */
    fun getLogApiRepository(domainType: DomainType = DomainType.API): LogApiRepository {
        val logApiService = Retrofit
            .Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .baseUrl(getApiDomain(domainType))
            .build()
            .create(LogApiService::class.java)
        return LogApiRepository(logApiService)
    }

    private fun loginOkHttpClient(interceptor: Interceptor, httpLoggingInterceptor: HttpLoggingInterceptor): OkHttpClient {
        val clientBuild = OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            // OkHttp runs application interceptors in the order they were added, so the logging
            // interceptor sees the request after the auth interceptor has handled it.
            clientBuild.addInterceptor(httpLoggingInterceptor)
        return clientBuild.build()
    }

    //Flow 崩潰處理
    @SuppressLint("MissingPermission")
    fun sendCrashReportFlow(project:String, message: String): Flow<ApiResult<Response<Void>>> = sendByType(project, LogLevel.ERROR, message)

    //Flow 發送debug或info訊息 時使用
    @SuppressLint("MissingPermission")
    fun sendLogFlow(project:String, message: String): Flow<ApiResult<Response<Void>>> = sendByType(project, LogLevel.INFO, message)

    //Flow 發送DeviceInfo
    @SuppressLint("MissingPermission")
    fun sendDeviceInfoKibanaFlow(project:String, message: String): Flow<ApiResult<Response<Void>>> = sendByType(project, LogLevel.DEVICE_INFO, message)

    //Flow 發送Log
    @SuppressLint("MissingPermission")
    fun sendByType(project: String, levelType: LogLevel, message: String): Flow<ApiResult<Response<Void>>> = flow {
        val deviceData = deviceManager.fetchDeviceData()
        val deviceRequest = deviceManager.getMobileInfo(
            BaseManagerData.configData?.appVersionCode ?: "",
            userid,
            goLibVersion,
            levelType.getEvent(project),
            levelType,
            message
        )
        // The fetched device data replaces the request's data field before signing and encryption,
        // so both the signature and the body include it.
        deviceRequest.data = deviceData
        // The headers are computed from the request before encryption, so the Authorization hash
        // covers the plain JSON while the body carries the encrypted text.
        val response = getLogApiRepository().sendLog(getHeaders(deviceRequest), deviceRequest.buildEncryptData().buildTextRequestBody())
        if(!response.isSuccessful) {
            //將錯誤拋到飯回 catch
            Timber.d("sendLogFlow failed:${HttpException(response)}   ")
            // The thrown HttpException reaches the catch below, which emits it as an error result,
            // so a failed status ends the flow without an exception reaching the collector.
            throw HttpException(response)
        }else{
            emit(ApiResult.success(response))
        }
    }.flowOn(Dispatchers.IO)
        .catch {
            // This covers exceptions from the upstream block running on IO, such as network errors
            // or a null config in getHeaders. It does not cover exceptions thrown by the
            // downstream collector.
            emit(ApiResult.error(it))
        }

    private fun Any.buildEncryptData(): String {
        return AESUtils.encryptAes(gson.toJson(this))
    }

    private fun String.buildTextRequestBody(): RequestBody {
        return this.toRequestBody("text/plain".toMediaTypeOrNull())
    }

    //region Http Headers
    // Authorization 為各欄位與請求內容串接後的 MD5
    fun getHeaders(request: DeviceEventRequest): Map<String, String> {
        // This throws NullPointerException when configData has not been set. Inside sendByType
        // that exception becomes an error result.
        val appId = BaseManagerData.configData!!.applicationId
        val deviceId = GeneralUtils.getAndroidID()
        val deviceVersion = BaseManagerData.configData!!.appVersionCode
        val requestId = UUID.randomUUID().toString()
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        val jsonStr = gson.toJson(request)
        // This concatenates the app id, the last 9 characters of the device id, the version code,
        // the first 5 characters of the request id, the timestamp in seconds, and the JSON. For
        // example, 1700000000123 ms gives "1700000000". A device id shorter than 9 characters
        // makes substring throw.
        val raw = appId + deviceId.substring(deviceId.length - 9) + deviceVersion + requestId.substring(0, 5) + timeStamp +
                jsonStr

        val headersMap = HashMap<String, String>()

        headersMap["Authorization"] = "Bearer ${raw.toMD5()}"
        headersMap["app_id"] = appId
        headersMap["device_id"] = deviceId
        headersMap["device_version_code"] = deviceVersion
        headersMap["request_id"] = requestId
        headersMap["timestamp"] = timeStamp
        headersMap["sign"] = "auth $requestId"

        return headersMap
    }

    private fun String.toMD5(): String {
        val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
        // BigInteger(1, …) treats the digest as positive, and toString(16) drops leading zeros. A
        // digest starting with byte 0x0a yields only 31 hex characters, and padStart restores the
        // leading "0".
        return BigInteger(1, bytes).toString(16).padStart(32, '0')
    }

    private fun String.toRequestBody(contentType: MediaType? = null): RequestBody {
        var finalContentType = contentType
        var charset: Charset = Charsets.UTF_8
        // With "text/plain" there is no charset, so the type becomes "text/plain; charset=utf-8".
        // A declared charset is used for encoding as is, and a null type sends UTF-8 bytes with no
        // content type.
        if (finalContentType != null) {
            val resolvedCharset = finalContentType.charset()
            if (resolvedCharset == null) {
                charset = Charsets.UTF_8
                finalContentType = "$finalContentType; charset=utf-8".toMediaTypeOrNull()
            } else {
                charset = resolvedCharset
            }
        }
        val bytes = this.toByteArray(charset)
        return bytes.toRequestBody(finalContentType, 0, bytes.size)
    }

    private fun String.toMediaTypeOrNull(): MediaType? {
        return try {
            // MediaType.get throws IllegalArgumentException on a malformed type string, which is
            // turned into null here.
            MediaType.get(this)
        } catch (ignored: IllegalArgumentException) {
            null
        }
    }

    private fun ByteArray.toRequestBody(contentType: MediaType? = null, offset: Int = 0, byteCount: Int = size): RequestBody {
        // This throws if offset and byteCount fall outside the array. Because the body writes from
        // the same array on every writeTo call, it can be written more than once.
        Util.checkOffsetAndCount(size.toLong(), offset.toLong(), byteCount.toLong())
        return object : RequestBody() {
            override fun contentType(): MediaType? = contentType

            override fun contentLength(): Long = byteCount.toLong()

            override fun writeTo(sink: BufferedSink) {
                sink.write(this@toRequestBody, offset, byteCount)
            }
        }
    }

    //endregion
}
