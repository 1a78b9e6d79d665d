/*
 * Holds the device brand, model and OS version reported with events.
 */
package tw.gov.mivorix.general.data.info

data class DeviceData(
    val brand: String,
    val model: String,
    val osVersion: String
)
