/*
 * Log levels whose getEvent prefixes the level name with a project, e.g. proj and INFO give
 * proj_INFO.
 */
package tw.gov.mivorix.general.data.loglevel

enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    PANIC,
    FATAL,
    API_LOG,
    DEVICE_INFO;

    fun getEvent(project: String): String = "${project}_$name"
}
