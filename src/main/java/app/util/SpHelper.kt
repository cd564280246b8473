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

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    companion object {
        private val instances = HashMap<String, SpHelper>()

        fun getInstance(spName: String, mode: Int = 0): SpHelper {
            // An empty name falls back to "app_setting" for the prefs file, but the cache key
            // below still uses the raw name.
            val name2 = if (spName.isEmpty()) "app_setting" else spName

            val spKey = spName + "__" + mode

            // This check sits outside the lock, so two threads may both create and store an
            // instance; the last one stored wins.
            if (!instances.containsKey(spKey)) {
                synchronized(SpHelper::class.java) {
                    instances[spKey] = SpHelper(name2, mode)
                }
            }
            return instances[spKey]!!
        }

        val emptyInstance: SpHelper? = null
    }
}
