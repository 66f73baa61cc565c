/*
 * Checks CountryCodeResolver's order of sources through Robolectric's TelephonyManager shadow,
 * changing one field at a time on the same shadow so that each assertion sees the earlier settings
 * plus one change.
 */
package app.utils

import android.content.Context
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountryCodeResolverTest {

    @Test
    fun simCountryFirstThenNetworkCountryExceptOnCdma() {
        val context = RuntimeEnvironment.getApplication()
        val phone = shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        phone.setNetworkCountryIso("DE")
        phone.setSimCountryIso("US")
        assertEquals("us", CountryCodeResolver.getCountryCode(context))

        // With the SIM country blank, a GSM phone falls back to the network country, in lower
        // case.
        phone.setSimCountryIso("")
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        assertEquals("de", CountryCodeResolver.getCountryCode(context))

        // Same blank SIM and network "DE", but a CDMA phone gets an empty string instead of the
        // network country.
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA)
        assertEquals("", CountryCodeResolver.getCountryCode(context))
    }
}
