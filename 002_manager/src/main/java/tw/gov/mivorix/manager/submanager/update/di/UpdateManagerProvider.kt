/*
 * Stores the shared config, then loads the update module into Koin.
 */
package tw.gov.mivorix.manager.submanager.update.di

import org.koin.core.context.loadKoinModules
import tw.gov.mivorix.manager.BaseManagerData
import tw.gov.mivorix.manager.data.ConfigData

object UpdateManagerProvider {
    fun init(configData: ConfigData) {
        // Set first, so the config is in place before any module singleton can be resolved.
        BaseManagerData.configData = configData
        loadKoinModules(listOf(updateManagerModule))
    }
}
