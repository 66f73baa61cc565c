/*
 * Downloads a language-specific JSON table of strings and serves single lookups from it.
 * fetchAppStrings only wraps the refresh in an Observable, so nothing runs until a caller
 * subscribes, and it picks no threads. A refresh saves the JSON text and a time stamp in shared
 * preferences and then clears cachedJson. lookup parses the saved text into cachedJson on first
 * use and answers later calls from that parsed object.
 */
package app.cache

import android.text.TextUtils
import android.text.format.DateUtils
import app.data.UrlResolver
import app.utils.SharedPreferencesHelper
import app.license.LicenseChecker
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Observable
import java.util.Locale
import java.util.concurrent.Callable

class AppStringLoader {
    fun fetchAppStrings() : Observable<Unit> {
        return Observable.fromCallable(AppStringRefreshTask())
    }

    private class AppStringRefreshTask: Callable<Unit> {
        override fun call() {
            refreshIfStale()
        }

        private fun refreshIfStale() {
            val preferences = SharedPreferencesHelper.getInstance()
            val lastUpdated = preferences.getLongWithDefault("app_string_time_stamp", 0)

            val currentTime = System.currentTimeMillis()
            val refreshThreshold = DateUtils.DAY_IN_MILLIS

            // With no stored stamp, lastUpdated is 0, so the first run fetches; a stamp set 25
            // hours ago passes this check, one set 23 hours ago does not.
            if (currentTime - lastUpdated > refreshThreshold) {
                val baseUrl = LicenseChecker.config.stringsUrl
                val languageCode = Locale.getDefault().language.lowercase(Locale.US)
                // The language code is appended directly, so a French default locale gives baseUrl
                // + "fr".
                val newStringUrl = baseUrl + languageCode

                val jsonContent = UrlResolver.resolveUrl(newStringUrl)

                // An empty reply keeps the old text and stamp, so the next call tries again.
                if (!TextUtils.isEmpty(jsonContent)) {
                    preferences.putLong("app_string_time_stamp", System.currentTimeMillis())
                    preferences.putString(KEY_APP_STRING_DATA, jsonContent)
                    // Dropping the parsed object makes the next lookup re-parse the new text.
                    cachedJson = null
                }
            }
        }
    }

    companion object {
        private const val KEY_APP_STRING_DATA = "KEY_APP_STRING_DATA"
        /**
         * Shared by every lookup; null means not parsed yet or cleared by a refresh.
         */
        private var cachedJson: JsonObject? = null

        /**
         * Any exception while reading, parsing or converting, such as a value that is not a
         * string, gives ""; cachedJson then stays null and the next call parses again.
         */
        fun lookup(key: String): String {
            try {
                if (cachedJson == null) {
                    val jsonStr = SharedPreferencesHelper.getInstance().getString(KEY_APP_STRING_DATA)
                    cachedJson = JsonParser.parseString(jsonStr).asJsonObject
                }
                return cachedJson?.get(key)?.asString ?: ""
            } catch (ex: Exception) {
                ex.printStackTrace()
                return ""
            }
        }
    }
}
