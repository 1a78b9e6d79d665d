/*
 * Checks that UpdateManagerProvider.init stores the given config in BaseManagerData and registers
 * the update interceptor, APK downloader, domain manager and version manager as Koin singletons,
 * each get returning the same instance. Koin starts empty in the test and is stopped afterwards,
 * so every test begins without modules.
 */
package tw.gov.mivorix.manager.submanager.update.di

import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import tw.gov.mivorix.manager.BaseManagerData
import tw.gov.mivorix.manager.data.ConfigData
import tw.gov.mivorix.manager.submanager.update.APKDownloaderManager
import tw.gov.mivorix.manager.submanager.update.UpdateDomainManager
import tw.gov.mivorix.manager.submanager.update.VersionManager
import tw.gov.mivorix.manager.submanager.update.api.UpdateAuthInterceptor

class UpdateManagerProviderTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun init_storesTheConfigAndServesEachSingleton() {
        // init loads its module into this running Koin, so Koin must be started first.
        val koin = startKoin {}.koin
        val config = ConfigData("tw.gov.mivorix.host", "42", "dev", false)
        UpdateManagerProvider.init(config)
        assertSame(config, BaseManagerData.configData)
        assertSame(koin.get<UpdateAuthInterceptor>(), koin.get<UpdateAuthInterceptor>())
        assertSame(koin.get<APKDownloaderManager>(), koin.get<APKDownloaderManager>())
        assertSame(koin.get<UpdateDomainManager>(), koin.get<UpdateDomainManager>())
        assertSame(koin.get<VersionManager>(), koin.get<VersionManager>())
    }
}
