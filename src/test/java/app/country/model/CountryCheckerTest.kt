/*
 * Sets the default locale to French in Canada and checks CountryChecker.isLanguageSupported
 * against several country codes. The saved locale is restored after each test.
 */
package app.country.model

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CountryCheckerTest {
    private val saved = Locale.getDefault()

    @After
    fun restore() = Locale.setDefault(saved)

    @Test
    fun deviceLanguageIsLookedUpForTheCountryInTheBundledTable() {
        val context = RuntimeEnvironment.getApplication()
        // With French as the device language, "CA" and lowercase "be" are supported, while "de"
        // and an empty country code are not. Letter case in the country code does not change the
        // result.
        Locale.setDefault(Locale("fr", "CA"))
        assertTrue(CountryChecker(context, "CA").isLanguageSupported())
        assertTrue(CountryChecker(context, "be").isLanguageSupported())
        assertFalse(CountryChecker(context, "de").isLanguageSupported())
        assertFalse(CountryChecker(context, "").isLanguageSupported())
    }
}
