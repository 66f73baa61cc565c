/*
 * Shows the videos of one playlist, identified by playlistId, and reports a row tap by its layout
 * position. An options button asks whether to remove the video from that playlist. After the
 * removal dialog's callback runs, the item leaves this adapter and a CompleteEvent is posted on
 * the default EventBus so that other screens can react.
 */
package app.download.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.data.PlaylistDialogs
import app.download.event.CompleteEvent
import app.support.loadImage
import app.videolist.ui.BaseRecyclerAdapter
import app.videolist.ui.BaseRecyclerAdapter.BaseViewHolder
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.VideoItem
import org.greenrobot.eventbus.EventBus

class PlaylistDetailAdapter(val playlistId: Long,
                            val onClick: (Int) -> Unit) : BaseRecyclerAdapter<VideoItem>() {

    override fun getLayoutId(): Int = R.layout.item_playlist_detail

    override fun createViewHolder(view: View): BaseViewHolder<VideoItem> =
            PlaylistDetailViewHolder(view)

    inner class PlaylistDetailViewHolder(itemView: View) : BaseViewHolder<VideoItem>(itemView) {

        private val title: TextView = itemView.findViewById(R.id.title)
        private val thumbnail: ImageView = itemView.findViewById(R.id.imageView)
        private val publisher: TextView = itemView.findViewById(R.id.channel_name)
        private val durationText: TextView = itemView.findViewById(R.id.duration)

        init {

            itemView.setOnClickListener {
                if (isPositionValid()) onClick.invoke(layoutPosition)
            }

            itemView.findViewById<FrameLayout>(R.id.optionsMenu).setOnClickListener {

                if (!isPositionValid()) return@setOnClickListener
                // The item is captured before the dialog opens, so the callback removes this exact
                // object even if rows shift while the dialog is up.
                val item = getItem(layoutPosition)

                PlaylistDialogs.showRemoveFromPlaylistDialog(context, item, playlistId) {

                    this@PlaylistDetailAdapter.removeItem(item)
                    EventBus.getDefault().post(CompleteEvent())
                }
            }
        }

        override fun bind(item: VideoItem) {

            title.text = item.title
            thumbnail.loadImage(item.thumbUrl)
            publisher.text = item.channelName
            // Duration is shown as stored, and the field is not hidden when the value is empty.
            durationText.text = item.duration
        }
    }
}
