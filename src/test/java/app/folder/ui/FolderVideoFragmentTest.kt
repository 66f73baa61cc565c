/*
 * Tests the folder tab. First, VideoQuery.queryFolders groups seeded videos by their parent
 * directory. Then the UI test covers the folder grid, the FolderDetailsActivity it opens, and
 * deleting single videos and whole folders. videoCount reads the provider's row count, so each
 * delete is checked in the provider as well as on disk. The UI test runs as one chain of steps:
 * each assertion depends on the state the step before it left behind.
 */
package app.folder.ui

import android.content.Intent
import android.provider.MediaStore
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.*
import android.widget.*
import app.folder.ui.LocalMedia.idleUntil
import app.folder.ui.LocalMedia.openMenu
import app.folder.ui.LocalMedia.row
import app.playlist.VideoFolder
import app.playlist.VideoPlaylist
import app.video.presenter.VideoQuery
import app.videolist.ui.VideoAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.*
import com.altetix.videoplayer.R
import com.altetix.videoplayer.activity.*
import org.junit.Assert.*
import org.junit.*
import org.junit.rules.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.*

@RunWith(RobolectricTestRunner::class)
class FolderVideoFragmentTest {
    // Fresh root per test for seeded files.
    @get:Rule
    val tmp = TemporaryFolder()

    // Counts every video row the provider returns, with no filter.
    private fun videoCount() = LocalMedia.context.contentResolver
        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count }

    /** Grouping rule: one folder per parent path in order of its newest video, videos newest first. */
    @Test
    fun queryFoldersGroupsVideosByFolder() {
        // Seed times fall a minute per file, so b is newest and d oldest. Folders are expected in
        // the order of their newest video (Movies, Camera, then my.clips). The folder my.clips is
        // expected to be named "my".
        LocalMedia.seed(tmp.root, "Movies/b.wav" to 500, "Camera/a.wav" to 500, "Movies/c.wav" to 500, "my.clips/d.wav" to 500)
        val folders = VideoQuery(LocalMedia.context).queryFolders()
        assertEquals(listOf("Movies", "Camera", "my"), folders.map { it.folderName })
        assertEquals(File(tmp.root, "Movies").path, folders[0].folderPath)
        assertEquals(listOf("b", "c"), folders[0].videos.map { it.title })
        // The first video path is the folder's newest video, b.
        assertEquals(File(tmp.root, "Movies/b.wav").path, folders[0].firstVideoPath)
        assertEquals(listOf(2, 1, 1), folders.map { it.videos.size })
    }

    @Test
    fun folderRowsOpenTheirDetailsAndDeleteRecursively() {
        LocalMedia.seed(tmp.root, "Movies/b.wav" to 500, "Camera/a.wav" to 500, "Movies/c.wav" to 500)
        // This sub-folder holds only a text file, so the folder delete later must remove more than
        // the listed videos.
        File(tmp.root, "Movies/sub").mkdirs()
        File(tmp.root, "Movies/sub/note.txt").writeText("x")
        LocalMedia.grantStorage()
        val (activity, list) = LocalMedia.startTab(FolderVideoFragment::class.java)
        // Three videos in two folders give two rows.
        assertTrue(idleUntil { list.adapter!!.itemCount == 2 })
        fun text(position: Int, id: Int) = row(list, position).findViewById<TextView>(id).text.toString()
        // The count text is singular for one video and plural otherwise.
        assertEquals(listOf("Movies", "2 videos", "Camera", "1 video"),
            listOf(text(0, R.id.folderName), text(0, R.id.videoNumber), text(1, R.id.folderName), text(1, R.id.videoNumber)))

        // Tap: the folder's own screen, a grid of its videos that plays on tap and deletes from it.
        row(list, 0).performClick()
        // A folder tap uses startActivity, unlike a video tap, which starts the player for a
        // result.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(FolderDetailsActivity::class.java.name, intent.component!!.className)
        // Builds the details activity by hand from the captured intent, because the start was only
        // recorded.
        val details = Robolectric.buildActivity(FolderDetailsActivity::class.java, intent).setup().get()
        assertEquals("Movies", details.findViewById<Toolbar>(R.id.toolbar).title)
        val grid = details.findViewById<RecyclerView>(R.id.recyclerView)
        // Only the Movies videos appear, newest first.
        assertEquals(listOf("b", "c"), (grid.adapter as VideoAdapter).items.map { it.title })
        row(grid, 1).performClick()
        val playlist = shadowOf(details).nextStartedActivityForResult.intent
            .getSerializableExtra("KEY_PLAYING_LIST") as VideoPlaylist
        // Tapping position 1 makes c the current item of the playlist.
        assertEquals("c", playlist.current().title)
        // Entry 0 of a video row's menu is delete.
        openMenu(grid, 1).performItemClick(null, 0, 0)
        idleUntil { true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(idleUntil { grid.adapter!!.itemCount == 1 })
        assertFalse(File(tmp.root, "Movies/c.wav").exists())
        // Once c is deleted, the provider still lists b and a.
        assertEquals(2, videoCount())

        // Delete folder: asks, removes the folder with its sub-folder, and its MediaStore rows.
        openMenu(list, 0).performItemClick(null, 0, 0)
        idleUntil { true }
        val confirm = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(confirm.isShowing)
        confirm.getActionButton(WhichButton.POSITIVE).performClick()
        // Polls because the deletion runs off the main thread. The folder must vanish along with
        // its sub-folder and text file.
        assertTrue(idleUntil { !File(tmp.root, "Movies").exists() })
        // Only Camera/a is left in the provider.
        assertTrue(idleUntil { videoCount() == 1 })
        assertTrue(File(tmp.root, "Camera/a.wav").exists())
    }
}
