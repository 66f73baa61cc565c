/*
 * Wraps one private SharedPreferences file named SHARED_PREFERENCES behind typed getters and
 * setters. The companion keeps a single shared instance: init must run before getInstance, and any
 * later init call keeps the first instance. Every write uses apply, so the in-memory value changes
 * at once while the disk write happens asynchronously.
 */
package app.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesHelper(context: Context) {

    private val mPref: SharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE)

    /**
     * Any exception, such as the ClassCastException thrown when the key holds another type, yields
     * false; the other getters do not catch.
     */
    fun getBoolean(key: String): Boolean {
        return try {
            mPref.getBoolean(key, false)
        } catch (e: Exception) {
            false
        }
    }

    fun getBooleanWithDefault(key: String, defaultValue: Boolean): Boolean {
        return mPref.getBoolean(key, defaultValue)
    }

    fun getInt(key: String): Int {
        // A missing key returns 0.
        return mPref.getInt(key, 0)
    }

    fun getLongWithDefault(key: String, defaultValue: Long): Long {
        return mPref.getLong(key, defaultValue)
    }

    fun getString(key: String): String? {
        // A missing key returns null.
        return mPref.getString(key, null)
    }

    fun putBoolean(key: String, value: Boolean) {
        val edit = mPref.edit()
        edit.putBoolean(key, value)
        edit.apply()
    }

    fun putInt(key: String, value: Int) {
        val edit = mPref.edit()
        edit.putInt(key, value)
        edit.apply()
    }

    fun putLong(key: String, value: Long) {
        val edit = mPref.edit()
        edit.putLong(key, value)
        edit.apply()
    }

    fun putString(key: String, value: String) {
        val edit = mPref.edit()
        edit.putString(key, value)
        edit.apply()
    }

    fun remove(key: String) {
        mPref.edit().remove(key).apply()
    }

    companion object {
        /**
         * Holds the helper built from the first context passed to init.
         */
        private var instance: SharedPreferencesHelper? = null

        fun getInstance(): SharedPreferencesHelper {
            // require throws IllegalArgumentException with this message when init has not run yet.
            require(instance != null) { "Should use init(Context) at least once before using this method." }
            return instance as SharedPreferencesHelper
        }

        fun init(context: Context) {
            if (instance == null) {
                instance = SharedPreferencesHelper(context)
            }
        }
    }
}
