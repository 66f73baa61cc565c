/*
 * Attaches an equalizer, bass boost and preset reverb to one audio session and applies the stored
 * EqualizerSettings to them once, at construction. The single enabled flag switches all three
 * effects together, and later changes to settings are not pushed to the effects. Callers must call
 * release when the session ends to free the native effects.
 */
package com.altetix.videoplayer.equalizer

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb

class EqualizerManager(audioSessionId: Int) {
    val settings: EqualizerSettings = EqualizerSettings().loadSettings()
    val equalizer: Equalizer = Equalizer(0, audioSessionId)
    val bassBoost: BassBoost = BassBoost(0, audioSessionId)
    val presetReverb: PresetReverb = PresetReverb(0, audioSessionId)

    init {
        equalizer.enabled = settings.enabled

        bassBoost.enabled = settings.enabled
        // Copies the current properties through their string form, then overrides only the
        // strength before writing them back.
        bassBoost.properties = BassBoost.Settings(bassBoost.properties.toString()).apply {
            strength = settings.bassStrength
        }

        presetReverb.preset = settings.reverbPreset
        presetReverb.enabled = settings.enabled
        // presetIndex 0 means custom levels from bandLevels, which holds five entries, so
        // numberOfBands must not exceed five. presetIndex i > 0 is the equalizer's preset i - 1.
        if (settings.presetIndex == 0) {
            for (i in 0 until equalizer.numberOfBands) {
                equalizer.setBandLevel(i.toShort(), settings.bandLevels[i].toShort())
            }
        } else {
            equalizer.usePreset((settings.presetIndex - 1).toShort())
        }
    }

    fun release() {
        equalizer.release()
        bassBoost.release()
        presetReverb.release()
    }
}
