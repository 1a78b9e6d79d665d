/*
 * Declares two Koin modules that register singletons for the log monitor: an auth interceptor, a
 * preferences object and a domain manager. The second module also adds an OkHttp logging
 * interceptor. Both the preferences and the logging level read the debug flag from
 * BaseManagerData.configData, and a null config counts as not debug.
 */
package tw.gov.mivorix.manager.submanager.logmoniter.di

import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.dsl.module
import tw.gov.mivorix.manager.BaseManagerData
import tw.gov.mivorix.manager.pref.ManagersPref
import tw.gov.mivorix.manager.submanager.logmoniter.LogDomainManager
import tw.gov.mivorix.manager.submanager.logmoniter.api.LoginAuthInterceptor

val logmanagerModule = module {
        single { provideLoginAuthInterceptor() }
        single { provideManagerPref() }
        single { provideLogDomainManager() }
}

fun provideLoginAuthInterceptor() = LoginAuthInterceptor()

/**
 * Koin creates a single on first lookup, so configData must be set before that lookup for its
 * debug flag to take effect.
 */
fun provideManagerPref() = ManagersPref("Managers_Prefs", BaseManagerData.configData?.debug == true)

fun provideLogDomainManager() = LogDomainManager()

@JvmField
val noneLogmanagerModule: Module = module {
        single { provideLoginAuthInterceptor() }
        single { provideManagerPref() }
        single { provideLogDomainManager() }
        single { provideHttpLoggingInterceptor() }
}

fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        // Full request and response bodies are logged only in debug mode.
        logging.level = if (BaseManagerData.configData?.debug == true) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        return logging
}
