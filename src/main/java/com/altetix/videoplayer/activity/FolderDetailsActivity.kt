/*
 * Shows one video folder from the launching intent as a two-column grid. The toolbar takes the
 * folder name, a VideoAdapter holds the folder's videos, and tapping a video starts the player
 * with the adapter's current list. Setup runs once from onCreate through initViews, which also
 * places a banner ad when one is available.
 */
package com.altetix.videoplayer.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.altetix.videoplayer.R
import com.altetix.videoplayer.helper.EmptyRecyclerView
import app.support.AdLoader
import app.playlist.VideoFolder
import app.playlist.VideoPlaylist
import app.utils.PlayerLauncher
import app.utils.getColorCompat
import app.videolist.ui.VideoAdapter

class FolderDetailsActivity : AppCompatActivity() {

    lateinit var adapter: VideoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.navigationBarColor = getColorCompat(R.color.grey_800)
        setContentView(R.layout.activity_folder_detail)

        initViews()
    }

    private fun initViews() {
        // The intent must carry a VideoFolder under KEY_FOLDER; without it, the cast to a non-null
        // type throws.
        val folder = intent.getSerializableExtra("KEY_FOLDER") as VideoFolder

        findViewById<Toolbar>(R.id.toolbar).run {
            title = folder.folderName
            setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
            setNavigationOnClickListener { onBackPressed() }
        }

        // Both callbacks read adapter only when invoked, which is after this assignment. onClick
        // passes the adapter's current items, so a video removed by onDeletedVideo is no longer in
        // the playlist, and position matches the visible grid.
        adapter = VideoAdapter(
                onClick = { position ->
                    PlayerLauncher.startPlayer(this, VideoPlaylist(adapter.items, position))
                },
                onDeletedVideo = {
                    adapter.removeItem(it)
                }
        )
        adapter.setItems(folder.videos)
        findViewById<EmptyRecyclerView>(R.id.recyclerView).run {
            setEmptyView(this@FolderDetailsActivity.findViewById<TextView>(R.id.emptyView))
            layoutManager = GridLayoutManager(this@FolderDetailsActivity, 2)
            adapter = this@FolderDetailsActivity.adapter
        }

        // Ad
        AdLoader.createStartAppAd(this)?.let {
            it.showBanner(findViewById<FrameLayout>(R.id.bannerView))
        }
    }
}
