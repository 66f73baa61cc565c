/*
 * Reads the bundled JSON table from a raw resource into memory, parses it with Gson into
 * CountryEntry objects through CountryListToken, and looks for an entry whose country matches
 * ignoring case and whose language list contains the device language. Any exception is printed and
 * the answer falls back to false.
 */
package app.country.model

import android.content.Context
import com.altetix.videoplayer.R
import com.google.gson.Gson
import java.util.Locale

class CountryChecker(private val context: Context, private val countryCode: String) {

    // True when the device language is listed for countryCode in the bundled country/language table.
    fun isLanguageSupported(): Boolean {
        try {
            // The language code is lowercased with Locale.US, so the result does not depend on the
            // default locale's case rules.
            val currentLanguage = Locale.getDefault().language.lowercase(Locale.US)
            val inputStream = context.resources.openRawResource(R.raw.countrylanguage)
            val buffer = ByteArray(inputStream.available())
            inputStream.use { it.read(buffer) }
            val json = String(buffer, Charsets.UTF_8)

            val countries: List<CountryEntry> = Gson().fromJson(json, CountryListToken().type)

            for (entry in countries) {
                if (countryCode.equals(entry.country, ignoreCase = true)) {
                    if (entry.languages!!.contains(currentLanguage)) {
                        return true
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }
}
