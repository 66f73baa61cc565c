package com.altetix.videoplayer.equalizer

import android.media.audiofx.*
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowEqualizer
import java.nio.*
import java.util.*

/*
 * Robolectric's own audio-effect shadows with a phone's defaults (registered in
 * robolectric.properties: one sandbox). Robolectric answers unset parameters with 4 bytes (short
 * ones break) and has no presets or level range: here a 5-band equalizer, -1500..1500 mB, presets.
 */
private fun bytes(vararg ints: Int, shorts: ShortArray = ShortArray(0)): ByteBuffer {
    val buffer = ByteBuffer.allocate(ints.size * 4 + shorts.size * 2).order(ByteOrder.nativeOrder())
    ints.forEach { buffer.putInt(it) }
    shorts.forEach { buffer.putShort(it) }
    buffer.rewind()
    return buffer
}

private fun key(param: ByteBuffer): IntArray {
    val p = param.duplicate().order(ByteOrder.nativeOrder())
    return IntArray(p.remaining() / 4) { p.getInt(it * 4) }
}

@Implements(Equalizer::class)
class DeviceEqualizerShadow : ShadowEqualizer() {
    override fun getDefaultParameter(param: ByteBuffer): Optional<ByteBuffer> {
        val k = key(param)
        return Optional.ofNullable(when (k[0]) {
            Equalizer.PARAM_NUM_BANDS -> bytes(shorts = shortArrayOf(5))
            Equalizer.PARAM_LEVEL_RANGE -> bytes(shorts = shortArrayOf(-1500, 1500))
            Equalizer.PARAM_BAND_LEVEL -> bytes(shorts = shortArrayOf(0))
            Equalizer.PARAM_CENTER_FREQ -> bytes(intArrayOf(60000, 230000, 910000, 3600000, 14000000)[k[1]])
            Equalizer.PARAM_CURRENT_PRESET -> bytes(shorts = shortArrayOf(0))
            Equalizer.PARAM_GET_NUM_OF_PRESETS -> bytes(shorts = shortArrayOf(PRESETS.size.toShort()))
            Equalizer.PARAM_GET_PRESET_NAME -> ByteBuffer.wrap(PRESETS[k[1]].toByteArray(Charsets.ISO_8859_1) + 0)
            else -> null
        })
    }

    companion object {
        val PRESETS = listOf("Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock")
    }
}

@Implements(BassBoost::class)
class DeviceBassBoostShadow : ShadowAudioEffect() {
    override fun getDefaultParameter(param: ByteBuffer): Optional<ByteBuffer> = Optional.ofNullable(
        when (key(param)[0]) {
            BassBoost.PARAM_STRENGTH_SUPPORTED -> bytes(1)
            BassBoost.PARAM_STRENGTH -> bytes(shorts = shortArrayOf(0))
            else -> null
        })
}

@Implements(PresetReverb::class)
class DevicePresetReverbShadow : ShadowAudioEffect() {
    override fun getDefaultParameter(param: ByteBuffer): Optional<ByteBuffer> = Optional.ofNullable(
        if (key(param)[0] == PresetReverb.PARAM_PRESET) bytes(shorts = shortArrayOf(PresetReverb.PRESET_NONE)) else null)
}

/**
 * The device's audio output: the playback head moves with the clock at the track's sample rate,
 * up to what was written, as a phone plays it (Robolectric's own counts every written frame as
 * played at once, so a short clip ended while a test was still starting it).
 */
@Implements(android.media.AudioTrack::class)
class DeviceAudioTrackShadow : org.robolectric.shadows.ShadowAudioTrack() {
    @org.robolectric.annotation.RealObject
    private lateinit var track: android.media.AudioTrack
    private var playedMs = 0L
    private var playingSince = -1L

    @org.robolectric.annotation.Implementation
    public override fun getPlaybackHeadPosition(): Int {
        val now = android.os.SystemClock.uptimeMillis()
        val playing = track.playState == android.media.AudioTrack.PLAYSTATE_PLAYING
        if (playing && playingSince < 0) playingSince = now
        if (!playing && playingSince >= 0) {
            playedMs += now - playingSince
            playingSince = -1
        }
        val ms = playedMs + if (playingSince >= 0) now - playingSince else 0
        return minOf(super.getPlaybackHeadPosition().toLong(), ms * track.sampleRate / 1000).toInt()
    }
}
