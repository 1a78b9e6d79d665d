/*
 * Rewrites each outgoing request's host to the API domain currently selected by LogDomainManager,
 * except for URLs containing a path listed in service_not_auth_api_path, which pass through
 * untouched. When a call fails with UnknownHostException, it asks the domain manager to advance to
 * the next domain and proceeds once more with a rebuilt request. Other failures are retried once
 * unchanged.
 */
package tw.gov.mivorix.manager.submanager.logmoniter.api

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber
import tw.gov.mivorix.manager.BaseDomainManager.DomainType
import tw.gov.mivorix.manager.BaseManagerData
import tw.gov.mivorix.manager.sub.log.R
import tw.gov.mivorix.manager.submanager.logmoniter.LogDomainManager

class LoginAuthInterceptor : Interceptor, KoinComponent {
    private val logDomainManager: LogDomainManager by inject()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response : Response? = null
        val url = request.url()
        val newRequest: Request = if (checkNotAuthApiPath(url.toString())) {
            request
        } else {
            buildRequest(request)
        }

        try {
            response = chain.proceed(newRequest).apply {
                Timber.d("Response code: ${this.code()}")
            }
            return response
        } catch (e: Exception) {
            response?.close()
            // Unreachable host: switch to the next API domain and retry once
            if (e is UnknownHostException) {
                // This must run before buildRequest so that the rebuilt request picks up the newly
                // selected domain.
                logDomainManager.changeApiDomainIndex()
                return if (checkNotAuthApiPath(url.toString())){
                    chain.proceed(newRequest)
                } else {
                    // Rebuilding from newRequest works because buildRequest replaces only the host
                    // and keeps the path and query.
                    chain.proceed(buildRequest(newRequest))
                }
            }
            // Any other exception gets one plain retry; if that retry fails too, the exception
            // propagates to the caller.
            return chain.proceed(newRequest)
        }
    }

    private fun buildRequest(request: Request): Request {
        val host = request.url().host()
        val newDomain = logDomainManager.getApiDomain(DomainType.API)
        val newHost = Uri.parse(newDomain).host.toString()
        val requestBuilder: Request.Builder = request.newBuilder()
        if (!TextUtils.isEmpty(newHost) && !TextUtils.equals(host, newHost)) {
            val newUrl = request.url().newBuilder().host(newHost).build()
            Timber.d("newUrl: $newUrl")
            requestBuilder.url(newUrl)
        }
        return requestBuilder.build()
    }

    private fun checkNotAuthApiPath(url: String): Boolean =
        checkApiPath(
            context = BaseManagerData.app!!,
            url = url,
            arrayResId = R.array.service_not_auth_api_path
        )

    private fun checkApiPath(context: Context, url: String, arrayResId: Int): Boolean {
        val apiPaths = context.resources.getStringArray(arrayResId)
        // This is a substring test, so a listed path matches anywhere in the full URL string.
        return apiPaths.any { apiPath ->
            url.contains(apiPath)
        }
    }
}
