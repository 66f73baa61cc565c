/*
 * Hosts MainTabsFragment in a bare AppCompatActivity, with FeedServer started on port 8765 and
 * given failFirst through failNext. The properties initialise in order, so the server is up before
 * the fragment is added and commitNow attaches it at once. Tests poll with waitFor or child, which
 * drive the main looper through idle. close stops the server.
 */
package app.ui.fragments

import android.os.Looper.getMainLooper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import feedstub.FeedServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test host: the feed stand-in on 127.0.0.1:8765 and MainTabsFragment in an activity. */
internal class PremiumScreen(failFirst: Int = 0) {
    val server: FeedServer = FeedServer.start(8765).apply { failNext(failFirst) }
    val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val tabs = MainTabsFragment().also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    inline fun <reified T> child(): T {
        // Waits for the child to appear; single() then throws if there are none or several of type
        // T.
        waitFor { tabs.childFragmentManager.fragments.any { it is T } }
        return tabs.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** Runs the main looper in small steps (the app's Rx work runs on real io threads). */
    fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // Each pass advances the looper 20 ms and sleeps 5 ms of real time, so io threads can
        // deliver.
        while (!what() && System.currentTimeMillis() < end) idle(1)
        // Checks again after the loop, so a timeout fails the test instead of returning quietly.
        assertTrue("condition not reached", what())
    }

    fun idle(steps: Int = 10) = repeat(steps) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }

    fun layout(list: RecyclerView) {
        // An exact 480x1600 measure and layout make the RecyclerView bind its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
    }

    fun close() = server.stop()
}
