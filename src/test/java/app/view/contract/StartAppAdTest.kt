package app.view.contract

import android.widget.FrameLayout
import android.widget.TextView
import app.folder.ui.LocalMedia.idleUntil
import app.support.AdLoader
import app.support.AppPreferences
import com.altetix.videoplayer.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import android.view.View

@RunWith(RobolectricTestRunner::class)
class StartAppAdTest {

    private fun start(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(idleUntil { controller.get().startAppAd != null })
        return controller
    }

    @Test
    fun bannerPlaceholderGoesIntoTheFrameAndEventsAreLogged() {
        val activity = start().get()
        val frame = FrameLayout(activity).apply { visibility = View.GONE }
        val ad = AdLoader.createStartAppAd(activity)!!
        assertEquals("local-developer", ad.developerId)

        ad.showBanner(frame)
        assertEquals(View.VISIBLE, frame.visibility)
        assertEquals(1, frame.childCount)
        assertEquals("Ad", (frame.getChildAt(0) as TextView).text.toString())
        ad.destroy()
        assertEquals(0, frame.childCount)

        // Analytics reaches the Flurry stand-in (the local screen logs itself when shown).
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").any { it.msg == "LocalContainerFragment" })
    }

    @Test
    fun interstitialsFollowTheStoredCounters() {
        // The launch is counted once the ad is set up: stored count 4 shows an interstitial.
        AppPreferences().adsCount = 4
        AppPreferences().dlCount = 0
        val controller = start()
        val activity = controller.get()
        val ad = activity.startAppAd!!
        assertEquals(5, AppPreferences().adsCount)
        assertEquals(1, ad.interstitialCount)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // A download choice: every third one from count 2 on shows one.
        repeat(5) { activity.showAdEveryThirdDownload() }
        assertEquals(5, AppPreferences().dlCount)
        assertEquals(2, ad.interstitialCount)
        activity.showAdEveryThirdDownload()
        assertEquals(3, ad.interstitialCount)

        // The next launches are counted; the sixth after the shown one shows again.
        repeat(5) { activity.showAdEverySixthLaunch() }
        assertEquals(3, ad.interstitialCount)
        activity.showAdEverySixthLaunch()
        assertEquals(4, ad.interstitialCount)

        // A recreation (e.g. rotation) is no launch.
        controller.recreate()
        assertTrue(idleUntil { controller.get().startAppAd != null })
        assertEquals(11, AppPreferences().adsCount)
    }
}
