/*
 * Registers a DeviceInfoProvider with Koin once init adds this module to the running container.
 */
package tw.gov.mivorix.provider.device.di

import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import tw.gov.mivorix.provider.device.info.DeviceInfoProvider

val deviceManagerModule = module {
    // single: every get returns the same instance.
    single { DeviceInfoProvider() }
}

object DeviceManagerProvider {
    fun init() {
        // Needs Koin already started.
        loadKoinModules(listOf(deviceManagerModule))
    }
}
