/*
 * Binds VideoItem search results into rows built from item_video_search, with BaseRecyclerAdapter
 * supplying the item list and the holder plumbing. Tapping a row reports its adapter position to
 * the owner's listener. The row's more button opens a popup with two entries. The download entry
 * goes to DownloadChooser.showDownloadChoice. The add-to-playlist entry goes to PlaylistDialogs
 * and shows as a toast whatever text its callback receives.
 */
package app.download.ui

import android.annotation.SuppressLint
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.altetix.videoplayer.R.id as ViewIds
import app.cache.AppStringLoader
import app.data.PlaylistDialogs
import app.download.DownloadChooser
import app.support.NumberFormats
import app.support.loadImage
import app.utils.showToast
import app.videolist.ui.BaseRecyclerAdapter
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoItem

class VideoSearchAdapter(
    private val clickListener: (position: Int) -> Unit
) : BaseRecyclerAdapter<VideoItem>() {

    override fun getLayoutId(): Int = R.layout.item_video_search

    override fun createViewHolder(view: View) = VideoViewHolder(view)

    inner class VideoViewHolder(view: View) : BaseViewHolder<VideoItem>(view) {

        // Views are looked up once per holder when it is constructed, so bind only assigns data.
        private val imageView : ImageView = itemView.findViewById(ViewIds.imageView)
        private val titleTextView : TextView = itemView.findViewById(ViewIds.textView)
        private val channelNameTextView : TextView = itemView.findViewById(ViewIds.channelName)
        private val durationTextView : TextView = itemView.findViewById(ViewIds.duration)
        private val publishDateTextView : TextView = itemView.findViewById(ViewIds.publishDate)
        private val viewCountTextView : TextView = itemView.findViewById(ViewIds.viewCount)

        init {
            itemView.setOnClickListener {
                // A row that is being removed or not yet laid out reports NO_POSITION and is
                // ignored rather than sent to the listener.
                if (adapterPosition != RecyclerView.NO_POSITION)
                    clickListener(adapterPosition)
            }
            // popup menu, item ids: 2 = download, 3 = add to playlist
            itemView.findViewById<FrameLayout>(ViewIds.moreButton).setOnClickListener {
                // The row is captured when the popup opens, and both menu actions later index
                // items with this value. A row being removed or not yet laid out opens no menu.
                val position = adapterPosition
                if (!isPositionValid()) return@setOnClickListener
                val context = itemView.context
                val popup = PopupMenu(context, itemView.findViewById<FrameLayout>(ViewIds.moreButton))
                val menu = popup.menu
                menu.add(Menu.NONE, 2, Menu.NONE, AppStringLoader.lookup("dl"))
                popup.menu.add(Menu.NONE, 3, Menu.NONE, AppStringLoader.lookup("add_to_playlist"))
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        2 -> {
                            DownloadChooser.showDownloadChoice(context, items[position])
                        }
                        3 -> {
                            PlaylistDialogs.showAddToPlaylistDialog(context, items[position]) {
                                context.showToast(it)
                            }
                        }
                    }
                    // Returning true marks every menu click as handled, including ids other than 2
                    // and 3.
                    true
                }
                popup.show()
            }
        }

        @SuppressLint("SetTextI18n")
        override fun bind(item: VideoItem) {
            imageView.loadImage(item.thumbUrl)

            titleTextView.text = item.title
            channelNameTextView.text = item.channelName
            // Both branches set visibility because holders are recycled: a row reused after one
            // that showed a count would otherwise keep that stale view visible. A zero or negative
            // count hides the view entirely, so it takes no space.
            if (item.viewCount > 0L) {
                viewCountTextView.visibility = View.VISIBLE
                // The count is formatted with NumberFormats.countFormat, and then the looked-up
                // views word is appended after a space.
                viewCountTextView.text = NumberFormats.countFormat.format(item.viewCount) + " " + AppStringLoader.lookup("views")
            } else {
                viewCountTextView.visibility = View.GONE
            }
            publishDateTextView.text = item.publishDate
            durationTextView.text = item.duration
        }

    }
}
