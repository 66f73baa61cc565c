package app.folder.ui

import android.Manifest
import android.app.*
import app.playlist.VideoPlaylist
import app.utils.PlayerLauncher
import com.altetix.videoplayer.activity.*
import com.briritix.equalizer.entity.VideoItem
import org.robolectric.android.controller.ActivityController
import android.os.Looper.getMainLooper
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.*
import com.altetix.videoplayer.R
import mediastub.MediaStoreProvider
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.*
import java.time.Duration

/** Device videos for the local-video tests: silent PCM WAVs listed by the MediaStore stand-in. */
object LocalMedia {
    val context: Application get() = RuntimeEnvironment.getApplication()

    /** Writes [millis] of 16-bit mono 8 kHz silence. */
    fun wav(file: File, millis: Int): File {
        file.parentFile!!.mkdirs()
        val data = 8000 * 2 * millis / 1000
        DataOutputStream(file.outputStream().buffered()).use { out ->
            fun le(v: Int, bytes: Int) = repeat(bytes) { out.write(v shr (8 * it) and 0xff) }
            out.writeBytes("RIFF"); le(36 + data, 4); out.writeBytes("WAVEfmt ")
            le(16, 4); le(1, 2); le(1, 2); le(8000, 4); le(16000, 4); le(2, 2); le(16, 2)
            out.writeBytes("data"); le(data, 4); out.write(ByteArray(data))
        }
        return file
    }

    /** Seeds files (relative path to length in ms) under [root], the first the newest, and registers the provider. */
    fun seed(root: File, vararg files: Pair<String, Int>): MediaStoreProvider {
        files.forEachIndexed { i, (path, ms) ->
            wav(File(root, path), ms).setLastModified(1_700_000_000_000L - i * 60_000L)
        }
        MediaStoreProvider.setRoot(root)
        return Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media").get()
    }

    fun video(dir: File, name: String, millis: Int) =
        VideoItem().apply { videoId = name; title = name; localPath = wav(File(dir, "$name.wav"), millis).path }

    /** Opens the player the way the grids do (PlayerLauncher) on [items] at [position]. */
    fun player(items: List<VideoItem>, position: Int): ActivityController<PlayerActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlayerLauncher.startPlayer(host, VideoPlaylist(items, position))
        return Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup()
    }

    /** Starts the app (unlicensed: the Videos/Folder tabs) and returns the grid of the [tab] page. */
    fun startTab(tab: Class<*>): Pair<MainActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var page: View? = null
        check(idleUntil {
            page = activity.findFragment(LocalContainerFragment::class.java)?.childFragmentManager?.fragments
                ?.firstOrNull { tab.isInstance(it) }?.view
            page != null
        })
        return activity to page!!.findViewById(R.id.recyclerView)
    }

    fun grantStorage() = shadowOf(context).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Runs the main looper (and real time, for the io threads) until [done] or [ms]. */
    fun idleUntil(ms: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    fun row(list: RecyclerView, position: Int): View {
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens a row's "more" menu and returns the popup's list. */
    fun openMenu(list: RecyclerView, position: Int): ListView {
        row(list, position).findViewById<FrameLayout>(R.id.moreButton).performClick()
        shadowOf(getMainLooper()).idle()
        val views: List<View> = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews")
        return views.last().find(ListView::class.java)!!
    }

    fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }
}
