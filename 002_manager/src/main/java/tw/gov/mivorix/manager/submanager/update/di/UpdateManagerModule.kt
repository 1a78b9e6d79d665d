/*
 * Declares a Koin module with four singletons for the update feature, each built by a no-argument
 * function below. The module takes effect only once it is loaded into a running Koin context.
 */
package tw.gov.mivorix.manager.submanager.update.di

import org.koin.dsl.module
import tw.gov.mivorix.manager.submanager.update.APKDownloaderManager
import tw.gov.mivorix.manager.submanager.update.UpdateDomainManager
import tw.gov.mivorix.manager.submanager.update.VersionManager
import tw.gov.mivorix.manager.submanager.update.api.UpdateAuthInterceptor

@JvmField
val updateManagerModule = module {
    single { provideUpdateAuthInterceptor() }
    single { provideDownloaderManager() }
    single { provideUpdateManager() }
    single { provideVersionManager() }
}

fun provideUpdateAuthInterceptor(): UpdateAuthInterceptor {
    return UpdateAuthInterceptor()
}

fun provideDownloaderManager(): APKDownloaderManager {
    return APKDownloaderManager()
}

fun provideUpdateManager(): UpdateDomainManager {
    return UpdateDomainManager()
}

fun provideVersionManager(): VersionManager {
    return VersionManager()
}
