/*
 * Reads and writes settings in one private preference file; each call opens that file through
 * prefs. Writes use apply, which commits to memory at once and to disk in the background.
 */
package kr.co.valravex.wbsappt.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

/**
 * The app's settings in one preference file. A list of strings is kept as a JSON array, so its
 * order is kept too.
 */
object SharedPreferencesUtil {
    private const val PREF_NAME = "wbsapps"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun getBooleanSharedPreference(context: Context, key: String, defValue: Boolean): Boolean {
        return prefs(context).getBoolean(key, defValue)
    }

    /**
     * A missing key reads as 0L.
     */
    fun getLongSharedPreference(context: Context, key: String): Long {
        return prefs(context).getLong(key, 0L)
    }

    fun getSharedPreference(context: Context, key: String, defValue: String): String {
        // The elvis covers a stored null, so callers always get a String.
        return prefs(context).getString(key, defValue) ?: defValue
    }

    fun getListSharedPreference(context: Context, key: String): List<String> {
        // A missing key gives an empty list rather than null; a stored ["a","b"] reads back as
        // listOf("a", "b").
        val json = prefs(context).getString(key, null) ?: return emptyList()
        return Gson().fromJson(json, Array<String>::class.java).toList()
    }

    fun putSharedPreference(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    fun putSharedPreference(context: Context, key: String, value: Long) {
        prefs(context).edit().putLong(key, value).apply()
    }

    fun putSharedPreference(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun putSharedPreference(context: Context, key: String, value: List<String>) {
        // The list is kept as a JSON string under the key, so getSharedPreference on the same key
        // returns that raw JSON.
        putSharedPreference(context, key, Gson().toJson(value))
    }
}
