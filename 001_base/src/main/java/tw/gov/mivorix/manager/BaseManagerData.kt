package tw.gov.mivorix.manager

import android.app.Application
import tw.gov.mivorix.manager.data.ConfigData

/**
 * What the host app hands the managers: its Application, set before any manager is used, and the
 * config given to init.
 */
object BaseManagerData {
    @JvmField
    var configData: ConfigData? = null

    var app: Application? = null

    fun setConfigData(configData: ConfigData) {
        this.configData = configData
    }
}
