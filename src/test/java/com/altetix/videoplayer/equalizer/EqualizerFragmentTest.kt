/*
 * Checks the equalizer panel in PlayerActivity, and EqualizerManager itself, against the
 * DeviceEqualizerShadow defaults: five bands, a level range of -1500..1500 mB and its preset list.
 * Each control change goes through the panel's listeners to the live manager in activity.equalizer
 * and into EqualizerSettings, which saved() reads back after each step. Seekbars are driven by
 * calling their private listener field with fromUser true, because SeekBar.setProgress reports
 * changes to its listener as not made by the user.
 */
package com.altetix.videoplayer.equalizer

import android.media.audiofx.*
import android.widget.*
import androidx.appcompat.widget.SwitchCompat
import app.folder.ui.LocalMedia
import app.folder.ui.LocalMedia.idleUntil
import com.altetix.videoplayer.R
import com.mikepenz.iconics.view.IconicsImageView
import org.junit.Assert.*
import org.junit.*
import org.junit.rules.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class EqualizerFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun saved() = EqualizerSettings().loadSettings()

    private fun drag(seekBar: SeekBar, progress: Int) =
        ReflectionHelpers.getField<SeekBar.OnSeekBarChangeListener>(seekBar, "mOnSeekBarChangeListener")
            .onProgressChanged(seekBar, progress, true)

    @Test
    fun equalizerPanelAppliesAndSavesEachChangeAndBackClosesIt() {
        val controller = LocalMedia.player(listOf(LocalMedia.video(tmp.root, "a", 5000)), 0)
        val activity = controller.get()
        activity.findViewById<IconicsImageView>(R.id.equalizerButton).performClick()
        idleUntil { true }
        val panel = activity.findFragment(EqualizerFragment::class.java).requireView()
        val manager = activity.equalizer!!

        val presets = panel.findViewById<Spinner>(R.id.presetSpinner)
        assertEquals(listOf("Custom") + DeviceEqualizerShadow.PRESETS, (0 until presets.count).map { presets.getItemAtPosition(it) })
        // Spinner position 0 is "Custom", so position 3 is device preset 2 on the equalizer, while
        // the saved presetIndex keeps the spinner's 3.
        presets.setSelection(3)
        idleUntil { true }
        assertEquals(2.toShort(), manager.equalizer.currentPreset)
        assertEquals(3, saved().presetIndex)

        val bands = panel.findViewById<LinearLayout>(R.id.bandContainer)
        assertEquals(5, bands.childCount)
        // Progress 1800 gives level 300 mB for band 1, which fits progress 0 standing for the
        // range's lower bound of -1500. A band change also moves the spinner back to "Custom" and
        // saves presetIndex 0.
        drag(bands.getChildAt(1) as SeekBar, 1800)
        idleUntil { true }
        assertEquals(300.toShort(), manager.equalizer.getBandLevel(1))
        assertEquals(0, presets.selectedItemPosition)
        assertEquals(0, saved().presetIndex)
        assertEquals(300, saved().bandLevels[1])

        drag(panel.findViewById(R.id.bassSeekBar), 600)
        assertEquals(600.toShort(), manager.bassBoost.roundedStrength)
        panel.findViewById<Spinner>(R.id.reverbSpinner).setSelection(PresetReverb.PRESET_LARGEHALL.toInt())
        idleUntil { true }
        assertEquals(PresetReverb.PRESET_LARGEHALL, manager.presetReverb.preset)
        // Switching off disables all three effects and saves enabled false, together with the bass
        // and reverb values set just before.
        panel.findViewById<SwitchCompat>(R.id.enableSwitch).isChecked = false
        assertFalse(manager.equalizer.enabled || manager.bassBoost.enabled || manager.presetReverb.enabled)
        with(saved()) {
            assertEquals(listOf(600.toShort(), PresetReverb.PRESET_LARGEHALL, false), listOf(bassStrength, reverbPreset, enabled))
        }

        // Leaving and coming back rebuilds the player: a new session, a new manager.
        controller.pause().stop().restart().start().resume()
        check(idleUntil { activity.equalizer !== manager })
        drag(panel.findViewById(R.id.bassSeekBar), 699)
        assertEquals(699.toShort(), activity.equalizer!!.bassBoost.roundedStrength)

        // Back closes the panel first without finishing the activity; reopening reads the current
        // bass strength 699 into the new seekbar.
        activity.onBackPressed()
        idleUntil { true }
        assertNull(activity.findFragment(EqualizerFragment::class.java))
        assertFalse(activity.isFinishing)
        activity.findViewById<IconicsImageView>(R.id.equalizerButton).performClick()
        idleUntil { true }
        val reopened = activity.findFragment(EqualizerFragment::class.java).requireView()
        assertEquals(699, reopened.findViewById<SeekBar>(R.id.bassSeekBar).progress)
        // Changing the reverb saves the settings again, and the bass of 699 has to survive in
        // them.
        reopened.findViewById<Spinner>(R.id.reverbSpinner).setSelection(PresetReverb.PRESET_NONE.toInt())
        idleUntil { true }
        assertEquals(699.toShort(), saved().bassStrength)
    }

    /** Saved settings come back the same and each new audio session gets them (preset i = the equalizer's i - 1). */
    @Test
    fun savedSettingsRoundTripAndApplyToANewSession() {
        // Sets levels only for bands 0 and 4; the other bands stay at 0.
        EqualizerSettings().apply {
            bandLevels[0] = -700; bandLevels[4] = 900
            bassStrength = 250; reverbPreset = PresetReverb.PRESET_PLATE
        }.save()
        // A new manager for session 7 loads the saved settings and applies them to its new
        // effects.
        var manager = EqualizerManager(7)
        with(manager.settings) {
            assertArrayEquals(intArrayOf(-700, 0, 0, 0, 900), bandLevels)
            assertEquals(listOf(true, 0, 250.toShort(), PresetReverb.PRESET_PLATE), listOf(enabled, presetIndex, bassStrength, reverbPreset))
        }
        assertEquals(listOf((-700).toShort(), 900.toShort()), listOf(manager.equalizer.getBandLevel(0), manager.equalizer.getBandLevel(4)))
        assertEquals(250.toShort(), manager.bassBoost.roundedStrength)
        assertEquals(PresetReverb.PRESET_PLATE, manager.presetReverb.preset)
        assertTrue(manager.equalizer.enabled)

        // presetIndex equal to PRESETS.size is the spinner's last position, so it maps to
        // equalizer preset size minus 1, the last one.
        manager.settings.apply { presetIndex = DeviceEqualizerShadow.PRESETS.size }.save()
        manager = EqualizerManager(8)
        assertEquals((DeviceEqualizerShadow.PRESETS.size - 1).toShort(), manager.equalizer.currentPreset)
    }
}
