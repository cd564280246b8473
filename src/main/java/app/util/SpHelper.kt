/*
 * Wraps a SharedPreferences file for string reads and writes, with a companion that caches one
 * helper per name and mode.
 */
package app.util

import android.content.SharedPreferences
import app.executor.AppRuntime
import java.util.HashMap

open class SpHelper {
    var prefs: SharedPreferences

    constructor() : this("app_setting", 0)

    constructor(spName: String, mode: Int) {
        prefs = AppRuntime.app().getSharedPreferences(spName, mode)
    }

    fun getString(key: String): String? = prefs.getString(key, null)

    /**
     * apply() commits to memory at once and writes to disk asynchronously.
     */
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    companion object {
        private val instances = HashMap<String, SpHelper>()

        fun getInstance(spName: String, mode: Int = 0): SpHelper {
            val name2 = if (spName.isEmpty()) "app_setting" else spName

            // The key uses the raw name, so an empty name opens "app_setting" but is cached as
            // "__0", apart from "app_setting__0".
            val spKey = spName + "__" + mode

            // The check, the store and the read share the lock, so each key gets one instance.
            synchronized(SpHelper::class.java) {
                if (!instances.containsKey(spKey)) {
                    instances[spKey] = SpHelper(name2, mode)
                }
                return instances[spKey]!!
            }
        }

        val emptyInstance: SpHelper? = null
    }
}
