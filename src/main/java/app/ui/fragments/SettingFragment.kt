package app.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cache.AppStringLoader
import app.support.AppPreferences
import app.support.StorageHelper
import app.utils.PermissionUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.altetix.videoplayer.R
import kotlinx.android.synthetic.main.fragment_setting.*
import java.io.File

class SettingFragment : k.a.a.j_2() {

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
        toolbar.setTitle(AppStringLoader.lookup("setting"))
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        toolbar.setNavigationOnClickListener { a2() }
        changeVideoFolderDes.text = AppStringLoader.lookup("change_video_folder")
        dlVideoFolderDesc.text = AppStringLoader.lookup("dl_video_folder_description")
        videoPath.text = StorageHelper.getDownloadFolder()
        changeAudioFolderDes.text = AppStringLoader.lookup("change_mp3_folder")
        dlAudioFolderDes.text = AppStringLoader.lookup("dl_music_folder_description")
        audioPath.text = StorageHelper.getAudioFolderPath()

        changeVideoFolderBtn.setOnClickListener {
            // Set before the permission check so the permission result and the picker callback
            // know which folder is being changed.
            pendingViewId = R.id.changeVideoFolderBtn
            if (PermissionUtils.hasPermissions(context, *PermissionUtils.getStoragePermissions())) {
                showFolderPicker()
            } else {
                requestPermissions(PermissionUtils.getStoragePermissions(), 1)
            }
        }

        changeAudioFolder.setOnClickListener {
            pendingViewId = R.id.changeAudioFolder
            if (PermissionUtils.hasPermissions(context, *PermissionUtils.getStoragePermissions())) {
                showFolderPicker()
            } else {
                requestPermissions(PermissionUtils.getStoragePermissions(), 1)
            }
        }
    }

    private fun showFolderPicker() {

        // Both buttons open the picker at the audio folder path.
        val path = n.a.a.a.a.d(StorageHelper.getAudioFolderPath())
        val dialog = MaterialDialog(_mActivity).apply {
            folderChooser(_mActivity, initialDirectory = File(path), allowFolderCreation = true) { _, folder ->
                val absolutePath = folder.absolutePath
                // The recorded button decides which preference and label are updated. Any other id
                // saves nothing.
                if (pendingViewId == R.id.changeVideoFolderBtn) {
                    AppPreferences().setVideoFolder(absolutePath)
                    videoPath.text = absolutePath
                } else if (pendingViewId == R.id.changeAudioFolder) {
                    AppPreferences().setMp3Folder(absolutePath)
                    audioPath.text = absolutePath
                }
            }
            negativeButton(android.R.string.cancel)
            positiveButton(text = AppStringLoader.lookup("select"))
        }
        dialog.show()
    }
}
