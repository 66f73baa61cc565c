package com.altetix.videoplayer

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altetix.videoplayer.activity.MainActivity
import mediastub.MediaStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/**
 * The app's start, as Android does it: MainApplication, then MainActivity from the launcher
 * intent, with the storage permission granted and the MediaStore stand-in listing the media files
 * of stubs/media. Writes a picture of the screen to target/screen.png and the view tree to
 * target/screen.txt. Not a test of the build (surefire leaves AppLauncher* out); run it with
 * `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {

    @Test
    fun start() {
        // Load the native graphics and let it set up its JNI class cache (java.nio buffers) here,
        // on this thread, first: left to happen later during the start or the drawing it now and
        // then aborted the JVM ("JniConstants: Class not found: java/nio/FloatBuffer").
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).also { Canvas(it) }.copyPixelsToBuffer(ByteBuffer.allocate(4))
        val storage = Environment.getExternalStorageDirectory()
        File("stubs/media").walkTopDown().filter { it.isFile && it.extension == "wav" }.forEach {
            it.copyTo(File(storage, it.relativeTo(File("stubs/media")).path), overwrite = true)
        }
        MediaStoreProvider.setRoot(storage)
        Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.altetix.videoplayer", MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        // The licence check and the video queries run on io threads: let them finish and the
        // lists fill (up to 10 s).
        val root = activity.window.decorView
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && !listsFilled(root)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val metrics = activity.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        File("target").mkdirs()
        File("target/screen.txt").writeText(StringBuilder().also { dump(root, "", it) }.toString())
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote target/screen.png and target/screen.txt")
    }

    /** The shown lists (the tabs' pages) all have rows. */
    private fun listsFilled(view: View): Boolean {
        val lists = ArrayList<RecyclerView>()
        fun collect(v: View) {
            if (v is RecyclerView && v.isShown) lists.add(v)
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(view)
        return lists.isNotEmpty() && lists.all { (it.adapter?.itemCount ?: 0) > 0 }
    }

    private fun dump(view: View, indent: String, out: StringBuilder) {
        if (view.visibility == View.GONE) return
        out.append(indent).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID) {
            out.append(" #").append(runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString()))
        }
        out.append(" [").append(view.left).append(',').append(view.top).append(' ')
            .append(view.width).append('x').append(view.height).append(']')
        if (view.visibility == View.INVISIBLE) out.append(" invisible")
        if (view is TextView && !view.text.isNullOrEmpty()) out.append(" \"").append(view.text).append('"')
        out.append('\n')
        if (view is ViewGroup) (0 until view.childCount).forEach { dump(view.getChildAt(it), "$indent  ", out) }
    }
}
