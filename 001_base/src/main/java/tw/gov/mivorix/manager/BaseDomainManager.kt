/*
 * Picks the API base URL: the configured apiDomains, or a single default built from projectId,
 * getLibEnv and defaultDomain, at a position kept in ManagersPref; changeApiDomainIndex moves that
 * position to the next domain, wrapping round.
 */
package tw.gov.mivorix.manager

import com.google.gson.Gson
import org.koin.core.KoinComponent
import org.koin.core.inject
import tw.gov.mivorix.manager.base.BuildConfig
import tw.gov.mivorix.manager.pref.ManagersPref

abstract class BaseDomainManager : KoinComponent {

    abstract val projectId: String
    abstract val defaultDomain: String

    abstract fun getLibEnv(): String

    val gson = Gson()

    val goLibVersion = BuildConfig.VERSION_NAME

    private val managersPref by inject<ManagersPref>()

    enum class DomainType { API }

    private fun apiDomains(): List<String> =
        BaseManagerData.configData?.apiDomains.orEmpty()
            .ifEmpty { listOf("https://$projectId${getLibEnv()}.$defaultDomain/") }

    fun getApiDomain(domainType: DomainType): String {
        val apiDomains = apiDomains()
        // Modulo keeps a stored index valid if the list shrank: index 3 over two domains picks the
        // second.
        return apiDomains[managersPref.apiDomainIndex % apiDomains.size]
    }

    fun changeApiDomainIndex() {
        managersPref.apiDomainIndex = (managersPref.apiDomainIndex + 1) % apiDomains().size
    }
}
