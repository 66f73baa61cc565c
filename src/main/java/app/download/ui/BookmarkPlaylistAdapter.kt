/*
 * Lists bookmark playlists in a RecyclerView, with one row per BookmarkPlaylist showing its name
 * and video count. Tapping a row hands that playlist to the listener given at construction. The
 * row's more button opens a popup with rename and delete. Rename edits the entity in place and
 * puts it back into the ObjectBox box. Delete removes the playlist and every VideoBookmarkPlaylist
 * linked to its id inside one Observable run through applySchedulers, and only then drops the row
 * from the adapter.
 */
package app.download.ui

import android.annotation.SuppressLint
import android.text.InputType
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import app.cache.AppStringLoader
import app.data.BoxStoreHolder
import app.support.applySchedulers
import app.videolist.ui.BaseRecyclerAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.altetix.videoplayer.R
import com.briritix.equalizer.entity.BookmarkPlaylist
import com.briritix.equalizer.entity.VideoBookmarkPlaylist
import com.briritix.equalizer.entity.VideoBookmarkPlaylistInfo
import io.objectbox.Box
import io.reactivex.Observable

class BookmarkPlaylistAdapter(val listener: (BookmarkPlaylist) -> Unit) :
    BaseRecyclerAdapter<BookmarkPlaylist>() {

    /**
     * Shared by every row: rename writes through it with put, and delete removes the playlist
     * through it.
     */
    private val bookmarkBox: Box<BookmarkPlaylist> =
        BoxStoreHolder.boxStore.boxFor(BookmarkPlaylist::class.java)

    /**
     * The holder looks up name, numberOfVideo and moreButton in this layout, so all three ids must
     * exist in it or findViewById fails when the holder is built.
     */
    override fun getLayoutId(): Int = R.layout.item_bookmark_playlist

    override fun createViewHolder(view: View): BaseViewHolder<BookmarkPlaylist> =
        BookmarkViewHolder(view)

    /**
     * Inner, so each holder can reach listener, bookmarkBox and the adapter's removeItem and
     * notifyDataSetChanged.
     */
    inner class BookmarkViewHolder(itemView: View) : BaseViewHolder<BookmarkPlaylist>(itemView) {

        private val nameView: TextView = itemView.findViewById(R.id.name)
        private val countView: TextView = itemView.findViewById(R.id.numberOfVideo)
        private val moreButton: FrameLayout = itemView.findViewById(R.id.moreButton)

        init {
            // click item
            itemView.setOnClickListener {
                // The position is read at click time, so the row's current item is used even after
                // earlier rows are removed. A row being removed is skipped.
                if (isPositionValid()) listener(getItem(adapterPosition))
            }

            // more menu -> show popup menu
            moreButton.setOnClickListener {
                showOptionsMenu()
            }
        }

        // SetTextI18n is suppressed because the count label below is built by string
        // concatenation.
        @SuppressLint("SetTextI18n")
        override fun bind(item: BookmarkPlaylist) {
            // Name + count
            nameView.text = item.playlistName
            val videoCount = item.videoNumber
            // Only exactly 1 takes the singular: 0 gives "0 videos", 1 gives "1 video", 5 gives "5
            // videos".
            countView.text = "$videoCount ${if (videoCount != 1) "videos" else "video"}"
        }

        // Queries the video bookmark box for every entry whose playlistId equals the given id and
        // removes all of them in one call.
        private fun removeVideoBookmarks(playlistId: Long) {
            val videoBox = BoxStoreHolder.boxStore.boxFor(VideoBookmarkPlaylist::class.java)
            val query = videoBox.query().equal(VideoBookmarkPlaylistInfo.playlistId, playlistId).build()
            val toRemove = query.find()
            videoBox.remove(toRemove)
        }

        private fun showDeleteDialog(playlist: BookmarkPlaylist) {
            MaterialDialog(context).show {
                title(text = context.getString(R.string.delete) + " " + playlist.playlistName)
                message(text = AppStringLoader.lookup("delete_playlist"))
                positiveButton(android.R.string.yes)
                negativeButton(android.R.string.no)

                positiveButton(click = {
                    // delete, then update adapter
                    (
                        Observable.fromCallable {
                            bookmarkBox.remove(playlist)
                            // remove associated video bookmarks
                            removeVideoBookmarks(playlist.id)
                        }
                    ).applySchedulers().subscribe {
                        // The row leaves the list only after the database work has finished, and
                        // the whole list is then rebound.
                        removeItem(playlist)
                        notifyDataSetChanged()
                    }
                })
            }
        }

        private fun showOptionsMenu() {
            // The popup is anchored to the row's more button, so it opens next to the row that was
            // pressed.
            val popup = PopupMenu(context, moreButton)
            // menu item ids: 1 = rename, 2 = delete
            popup.menu.add(0, 1, 0, AppStringLoader.lookup("rename"))
            popup.menu.add(0, 2, 0, R.string.delete)

            popup.setOnMenuItemClickListener { item ->
                // The playlist is looked up when the item is chosen, not when the menu opened;
                // a row removed meanwhile is skipped.
                if (isPositionValid()) when (item.itemId) {
                    1 -> showRenameDialog(getItem(adapterPosition))
                    2 -> showDeleteDialog(getItem(adapterPosition))
                }
                // Returning true marks the menu click as handled for any item id, including ones
                // not matched above.
                true
            }

            popup.show()
        }

        // Material Dialogs calls the input callback when the positive button is pressed. The
        // playlist object is mutated and put back under its existing id, and a full rebind then
        // shows the new name in the row.
        private fun showRenameDialog(playlist: BookmarkPlaylist) {
            MaterialDialog(context).show {
                title(text = AppStringLoader.lookup("rename"))
                input(
                    hint = AppStringLoader.lookup("add_new_playlist_hint"),
                    prefill = playlist.playlistName,
                    inputType = InputType.TYPE_TEXT_FLAG_CAP_WORDS
                ) { _, text ->
                    playlist.playlistName = text.toString()
                    bookmarkBox.put(playlist)
                    notifyDataSetChanged()
                }
                negativeButton(android.R.string.cancel)
                positiveButton(R.string.ok)
            }
        }
    }
}
