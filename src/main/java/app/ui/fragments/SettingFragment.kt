/*
 * Lets the user pick the video and audio download folders and shows the current paths. Each folder
 * button stores its own id in pendingViewId before anything else. If storage permissions are held,
 * it opens the folder picker; if not, it requests them with code 1. A grant clicks the pending
 * button again after a delay, so the picker opens then. The picker writes the chosen folder to
 * AppPreferences and updates the path text, choosing which pair by pendingViewId.
 */
package app.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.cache.AppStringLoader
import app.support.AppPreferences
import app.support.StorageHelper
import app.utils.PermissionUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.altetix.videoplayer.R
import me.yokeyword.fragmentation.SupportFragment
import org.apache.commons.io.FilenameUtils
import java.io.File

class SettingFragment : SupportFragment() {

    // The views of fragment_setting, looked up where kotlinx.android.synthetic read them
    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
    private val changeVideoFolderDes: TextView get() = requireView().findViewById(R.id.changeVideoFolderDes)
    private val dlVideoFolderDesc: TextView get() = requireView().findViewById(R.id.dlVideoFolderDesc)
    private val videoPath: TextView get() = requireView().findViewById(R.id.videoPath)
    private val changeAudioFolderDes: TextView get() = requireView().findViewById(R.id.changeAudioFolderDes)
    private val dlAudioFolderDes: TextView get() = requireView().findViewById(R.id.dlAudioFolderDes)
    private val audioPath: TextView get() = requireView().findViewById(R.id.audioPath)
    private val changeVideoFolderBtn: View get() = requireView().findViewById(R.id.changeVideoFolderBtn)
    private val changeAudioFolder: View get() = requireView().findViewById(R.id.changeAudioFolder)

    /**
     * Created in setupViews and cleared in onDestroy; the delayed re-click is posted on it, and
     * the safe call skips posting once it is null.
     */
    private var handler: Handler? = null
    // Id of the folder button to click again once the storage permission is granted
    private var pendingViewId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Code 1 is used by both folder buttons; any other code goes to super.
        if (requestCode == 1) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                // After 1000 ms, the view or button may be gone, so each is checked again and the
                // runnable returns quietly if either is missing.
                handler?.postDelayed({
                    val view = view ?: return@postDelayed
                    val changeFolderBtn = view.findViewById<View>(pendingViewId) ?: return@postDelayed
                    changeFolderBtn.performClick()
                }, 1000)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        handler = Handler()
        toolbar.setTitle(AppStringLoader.lookup("setting"))
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        toolbar.setNavigationOnClickListener { pop() }
        changeVideoFolderDes.text = AppStringLoader.lookup("change_video_folder")
        dlVideoFolderDesc.text = AppStringLoader.lookup("dl_video_folder_description")
        // The video path comes from getVideosFolder, while the audio path comes from
        // getDownloadFolder.
        videoPath.text = StorageHelper.getVideosFolder()
        changeAudioFolderDes.text = AppStringLoader.lookup("change_mp3_folder")
        dlAudioFolderDes.text = AppStringLoader.lookup("dl_music_folder_description")
        audioPath.text = StorageHelper.getDownloadFolder()

        changeVideoFolderBtn.setOnClickListener {
            // The id is set before the permission check, so both the direct path and the
            // post-grant click update the right folder.
            pendingViewId = R.id.changeVideoFolderBtn
            if (PermissionUtils.hasPermissions(context, *PermissionUtils.storagePermissions)) {
                showFolderPicker()
            } else {
                requestPermissions(PermissionUtils.storagePermissions, 1)
            }
        }

        changeAudioFolder.setOnClickListener {
            pendingViewId = R.id.changeAudioFolder
            if (PermissionUtils.hasPermissions(context, *PermissionUtils.storagePermissions)) {
                showFolderPicker()
            } else {
                requestPermissions(PermissionUtils.storagePermissions, 1)
            }
        }
    }

    private fun showFolderPicker() {

        // The picker always starts in the download folder, whichever button opened it. normalize
        // collapses "." and ".." segments.
        val path = FilenameUtils.normalize(StorageHelper.getDownloadFolder())
        val dialog = MaterialDialog(_mActivity).apply {
            folderChooser(_mActivity, initialDirectory = File(path), allowFolderCreation = true) { _, folder ->
                val absolutePath = folder.absolutePath
                // Only the two known button ids are handled; with any other pendingViewId, the
                // chosen folder is ignored.
                if (pendingViewId == R.id.changeVideoFolderBtn) {
                    AppPreferences().videoFolder = absolutePath
                    videoPath.text = absolutePath
                } else if (pendingViewId == R.id.changeAudioFolder) {
                    AppPreferences().mp3Folder = absolutePath
                    audioPath.text = absolutePath
                }
            }
            // Only the positive button's text comes from AppStringLoader; cancel uses the platform
            // string.
            negativeButton(android.R.string.cancel)
            positiveButton(text = AppStringLoader.lookup("select"))
        }
        dialog.show()
    }
}
