/*
 * Reads the device's ANDROID_ID through the Application in BaseManagerData, which must be set
 * before the call.
 */
package tw.gov.mivorix.utils.general.app

import android.annotation.SuppressLint
import android.provider.Settings
import tw.gov.mivorix.manager.BaseManagerData

object GeneralUtils {
    @SuppressLint("HardwareIds")
    fun getAndroidID(): String =
        Settings.Secure.getString(BaseManagerData.app!!.contentResolver, Settings.Secure.ANDROID_ID)
}
