/*
 * Chosen at init: with COMMON the host's Koin modules supply shared pieces such as
 * HttpLoggingInterceptor.
 */
package tw.gov.mivorix.manager

enum class AppType {
    COMMON,
    NONE_KOIN,
    NONE_KOIN_JAVA
}
