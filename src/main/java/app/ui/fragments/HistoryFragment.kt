/*
 * Shows the watch history in a fragment that acts as the view for VideoPresenter. setupViews wires
 * the toolbar's clear action, builds the adapter and recycler, then creates the presenter and asks
 * it to load videos. Results come back through showVideos and onVideosCleared, which only touch
 * the adapter. setupViews registers with the default EventBus and onDestroyView unregisters, so
 * each HistoryReloadEvent received while the view exists triggers a fresh load. Tapping an entry
 * hands the whole current list and the tapped item to the parent MainTabsFragment for playback.
 */
package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import app.cache.AppStringLoader
import app.download.event.HistoryReloadEvent
import app.download.ui.HistoryAdapter
import app.mvp.presenter.VideoPresenter
import app.mvp.presenter.VideoView
import com.altetix.videoplayer.R.id as ViewIds
import com.afollestad.materialdialogs.MaterialDialog
import com.altetix.videoplayer.R
import com.altetix.videoplayer.helper.EmptyRecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.colorRes
import com.mikepenz.iconics.sizeDp
import com.briritix.equalizer.entity.VideoItem
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HistoryFragment : SupportFragment(), VideoView {
    override fun onVideosCleared() {
        adapter.clearItems()
    }

    override fun showVideos(videoItems: List<VideoItem>) {
        adapter.setItems(videoItems)
    }

    /**
     * Both are lateinit and assigned in setupViews, so showVideos, onVideosCleared and
     * onDestroyView throw if they run before onViewCreated has finished.
     */
    private lateinit var presenter: VideoPresenter
    private lateinit var adapter: HistoryAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        // Pairs with the register call in setupViews; EventBus throws if the same subscriber
        // registers twice, so skipping this would break a re-created view.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        EventBus.getDefault().register(this)
        requireView().findViewById<TextView>(ViewIds.noResultText).text = AppStringLoader.lookup("history_empty")

        requireView().findViewById<Toolbar>(ViewIds.toolbar).title = AppStringLoader.lookup("history")
        // Adds a single item with id 1 and an empty title; the icon set below is what the user
        // sees, and the same id is checked in the click listener.
        requireView().findViewById<Toolbar>(ViewIds.toolbar).menu.add(0, 1, 0, "")
        val menuItem = requireView().findViewById<Toolbar>(ViewIds.toolbar).menu.findItem(1)
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val drawableItem = IconicsDrawable(_mActivity, GoogleMaterial.Icon.gmd_delete_sweep).apply {
            colorRes(R.color.white)
            sizeDp(24)
            respectFontBounds(true)
        }
        menuItem.setIcon(drawableItem)
        // The listener returns true for every item, so any click counts as handled, but only id 1
        // opens the confirmation dialog.
        requireView().findViewById<Toolbar>(ViewIds.toolbar).also { it.setOnMenuItemClickListener { item ->
            if (item.itemId == 1) {
                val builder = MaterialDialog(_mActivity)
                builder.title(null, AppStringLoader.lookup("clear_all_history"))
                builder.message(null,
                    AppStringLoader.lookup("delete_playlist"),
                    null)
                builder.positiveButton(android.R.string.yes, null, null)
                builder.negativeButton(android.R.string.no, null, null)
                // Only the positive button carries a callback, so choosing no or dismissing the
                // dialog leaves the history untouched.
                builder.positiveButton(null, null) {
                    presenter.clearVideos()
                }
                builder.show()
            }
            true
        } }


        // The lambda reads adapter.items when the click happens, so it plays whatever the list
        // holds then; the cast throws if the parent is not a MainTabsFragment.
        adapter = HistoryAdapter{
            (parentFragment as MainTabsFragment).playVideos(adapter.items, it)
        }
        requireView().findViewById<EmptyRecyclerView>(ViewIds.recyclerView).also {
            it.setLayoutManager(LinearLayoutManager(_mActivity))
            it.setAdapter(adapter)
            it.setEmptyView(requireView().findViewById<TextView>(ViewIds.noResultText))
        }

        // Created after the adapter exists, so results delivered to showVideos always find an
        // adapter to fill.
        presenter = VideoPresenter(this)
        presenter.loadVideos()
    }

    companion object Factory {
        /**
         * The argument Bundle is empty and nothing in this class reads it.
         */
        fun create(): HistoryFragment {
            val args = Bundle()
            val fragment = HistoryFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Uses EventBus's default thread mode, so loadVideos runs on whichever thread posted the
     * event.
     */
    @Subscribe
    fun onEventReloadHistory(event: HistoryReloadEvent) {
        presenter.loadVideos()
    }
}
