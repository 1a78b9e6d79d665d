package tw.gov.mivorix.manager.data

/**
 * apiDomains are the API base URLs (http://host:port/) to use, in order; empty means the domain
 * manager's default domain.
 */
data class ConfigData(
    val applicationId: String,
    val appVersionCode: String,
    val flavor: String,
    val debug: Boolean,
    val apiDomains: List<String> = emptyList()
)
