/*
 * Renders each downloaded or downloading item as a list row with thumbnail, title, channel,
 * duration, size, a type icon and a status area driven by the item's downloadStatus code. Rows
 * come from the base adapter: getLayoutId supplies the row layout, createViewHolder wraps it in
 * DownloadViewHolder, and bind refills the views every time a holder is reused. Tapping a row
 * passes the item to clickListener. The more button opens a popup whose choices resume the
 * download, confirm a delete that is handed to onDeleted, or show a details dialog. The adapter
 * removes nothing itself.
 */
package app.download.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.bumptech.glide.Glide
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.DLItem
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.view.IconicsImageView
import app.cache.AppStringLoader
import app.download.DownloadChooser
import app.support.StorageHelper
import app.utils.getColorCompat
import com.altetix.videoplayer.R.id as ViewIds
import app.videolist.ui.BaseRecyclerAdapter
import java.io.File

/**
 * clickListener receives the item of a tapped row; onDeleted runs only after the user confirms the
 * delete dialog.
 */
class DownloadAdapter(val clickListener: ((DLItem) -> Unit), val onDeleted: (DLItem) -> Unit) : BaseRecyclerAdapter<DLItem>() {
    override fun getLayoutId() = R.layout.item_dl

    override fun createViewHolder(view: View): BaseViewHolder<DLItem> {
        return DownloadViewHolder(view)
    }

    /**
     * Inner so the holder can reach the adapter's clickListener and onDeleted.
     */
    inner class DownloadViewHolder(view: View) : BaseViewHolder<DLItem>(view) {
        /**
         * Views are looked up once per holder and reused across every bind.
         */
        private val thumbnail: ImageView = itemView.findViewById(ViewIds.thumbnail)
        private val durationText: TextView = itemView.findViewById(ViewIds.videoDuration)
        private val titleText: TextView = itemView.findViewById(ViewIds.title)
        private val channelNameText: TextView = itemView.findViewById(ViewIds.channelName)
        private val percentText: TextView = itemView.findViewById(ViewIds.percentText)
        private val percentProgressBar: ProgressBar = itemView.findViewById(ViewIds.percentProgressBar)
        private val fileSizeText: TextView = itemView.findViewById(ViewIds.fileSize)
        private val fileTypeIcon: IconicsImageView = itemView.findViewById(ViewIds.fileTypeIcon)

        init {
            // The tap is dropped unless isPositionValid() passes, so getItem is only read for a
            // position the base class accepts.
            view.setOnClickListener { if (isPositionValid()) clickListener(getItem(adapterPosition)) }
            itemView.findViewById<FrameLayout>(ViewIds.moreButton).setOnClickListener {
                if (!isPositionValid()) return@setOnClickListener
                val moreButton = itemView.findViewById<FrameLayout>(ViewIds.moreButton)
                val popupMenu = PopupMenu(context, moreButton)

                // menu ids: 1 delete, 2 download again, 3 details
                popupMenu.menu.add(0, 1, 0, R.string.delete)
                // This label is looked up by key in AppStringLoader rather than taken from a
                // resource id.
                popupMenu.menu.add(0, 2, 0, AppStringLoader.lookup("re_dl"))
                popupMenu.menu.add(0, 3, 0, R.string.details)

                // The item is captured when the menu opens, so the chosen action acts on that item
                // even if the list changes before the click.
                val dlitem = getItem(adapterPosition)
                // Delete is always shown. Example: a failed item (status 4) offers delete and
                // download again, a finished one (3) offers delete and details.
                popupMenu.menu.findItem(2).isVisible = dlitem.downloadStatus == 4
                popupMenu.menu.findItem(3).isVisible = dlitem.downloadStatus == 3

                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        2 -> DownloadChooser.resumeDownload(context, dlitem)
                        1 -> {
                            showDeleteDialog(context, dlitem)
                        }
                        3 -> {
                            showDetailsDialog(context, dlitem)
                        }
                    }
                    // Returning true marks the click as handled for every id.
                    true
                }
                popupMenu.show()
            }
        }

        /**
         * The message is the confirmation text, a blank line, then the file name.
         */
        private fun showDeleteDialog(context: Context, dlItem: DLItem) {
            val dialog = MaterialDialog(context)
            dialog.title(R.string.delete)
            dialog.message(null, AppStringLoader.lookup("delete_file_confirm_message") + "\n\n" + dlItem.fileName)
            dialog.positiveButton(android.R.string.yes)
            dialog.negativeButton(android.R.string.no)
            // Only the positive button has a callback; the negative button just closes the dialog.
            dialog.positiveButton { onDeleted.invoke(dlItem) }
            dialog.show()
        }

        @SuppressLint("SetTextI18n")
        private fun showDetailsDialog(context: Context, dlItem: DLItem) {
            val dialog = MaterialDialog(context)
            dialog.title(R.string.details)

            dialog.customView(R.layout.dialog_video_detail, scrollable = true)
            dialog.positiveButton(R.string.ok)
            dialog.show()

            // The custom view is read after show(); the fields are filled in below.
            val titleView = dialog.getCustomView().findViewById<TextView>(R.id.title)
            val sizeView = dialog.getCustomView().findViewById<TextView>(R.id.size)
            val resolutionView = dialog.getCustomView().findViewById<TextView>(R.id.resolution)
            val durationView = dialog.getCustomView().findViewById<TextView>(R.id.duration)
            val filePathView = dialog.getCustomView().findViewById<TextView>(R.id.filePath)

            titleView.text = dlItem.fileName
            // Resolution is read from the file at localPath, not from the item.
            resolutionView.text = StorageHelper.getVideoResolution(dlItem.localPath)
            durationView.text = dlItem.duration
            filePathView.text = dlItem.localPath
            // Size is measured on disk at localPath, whereas the row shows the stored fileSize;
            // File.length() gives 0 when the file does not exist.
            sizeView.text = StorageHelper.formatFileSize(File(dlItem.localPath).length())
            dialog.show()

        }

        @SuppressLint("SetTextI18n")
        override fun bind(item: DLItem) {
            // Loading into the reused thumbnail view replaces the image left by the holder's
            // previous item.
            Glide.with(context).load(item.thumbUrl).centerCrop().into(thumbnail)
            // TextUtils.isEmpty treats null and "" alike, so either falls back to the item's
            // title.
            titleText.text = if (TextUtils.isEmpty(item.fileName)) item.title else item.fileName
            channelNameText.text = item.channelName
            durationText.text = item.duration
            fileSizeText.text = StorageHelper.formatFileSize(item.fileSize)

            // A video gets the video icon and main colour. Any other type gets the music icon and
            // green.
            if (item.itemType == DLItem.VIDEO_TYPE) {
                // If the view has no icon drawable both icon calls are skipped, but the size text
                // is still recoloured.
                fileTypeIcon.icon?.icon(GoogleMaterial.Icon.gmd_video_library)
                fileTypeIcon.icon?.colorRes(R.color.main_color)
                fileSizeText.setTextColor(context.getColorCompat(R.color.main_color))
            } else {
                fileTypeIcon.icon?.icon(GoogleMaterial.Icon.gmd_library_music)
                fileTypeIcon.icon?.colorRes(R.color.green_400)
                fileSizeText.setTextColor(context.getColorCompat(R.color.green_400))
            }

            //------Download status: 1 loading, 2 downloading, 3 done, 4 failed, 5 processing---
            when (item.downloadStatus) {
                1 -> {
                    percentProgressBar.progress = 0
                    percentProgressBar.visibility = View.VISIBLE
                    percentText.text = AppStringLoader.lookup("loading")
                    // Each visible branch sets the colour again because a reused holder may still
                    // show the red of a failed item.
                    percentText.setTextColor(Color.BLACK)
                    percentText.visibility = View.VISIBLE
                }
                2 -> {
                    // Percent goes straight into the bar; for example 42 puts it at 42 and shows
                    // "42%".
                    percentProgressBar.progress = item.percent
                    percentProgressBar.visibility = View.VISIBLE
                    percentText.text = item.percent.toString() + "%"
                    percentText.setTextColor(Color.BLACK)
                    percentText.visibility = View.VISIBLE
                }
                4 -> {
                    percentProgressBar.progress = 0
                    percentProgressBar.visibility = View.GONE
                    percentText.setTextColor(Color.RED)
                    percentText.text = AppStringLoader.lookup("failed")
                    percentText.visibility = View.VISIBLE
                }
                // Processing keeps the bar at the last percent but swaps the number for a label.
                5 -> {
                    percentProgressBar.progress = item.percent
                    percentProgressBar.visibility = View.VISIBLE
                    percentText.text = AppStringLoader.lookup("processing")
                    percentText.setTextColor(Color.BLACK)
                    percentText.visibility = View.VISIBLE
                }

                // A code outside 1 to 5 matches no branch, so the bar and label keep whatever the
                // previous bind on this holder set.
                3 -> {
                    percentProgressBar.visibility = View.GONE
                    percentText.visibility = View.GONE
                }
            }
        }
    }
}
