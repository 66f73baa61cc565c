/*
 * Starts MainActivity under Robolectric with media files seeded by LocalMedia into a temporary
 * folder, and checks what the application and the start leave in place. Both tests read the video
 * list through allVideos and listed, which go from the LocalContainerFragment to its nested
 * AllVideosFragment and then to the VideoAdapter of its RecyclerView. The list fills off the main
 * thread, so each assertion on it waits in idleUntil. The second test follows the storage
 * permission from the request at start, through a RequestPermissionEvent posted on EventBus, to
 * the granted result reaching the nested list, and ends by checking that the activity unregisters
 * on destroy.
 */
package com.altetix.videoplayer.activity

import android.content.pm.PackageManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.data.BoxStoreHolder
import app.event.RequestPermissionEvent
import app.folder.ui.AllVideosFragment
import app.folder.ui.LocalContainerFragment
import app.folder.ui.LocalMedia
import app.folder.ui.LocalMedia.idleUntil
import app.license.LicenseChecker
import app.ui.fragments.MainTabsFragment
import app.utils.PermissionUtils
import app.videolist.ui.VideoAdapter
import com.altetix.videoplayer.R
import com.google.android.material.tabs.TabLayout
import com.mikepenz.iconics.Iconics
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Gives null until the nested fragment exists and has created its view, so callers never read
     * a fragment whose view is not there yet.
     */
    private fun allVideos(activity: MainActivity): AllVideosFragment? =
        activity.findFragment(LocalContainerFragment::class.java)?.childFragmentManager?.fragments
            ?.filterIsInstance<AllVideosFragment>()?.firstOrNull()?.takeIf { it.view != null }

    /**
     * Titles in the adapter's order, or an empty list while the fragment, view, RecyclerView or
     * adapter is missing, so polling it before the list exists does not throw.
     */
    private fun listed(activity: MainActivity): List<String?> =
        (allVideos(activity)?.requireView()?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as VideoAdapter?)
            ?.items?.map { it.title } ?: emptyList()

    @Test
    fun unlicensedAppStartsToTheVideosTabListingTheDeviceVideos() {
        // Two files in different folders; their titles show up as the file names without the
        // extension, "new" and "old".
        LocalMedia.seed(tmp.root, "Movies/new.wav" to 300, "Camera/old.wav" to 300)
        LocalMedia.grantStorage()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The application set up what the screens use.
        assertNotNull(RxJavaPlugins.getErrorHandler())
        assertFalse(BoxStoreHolder.boxStore.isClosed)
        assertTrue(Iconics.getRegisteredFonts(activity).any { it.mappingPrefix == "gmd" })
        assertEquals("http://127.0.0.1:8765/", LicenseChecker.config.feedUrl)

        // The licence check (nothing passes it) places the local screens, not the premium ones.
        assertTrue(idleUntil { listed(activity).size == 2 })
        assertEquals(listOf("new", "old"), listed(activity))
        // No MainTabsFragment shows that the unlicensed branch was taken.
        assertNull(activity.findFragment(MainTabsFragment::class.java))
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(0, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("Videos", tabs.getTabAt(0)!!.text.toString())
        assertEquals("Folder", tabs.getTabAt(1)!!.text.toString())
        // With the permission held, none is asked for.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun storagePermissionAskedAtStartAndOnRequestEventAndTheGrantReachesTheVideoList() {
        LocalMedia.seed(tmp.root, "Movies/a.wav" to 300)
        val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val atStart = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(PermissionUtils.storagePermissions, atStart.requestedPermissions)
        assertEquals(100, atStart.requestCode)
        assertTrue(idleUntil { allVideos(activity) != null })
        // Without the permission the nested list exists but stays empty.
        assertEquals(0, listed(activity).size)

        EventBus.getDefault().post(RequestPermissionEvent())
        // A new request object shows that the event asked again and did not just leave the request
        // from the start in place.
        assertNotSame(atStart, shadowOf(activity).lastRequestedPermission)

        // The result goes on to the nested video list, which then loads.
        LocalMedia.grantStorage()
        // The grant is made first and the result is delivered after it, so the reload the activity
        // passes on to the nested list can see the media.
        activity.onRequestPermissionsResult(100, PermissionUtils.storagePermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertTrue(idleUntil { listed(activity) == listOf("a") })

        controller.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(activity))
    }
}
