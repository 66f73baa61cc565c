/*
 * Lists video folders in a RecyclerView and forwards row taps and confirmed deletions to a
 * FolderClickListener. Each holder sets its listeners once at creation and reads the folder
 * through getItem(adapterPosition) when clicked, so a click acts on the item the row shows at that
 * moment. Deletion goes through a popup menu and a yes/no dialog. The adapter does not remove the
 * folder from its own list, which is left to onFolderDelete.
 */
package app.videolist.ui

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.altetix.videoplayer.R.id as ViewIds
import app.playlist.VideoFolder
import app.support.loadImage
import com.afollestad.materialdialogs.MaterialDialog
import com.altetix.videoplayer.R

class FolderAdapter(
    val listener: FolderClickListener
) :
    BaseRecyclerAdapter<VideoFolder>() {

    override fun getLayoutId(): Int = R.layout.item_folder_video

    override fun createViewHolder(view: View): BaseViewHolder<VideoFolder> =
        FolderViewHolder(view)

    inner class FolderViewHolder(itemView: View) :
        BaseViewHolder<VideoFolder>(itemView) {
        private val imageView: ImageView = itemView.findViewById(ViewIds.imageView)
        private val folderName: TextView = itemView.findViewById(ViewIds.folderName)
        private val videoNumber: TextView = itemView.findViewById(ViewIds.videoNumber)
        private val moreButton: FrameLayout = itemView.findViewById(ViewIds.moreButton)

        init {
            itemView.setOnClickListener {
                if (isPositionValid()) {
                    // Validity is checked first because NO_POSITION is -1, which getItem cannot
                    // index.
                    listener.onItemClick(adapterPosition, getItem(adapterPosition))
                }
            }

            moreButton.setOnClickListener {
                if (isPositionValid()) {
                    val popupMenu = PopupMenu(context, itemView)
                    popupMenu.inflate(R.menu.item_folder_video_option)
                    popupMenu.setOnMenuItemClickListener {
                        if (it.itemId == R.id.item_delete) {
                            // The folder is captured before the dialog opens, so the confirm
                            // callback refers to this same folder object whatever happens to the
                            // list meanwhile.
                            val folder = getItem(adapterPosition)
                            MaterialDialog(context).show {
                                message(text = "${context.getString(R.string.delete_folder)}\n${folder.folderName}?")
                                positiveButton(android.R.string.yes)
                                negativeButton(android.R.string.no)
                                positiveButton {
                                    listener.onFolderDelete(folder)
                                }
                            }
                        }
                        // Returning true marks every menu click as handled, including ids other
                        // than delete.
                        true
                    }
                    popupMenu.show()
                }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun bind(item: VideoFolder) {
            folderName.text = item.folderName
            val numberOfVideo = item.videos.size
            videoNumber.text =
                "$numberOfVideo ${if (numberOfVideo == 0 || numberOfVideo == 1) "video" else "videos"}"
            imageView.loadImage(item.firstVideoPath)
        }
    }

    interface FolderClickListener {
        fun onItemClick(position: Int, folder: VideoFolder)
        fun onFolderDelete(folder: VideoFolder)
    }
}
