/*
 * Plain holder for equalizer, bass boost and reverb choices, stored as JSON by
 * EqualizerSettingsStore.
 */
package com.altetix.videoplayer.equalizer

import android.media.audiofx.PresetReverb

class EqualizerSettings {

    var enabled: Boolean = true

    val bandLevels: IntArray = IntArray(5)

    var presetIndex: Int = 0

    var reverbPreset: Short = PresetReverb.PRESET_NONE

    var bassStrength: Short = 0
}
