package com.altetix.videoplayer.service

import android.os.Looper.getMainLooper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.fragments.MainTabsFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers of the playback, panel and history tests. */
object PlaybackTesting {
    /** Advances the main looper in small steps (ExoPlayer needs the clock to move) until done. */
    fun pump(ms: Long = 10000, until: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!until() && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue("condition not reached", until())
    }

    /** The premium screen hosted directly (the licence check stays in force). */
    fun hostTabs(): Pair<AppCompatActivity, MainTabsFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tabs = MainTabsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tabs).commitNow()
        return activity to tabs
    }

    /** Robolectric only records startService: runs the recorded start on the real service. */
    fun runStartedService(): EqualizerService {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        Robolectric.buildService(EqualizerService::class.java, intent).create().startCommand(0, 1)
        return EqualizerService.service!!
    }

    fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1600)
    }
}
