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

    private var handler: Handler? = null
    // Id of the folder button to click again once the storage permission is granted
    private var pendingViewId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Later permission results then post nothing. A runnable that is already posted still
        // returns early once the view is gone.
        handler = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Matches the request code passed to requestPermissions by both folder buttons.
        if (requestCode == 1) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                // Clicks the same button again after one second, which re-checks the permission
                // and opens the picker. Both view lookups can fail, and a failure skips the click.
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
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(AppStringLoader.lookup("setting"))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.changeVideoFolderDes).text = AppStringLoader.lookup("change_video_folder")
        requireView().findViewById<TextView>(R.id.dlVideoFolderDesc).text = AppStringLoader.lookup("dl_video_folder_description")
        requireView().findViewById<TextView>(R.id.videoPath).text = StorageHelper.getVideosFolder()
        requireView().findViewById<TextView>(R.id.changeAudioFolderDes).text = AppStringLoader.lookup("change_mp3_folder")
        requireView().findViewById<TextView>(R.id.dlAudioFolderDes).text = AppStringLoader.lookup("dl_music_folder_description")
        requireView().findViewById<TextView>(R.id.audioPath).text = StorageHelper.getDownloadFolder()

        requireView().findViewById<View>(R.id.changeVideoFolderBtn).setOnClickListener {
            // Set before the permission check so the permission result and the picker callback
            // know which folder is being changed.
            pendingViewId = R.id.changeVideoFolderBtn
            if (PermissionUtils.hasPermissions(context, *PermissionUtils.storagePermissions)) {
                showFolderPicker()
            } else {
                requestPermissions(PermissionUtils.storagePermissions, 1)
            }
        }

        requireView().findViewById<View>(R.id.changeAudioFolder).setOnClickListener {
            pendingViewId = R.id.changeAudioFolder
            if (PermissionUtils.hasPermissions(context, *PermissionUtils.storagePermissions)) {
                showFolderPicker()
            } else {
                requestPermissions(PermissionUtils.storagePermissions, 1)
            }
        }
    }

    private fun showFolderPicker() {

        // Both buttons open the picker at the audio folder path.
        val path = FilenameUtils.normalize(StorageHelper.getDownloadFolder())
        val dialog = MaterialDialog(_mActivity).apply {
            folderChooser(_mActivity, initialDirectory = File(path), allowFolderCreation = true) { _, folder ->
                val absolutePath = folder.absolutePath
                // The recorded button decides which preference and label are updated. Any other id
                // saves nothing.
                if (pendingViewId == R.id.changeVideoFolderBtn) {
                    AppPreferences().videoFolder = absolutePath
                    requireView().findViewById<TextView>(R.id.videoPath).text = absolutePath
                } else if (pendingViewId == R.id.changeAudioFolder) {
                    AppPreferences().mp3Folder = absolutePath
                    requireView().findViewById<TextView>(R.id.audioPath).text = absolutePath
                }
            }
            negativeButton(android.R.string.cancel)
            positiveButton(text = AppStringLoader.lookup("select"))
        }
        dialog.show()
    }
}
