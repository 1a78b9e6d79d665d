/*
 * Persists the chosen API domain index, default 0, in the named private SharedPreferences, fetched
 * anew on each access, so BaseManagerData.app must be set first.
 */
package tw.gov.mivorix.manager.pref

import android.content.Context
import android.content.SharedPreferences
import tw.gov.mivorix.manager.BaseManagerData

class ManagersPref(private val name: String, val debug: Boolean) {

    private val prefs: SharedPreferences
        get() = BaseManagerData.app!!.getSharedPreferences(name, Context.MODE_PRIVATE)

    var apiDomainIndex: Int
        get() = prefs.getInt("apiDomainIndex", 0)
        set(value) = prefs.edit().putInt("apiDomainIndex", value).apply()
}
