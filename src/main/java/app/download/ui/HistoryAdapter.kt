/*
 * Lists watch-history videos in a RecyclerView and lets each row be opened, removed, downloaded or
 * added to a playlist. Row taps report the adapter position to the listener given at construction.
 * The overflow button builds a popup whose item ids are the companion constants, and each choice
 * goes to a store deletion, the download chooser or the playlist dialog. Removal first deletes the
 * entity from the box, and only then drops it from the shared items list and refreshes the whole
 * list.
 */
package app.download.ui

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import app.cache.AppStringLoader
import app.data.BoxStoreHolder
import app.data.PlaylistDialogs
import app.download.DownloadChooser
import app.support.NumberFormats
import app.support.applySchedulers
import app.support.loadImage
import app.utils.showToast
import app.videolist.ui.BaseRecyclerAdapter
import app.videolist.ui.BaseRecyclerAdapter.BaseViewHolder
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoItem
import io.reactivex.Completable

class HistoryAdapter(val listener: (Int) -> Unit) :
    BaseRecyclerAdapter<VideoItem>() {

    /**
     * Popup item ids: each menu entry is added with one of these and the click handler switches on
     * the same values, so they must stay distinct.
     */
    companion object {
        const val REMOVE = 1
        const val DL = 2
        const val ADD_TO_PLAYLIST = 3
    }

    /**
     * Box of VideoItem entities from the shared store, used here only to delete history entries.
     */
    private val videoBox = BoxStoreHolder.boxStore.boxFor(VideoItem::class.java)

    override fun getLayoutId(): Int = R.layout.item_history

    override fun createViewHolder(view: View): BaseViewHolder<VideoItem> =
        HistoryViewHolder(view)

    private inner class HistoryViewHolder(itemView: View) : BaseViewHolder<VideoItem>(itemView) {

        private val thumbnail: ImageView = itemView.findViewById(R.id.imageView)
        private val title: TextView = itemView.findViewById(R.id.videoTitle)
        private val channelName: TextView = itemView.findViewById(R.id.channelName)
        private val durationText: TextView = itemView.findViewById(R.id.durationTextView)
        private val durationLayout: LinearLayout = itemView.findViewById(R.id.durationLayout)
        private val publishDate: TextView = itemView.findViewById(R.id.publishDate)
        private val viewCount: TextView = itemView.findViewById(R.id.viewCount)
        private val menuButton: FrameLayout = itemView.findViewById(R.id.menuButton)

        init {

            itemView.setOnClickListener {
                if (isPositionValid()) listener.invoke(adapterPosition)
            }

            menuButton.setOnClickListener {

                // A new popup is built on every tap and anchored to the button, so menu entries
                // never pile up across taps.
                val popup = PopupMenu(context, menuButton)

                popup.menu.also {

                    it.add(0, REMOVE, 0, AppStringLoader.lookup("remove"))
                    it.add(0, DL, 0, AppStringLoader.lookup("dl"))
                    it.add(0, ADD_TO_PLAYLIST, 0, AppStringLoader.lookup("add_to_playlist"))
                }

                popup.setOnMenuItemClickListener {

                    // The row can be removed or rebound while the popup is open, and then the
                    // choice is dropped.
                    if (isPositionValid()) {

                        when (it.itemId) {
                            REMOVE -> removeVideo(getItem(adapterPosition))
                            DL -> DownloadChooser.showDownloadChoice(itemView.context, items[adapterPosition])
                            // The dialog's callback argument is shown as a toast.
                            ADD_TO_PLAYLIST -> PlaylistDialogs.showAddToPlaylistDialog(context, getItem(adapterPosition)) {

                                context.showToast(it)
                            }
                        }

                    }
                    true
                }

                popup.show()
            }
        }

        @SuppressLint("CheckResult")
        private fun removeVideo(item: VideoItem) {

            // The store deletion is wrapped in a Completable with the shared schedulers, and the
            // list is changed only in the completion callback, so a row disappears only after its
            // entity is gone from the box. The indexOf check skips the update when the item has
            // already left the list, for example after a second removal or after the list was
            // replaced.
            Completable.fromAction { videoBox.remove(item) }
                .applySchedulers()
                .subscribe {

                    if (items.indexOf(item) != -1) {
                        items.remove(item)
                        notifyDataSetChanged()
                    }

                }
        }

        @SuppressLint("SetTextI18n")
        override fun bind(item: VideoItem) {

            thumbnail.loadImage(item.thumbUrl)
            title.text = item.title
            channelName.text = item.channelName
            viewCount.text = "${NumberFormats.countFormat.format(item.viewCount)} ${AppStringLoader.lookup("views")}"
            publishDate.text = item.publishDate

            // A null or empty duration hides the whole badge with GONE. The else branch must set
            // VISIBLE again, because a recycled holder may still have the badge hidden from an
            // earlier row.
            item.duration.let {

                if (TextUtils.isEmpty(it))
                    durationLayout.visibility = View.GONE
                else {
                    durationLayout.visibility = View.VISIBLE
                    durationText.text = it
                }
            }
        }
    }
}
