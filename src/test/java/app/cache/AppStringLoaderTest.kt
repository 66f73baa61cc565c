package app.cache

import android.text.format.DateUtils
import app.utils.SharedPreferencesHelper
import feedstub.FeedServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppStringLoaderTest {
    private val server = FeedServer.start(8765)
    private val locale = Locale.getDefault()
    private val prefs = SharedPreferencesHelper.getInstance()

    @After
    fun tearDown() {
        server.stop()
        Locale.setDefault(locale)
    }

    private fun fetches() = server.requests().count { it.startsWith("GET /strings/") }

    /** Strings for the device language are fetched, stored and looked up; at most once a day. */
    @Test
    fun fetchesDeviceLanguageOncePerDay() {
        // The app's own start fetches on an io thread when its strings are stale: let that end
        // (its time stamp turns fresh) before counting.
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() - prefs.getLongWithDefault("app_string_time_stamp", 0) > DateUtils.DAY_IN_MILLIS &&
            System.currentTimeMillis() < end) Thread.sleep(10)
        Locale.setDefault(Locale.GERMANY)
        prefs.putLong("app_string_time_stamp", System.currentTimeMillis() - 25 * 3600 * 1000L)
        AppStringLoader().fetchAppStrings().blockingSubscribe()
        assertEquals("GET /strings/de", server.requests().last())
        val fetched = fetches()
        assertEquals("Suche", AppStringLoader.lookup("search"))
        assertEquals("Angesagt", AppStringLoader.lookup("top_videos"))

        // fetched less than a day ago: nothing asked, stored strings kept
        Locale.setDefault(Locale.US)
        AppStringLoader().fetchAppStrings().blockingSubscribe()
        assertEquals(fetched, fetches())
        assertEquals("Suche", AppStringLoader.lookup("search"))

        // a day later the next start fetches again
        prefs.putLong("app_string_time_stamp", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS - 1000)
        AppStringLoader().fetchAppStrings().blockingSubscribe()
        assertEquals(fetched + 1, fetches())
        assertEquals("Search", AppStringLoader.lookup("search"))
    }
}
