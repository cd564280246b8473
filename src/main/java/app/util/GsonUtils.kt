/*
 * Holds one shared Gson that writes whole doubles as integers, a per-adapter cache of Gson
 * instances, and wrappers that turn parse or serialize failures into null or an empty string.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapterFactory
import com.google.gson.stream.JsonReader
import java.lang.reflect.Type

object GsonUtils {
    /**
     * Built on first use; instances from getGsonWith lack DoubleSerializer.
     */
    val gson: Gson by lazy {
        GsonBuilder().registerTypeAdapter(Double::class.java, DoubleSerializer).create()
    }

    /**
     * Entries are keyed by the adapter's class name, so each adapter class gets its own Gson.
     */
    private val gsonCache = LinkedHashMap<String, Gson>()

    @JvmStatic
    fun getGsonWith(adapter: TypeAdapterFactory): Gson {
        // A second adapter of an already cached class gets the first adapter's Gson.
        var gson = gsonCache.get(adapter.javaClass.name)
        if (gson == null) {
            gson = GsonBuilder().registerTypeAdapterFactory(adapter).create()
            gsonCache.put(adapter.javaClass.name, gson)
        }
        return gson
    }

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        try {
            return gson.fromJson(json, clazz)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return null
    }

    /**
     * Only JsonSyntaxException is caught here; other failures propagate, unlike the Class
     * overload, which catches every Throwable.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, typeOfT: Type): T? {
        var t: T? = null
        try {
            t = gson.fromJson<T>(json, typeOfT)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

        return t
    }

    /**
     * No catch: parse errors reach the caller.
     */
    @JvmStatic
    fun <T> fromJson(reader: JsonReader, typeOfT: Type): T {
        return gson.fromJson<T>(reader, typeOfT)
    }

    @JvmStatic
    fun toJson(obj: Any?): String {
        try {
            return gson.toJson(obj)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return ""
    }

}
