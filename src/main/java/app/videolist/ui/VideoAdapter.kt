/*
 * Lists video files with a thumbnail, name and duration, and offers per-row delete and detail
 * actions from a popup menu. Row taps report the position through onClick. Deletion removes the
 * file and its MediaStore entry inside a Completable scheduled through applySchedulers, and calls
 * onDeletedVideo only when that completes. The adapter does not remove the item from its list
 * itself, so the caller must do that. The detail dialog fills a custom layout from the VideoItem's
 * fields.
 */
package app.videolist.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.altetix.videoplayer.R.id as ViewIds
import app.support.MediaStoreHelper
import app.support.applySchedulers
import app.support.loadImage
import app.utils.showToast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoItem
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException

class VideoAdapter(
    val onClick: (Int) -> Unit,
    val onDeletedVideo: (VideoItem) -> Unit
) :
    BaseRecyclerAdapter<VideoItem>() {
    override fun getLayoutId(): Int = R.layout.item_video

    override fun createViewHolder(view: View): BaseViewHolder<VideoItem> =
        VideoViewHolder(view)

    inner class VideoViewHolder(view: View) :
        BaseViewHolder<VideoItem>(view) {
        private val imageView: ImageView = itemView.findViewById(ViewIds.imageView)
        private val videoDuration: TextView = itemView.findViewById(ViewIds.duration)
        private val title: TextView = itemView.findViewById(ViewIds.title)
        private val moreButton: FrameLayout = itemView.findViewById(ViewIds.moreButton)

        init {
            // The listener is set once per holder and reads adapterPosition at click time, so it
            // follows the row's current position.
            view.setOnClickListener {
                if (isPositionValid()) {
                    onClick(adapterPosition)
                }
            }

            moreButton.setOnClickListener {
                if (isPositionValid()) {
                    val popupMenu = PopupMenu(context, view)
                    popupMenu.inflate(R.menu.item_video_option)
                    // The item is fetched when the menu opens, so both actions use the video shown
                    // at that time even if the row is rebound afterwards.
                    val item = getItem(adapterPosition)
                    popupMenu.setOnMenuItemClickListener {
                        when (it.itemId) {
                            // Any other menu id is ignored but still reported as handled by the
                            // true below.
                            R.id.item_delete -> showDeleteDialog(context, item)
                            R.id.item_detail -> showDetailDialog(context, item)
                        }
                        true
                    }
                    popupMenu.show()
                }
            }
        }

        private fun showDeleteDialog(context: Context, item: VideoItem) {
            MaterialDialog(context).show {
                title(R.string.delete_video)
                message(text = item.title)
                positiveButton(android.R.string.yes)
                negativeButton(android.R.string.no)
                // Only the confirm button starts the deletion; choosing no closes the dialog with
                // nothing done.
                positiveButton {
                    Completable.fromAction {
                        // A null or empty path, or a file that no longer exists, is skipped
                        // without error, so the task completes and onDeletedVideo still runs.
                        if (!TextUtils.isEmpty(item.localPath)) {
                            val file = File(item.localPath)
                            if (file.exists()) {
                                // A file that can't be deleted fails the task, and its MediaStore
                                // entry and row stay.
                                if (!file.delete()) throw IOException("cannot delete " + item.localPath)
                                // The MediaStore entry is removed only after the file itself was
                                // deleted.
                                MediaStoreHelper.removeFromMediaStore(context, item.localPath)
                            }
                        }
                    }.applySchedulers()
                        .subscribe(object : CompletableObserver {
                            override fun onComplete() {
                                onDeletedVideo(item)
                            }

                            override fun onSubscribe(d: Disposable) {
                            }

                            // On error the user is told and onDeletedVideo is not called.
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                                context.showToast(context.getString(R.string.cannot_delete_video))
                            }
                        })
                }
            }
        }

        @SuppressLint("SetTextI18n")
        private fun showDetailDialog(context: Context, item: VideoItem) {
            MaterialDialog(context).apply {
                title(R.string.details)
                customView(R.layout.dialog_video_detail, scrollable = true)
                positiveButton(R.string.ok)
                show()
                // The text views are looked up in the dialog's custom view set above, not in the
                // row.
                val titleText = getCustomView().findViewById<TextView>(R.id.title)
                val sizeText = getCustomView().findViewById<TextView>(R.id.size)
                val resolutionText = getCustomView().findViewById<TextView>(R.id.resolution)
                val durationText = getCustomView().findViewById<TextView>(R.id.duration)
                val filePathText = getCustomView().findViewById<TextView>(R.id.filePath)
                titleText.text = item.titleWithExtension
                resolutionText.text = item.resolution
                durationText.text = item.duration
                filePathText.text = item.localPath
                // Bytes are integer-divided by 1,048,576, so 5,500,000 bytes shows "5 MB" and
                // anything under 1 MB shows "0 MB". A null size counts as 0.
                sizeText.text = "${(item.size ?: 0L) / (1024 * 1024)} MB"
                show()
            }
        }

        override fun bind(item: VideoItem) {
            imageView.loadImage(item.localPath)
            // bind only sets the content; the listeners are set once in init and look up the item
            // when clicked.
            title.text = item.titleWithExtension
            videoDuration.text = item.duration
        }
    }
}
