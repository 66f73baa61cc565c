/*
 * Persists EqualizerSettings as one JSON string in shared preferences.
 */
package com.altetix.videoplayer.equalizer

import com.google.gson.Gson
import app.utils.SharedPreferencesHelper

private const val PREF_EQUALIZER_SETTINGS = "Equalizer_Settings"

fun EqualizerSettings.loadSettings(): EqualizerSettings {
    val json = SharedPreferencesHelper.getInstance()
            .getString(PREF_EQUALIZER_SETTINGS)
            ?: return this
    // When a string is stored, a new instance parsed from it is returned and the receiver is
    // ignored.
    return Gson().fromJson(json, EqualizerSettings::class.java)
}

fun EqualizerSettings.save() {
    val jsonString = Gson().toJson(this)
    SharedPreferencesHelper.getInstance().putString(PREF_EQUALIZER_SETTINGS, jsonString)
}
