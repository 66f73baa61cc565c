package com.altetix.videoplayer.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.folder.ui.LocalMedia
import app.folder.ui.LocalMedia.idleUntil
import com.altetix.videoplayer.R
import com.mikepenz.iconics.view.IconicsImageView
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TmpH2ShotTest {
    @Test
    fun shot() {
        Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        val tmp = TemporaryFolder().apply { create() }
        val activity = LocalMedia.player(listOf(LocalMedia.video(tmp.root, "Ocean waves", 5000)), 0).get()
        idleUntil(500) { false }
        fun shot(name: String) {
            val root = activity.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 720, 1280)
            val b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(b))
            File("target/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shot("h2-player")
        activity.findViewById<IconicsImageView>(R.id.equalizerButton).performClick()
        idleUntil(500) { false }
        shot("h2-eq")
    }
}
