/*
 * Robolectric tests of the all-videos grid. Each test writes silent WAV files under a temporary
 * root, and the MediaStore provider that LocalMedia.seed registers lists those files. The test
 * then starts MainActivity on the Videos tab and drives the grid as a user would. Loading runs off
 * the main thread, so every check first polls with idleUntil until the adapter reaches the
 * expected count. startGrid fills the activity field, which later steps read for started intents
 * and views. Taps, row menus and confirm dialogs are checked against the adapter, the disk and the
 * provider.
 */
package app.folder.ui

import android.content.pm.PackageManager
import android.provider.MediaStore
import android.widget.*
import androidx.recyclerview.widget.*
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.view.menu.MenuItemImpl
import app.event.ScanCompletedEvent
import app.folder.ui.LocalMedia.idleUntil
import app.folder.ui.LocalMedia.openMenu
import app.folder.ui.LocalMedia.row
import app.playlist.VideoPlaylist
import app.utils.PermissionUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.*
import com.afollestad.materialdialogs.customview.*
import com.altetix.videoplayer.R
import com.altetix.videoplayer.activity.*
import com.briritix.equalizer.entity.VideoItem
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.*
import org.junit.rules.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.*

@RunWith(RobolectricTestRunner::class)
class AllVideosFragmentTest {
    // Gives each test a fresh root for its seeded files, which is removed after the test.
    @get:Rule
    val tmp = TemporaryFolder()

    // Set only by startGrid, so a test must call startGrid before it reads this field.
    private lateinit var activity: MainActivity

    // Keeps the activity from the pair that startTab returns, so tests can read the intents it
    // started.
    private fun startGrid(): RecyclerView = LocalMedia.startTab(AllVideosFragment::class.java).also { activity = it.first }.second

    // Reads titles from the adapter's items, so the rows don't need to be laid out.
    private fun titles(list: RecyclerView) = (list.adapter as app.videolist.ui.VideoAdapter).items.map { it.title }

    @Test
    fun gridListsTheDeviceVideosNewestFirstAndTapPlaysThatList() {
        // seed gives the first file the newest timestamp and each later one a minute less. So b is
        // newest, then a, then c, and the expected b, a, c checks sorting by date rather than by
        // name or folder.
        LocalMedia.seed(tmp.root, "Movies/b.wav" to 500, "Camera/a.wav" to 500, "Movies/c.wav" to 500)
        LocalMedia.grantStorage()
        val list = startGrid()
        // Polls because the list loads in the background and is empty right after startup.
        assertTrue(idleUntil { list.adapter!!.itemCount == 3 })
        assertEquals(listOf("b", "a", "c"), titles(list))

        // Position 1 is Camera/a. The playlist must still hold all three videos with index 1, so
        // the tap hands over the whole grid.
        row(list, 1).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PlayerActivity::class.java.name, started.intent.component!!.className)
        // Request code 100 comes from startActivityForResult on the tapped row.
        assertEquals(100, started.requestCode)
        val playlist = started.intent.getSerializableExtra("KEY_PLAYING_LIST") as VideoPlaylist
        assertEquals(1, playlist.currentIndex())
        assertEquals(File(tmp.root, "Camera/a.wav").path, playlist.current().localPath)
        assertEquals(3, playlist.getVideoList().size)
    }

    @Test
    fun noPermissionNoLoadThenGrantRefreshAndScanEventReload() {
        val provider = LocalMedia.seed(tmp.root, "Movies/b.wav" to 500)
        val list = startGrid()
        // With a 1000 ms limit, idleUntil returns false if the condition never holds, so the grid
        // must stay empty for a full second without permission.
        assertFalse(idleUntil(1000) { list.adapter!!.itemCount > 0 })

        LocalMedia.grantStorage()
        // Calls the activity's permission callback directly with request 100 and both results
        // granted, as the system would after its dialog.
        activity.onRequestPermissionsResult(100, PermissionUtils.storagePermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertTrue(idleUntil { list.adapter!!.itemCount == 1 })

        // The timestamp 1_800_000_000_000 is later than every seeded one (1_700_000_000_000 minus
        // whole minutes), so new.wav must come first.
        LocalMedia.wav(File(tmp.root, "Movies/new.wav"), 500).setLastModified(1_800_000_000_000L)
        // After the rescan the provider lists the new file, but the grid only shows it after a
        // reload.
        provider.rescan()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Reads the private listener by reflection and calls it, which runs the pull-to-refresh
        // path without a touch gesture.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        assertTrue(idleUntil { list.adapter!!.itemCount == 2 })
        assertEquals("new", titles(list)[0])

        File(tmp.root, "Movies/b.wav").delete()
        provider.rescan()
        // No refresh is called here, so only the posted ScanCompletedEvent can bring the count
        // down to 1.
        EventBus.getDefault().post(ScanCompletedEvent())
        assertTrue(idleUntil { list.adapter!!.itemCount == 1 })
    }

    /** The row menu's details dialog, then delete: confirmed, file and MediaStore row gone, row gone. */
    @Test
    fun rowMenuShowsDetailsAndDeletesFileMediaStoreRowAndRow() {
        // b lasts 1500 ms, and the details dialog is expected to show that as 00:01.
        LocalMedia.seed(tmp.root, "Movies/b.wav" to 1500, "Movies/a.wav" to 500)
        LocalMedia.grantStorage()
        val list = startGrid()
        assertTrue(idleUntil { list.adapter!!.itemCount == 2 })
        val video = File(tmp.root, "Movies/b.wav")
        (list.adapter as app.videolist.ui.VideoAdapter).items[0].size = 3L * 1024 * 1024 + 5

        // The item's size was just set to 3×1024×1024+5 bytes, far more than the file holds. The
        // expected "3 MB" therefore comes from the item, not from the file on disk.
        var menu = openMenu(list, 0)
        // Delete comes first and details second, so later clicks use index 1 for details and index
        // 0 for delete.
        assertEquals(listOf(R.id.item_delete, R.id.item_detail),
            (0 until menu.adapter.count).map { (menu.adapter.getItem(it) as MenuItemImpl).itemId })
        menu.performItemClick(null, 1, 0)
        // A condition that is already true makes idleUntil run one 10 ms looper pass, which is
        // enough for the dialog to appear.
        idleUntil { true }
        val details = (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView()
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("b.wav", "3 MB", "00:01", video.path),
            listOf(text(R.id.title), text(R.id.size), text(R.id.duration), text(R.id.filePath)))

        // The menu is opened again because picking an entry closed the popup.
        menu = openMenu(list, 0)
        menu.performItemClick(null, 0, 0)
        idleUntil { true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(idleUntil { list.adapter!!.itemCount == 1 })
        assertFalse(video.exists())
        // Looks up the provider row by its DATA path. No match means the delete reached the
        // provider too.
        activity.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
            MediaStore.Video.Media.DATA + "=?", arrayOf(video.path), null)!!.use { assertEquals(0, it.count) }
        assertEquals(listOf("a"), titles(list))

        // a video the app cannot delete keeps its file and its row, and the user is told
        val stuck = File(tmp.root, "Movies/stuck.wav").apply { mkdirs(); File(this, "part").writeText("x") }
        (list.adapter as app.videolist.ui.VideoAdapter).items[0].localPath = stuck.path
        // stuck.wav is a directory holding a file, so deleting it as a file fails. Its path was
        // put on the only remaining item, "a".
        openMenu(list, 0).performItemClick(null, 0, 0)
        idleUntil { true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // Polls for the toast text, since the failure is reported after background work.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Cannot delete this video" })
        assertEquals(listOf("a"), titles(list))
        assertTrue(stuck.exists())
    }
}
