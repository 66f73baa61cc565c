/*
 * Returns a lowercase two-letter country code, trying the SIM's country first and then the
 * registered network's, and falls back to an empty string.
 */
package app.utils

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object CountryCodeResolver {
    fun getCountryCode(context: Context): String {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simCountry = tm.simCountryIso
            if (simCountry != null && simCountry.length == 2) {
                // Locale.US keeps lowercasing independent of the device language, so for example
                // the Turkish dotless i does not appear.
                return simCountry.lowercase(Locale.US)
            }
            // The network country is skipped on CDMA phones, so they can only get a code from the
            // SIM.
            if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                val networkCountry = tm.networkCountryIso
                if (networkCountry != null && networkCountry.length == 2) {
                    return networkCountry.lowercase(Locale.US)
                }
            }
        } catch (e: Exception) {
            // ignored
        }
        // Reached when neither source gives exactly two characters or when any lookup throws.
        return ""
    }
}
