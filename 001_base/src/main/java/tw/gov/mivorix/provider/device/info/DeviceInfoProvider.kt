/*
 * Reads brand, model and OS release from android.os.Build, and builds log event requests.
 */
package tw.gov.mivorix.provider.device.info

import android.os.Build
import tw.gov.mivorix.general.data.info.DeviceData
import tw.gov.mivorix.general.data.info.request.DeviceEventRequest
import tw.gov.mivorix.general.data.loglevel.LogLevel

class DeviceInfoProvider {

    fun fetchDeviceData(): DeviceData = DeviceData(Build.BRAND, Build.MODEL, Build.VERSION.RELEASE)

    /**
     * Passes the fields through unchanged; the request's data stays null, so callers wanting
     * device details set it from fetchDeviceData.
     */
    fun getMobileInfo(
        appVersionCode: String,
        userId: String,
        libVersion: String,
        event: String,
        level: LogLevel,
        message: String
    ): DeviceEventRequest = DeviceEventRequest(appVersionCode, userId, libVersion, event, level, message)
}
