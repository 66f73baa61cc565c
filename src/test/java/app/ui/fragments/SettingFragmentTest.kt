/*
 * Checks the folder settings. SettingFragment shows the saved video and mp3 paths, and its change
 * button asks for storage permissions. After the grant, a MaterialDialogs file chooser opens, and
 * its selection becomes the new video folder. The test grants in the shadow and then calls
 * onRequestPermissionsResult itself, because Robolectric only records permission requests. Only
 * the video folder may change; the mp3 folder must stay as it was.
 */
package app.ui.fragments

import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import app.support.AppPreferences
import app.utils.PermissionUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.files.FileChooserAdapter
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.files.R as FilesR
import androidx.recyclerview.widget.RecyclerView
import com.altetix.videoplayer.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun changeAsksForPermissionThenSavesAndShowsTheChosenFolder() {
        // Real directories under filesDir, since the chooser works on the file system and the
        // saved paths are compared as strings.
        val videos = File(context.filesDir, "videos").apply { mkdirs() }
        val mp3 = File(context.filesDir, "mp3").apply { mkdirs() }
        val chosen = File(mp3, "chosen").apply { mkdirs() }
        AppPreferences().videoFolder = videos.path
        AppPreferences().mp3Folder = mp3.path
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SettingFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        assertEquals(videos.path, view.findViewById<TextView>(R.id.videoPath).text)
        assertEquals(mp3.path, view.findViewById<TextView>(R.id.audioPath).text)

        // Without the permission the button asks for it; once granted, the chooser opens
        view.findViewById<View>(R.id.changeVideoFolderBtn).performClick()
        val permissions = PermissionUtils.storagePermissions
        // shadowOf(activity) records the last permission request, so this checks that the button
        // asked for the storage set.
        assertArrayEquals(permissions, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(context).grantPermissions(*permissions)
        fragment.onRequestPermissionsResult(1, permissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        // Advances the main looper's clock by 1.1 s, so work posted with a delay after the grant
        // gets to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100))

        val chooser = ShadowDialog.getLatestDialog() as MaterialDialog
        (chooser.getCustomView().findViewById<RecyclerView>(FilesR.id.list).adapter as FileChooserAdapter).selectedFile = chosen
        chooser.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()

        assertEquals(chosen.path, AppPreferences().videoFolder)
        assertEquals(chosen.path, view.findViewById<TextView>(R.id.videoPath).text)
        assertEquals(mp3.path, AppPreferences().mp3Folder)
    }
}
