/*
 * One log event as sent to the log service, plus optional device data.
 */
package tw.gov.mivorix.general.data.info.request

import tw.gov.mivorix.general.data.info.DeviceData
import tw.gov.mivorix.general.data.loglevel.LogLevel

data class DeviceEventRequest(
    val appVersionCode: String,
    val userId: String,
    val libVersion: String,
    val event: String,
    val level: LogLevel,
    val message: String
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var data: DeviceData? = null
}
