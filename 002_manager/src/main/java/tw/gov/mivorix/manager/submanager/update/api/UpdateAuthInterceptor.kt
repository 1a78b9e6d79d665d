/*
 * Empty here; UpdateManagerProvider.init makes Koin hand out one instance of it.
 */
package tw.gov.mivorix.manager.submanager.update.api

class UpdateAuthInterceptor
