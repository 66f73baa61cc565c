/*
 * Typed properties over shared preference keys. Nothing is cached here: every get and set goes
 * straight to SharedPreferencesHelper, so any number of AppPreferences instances read the same
 * stored values. Lists are stored as Gson JSON text and the repeat mode as an enum ordinal.
 */
package app.support

import app.utils.SharedPreferencesHelper
import com.altetix.videoplayer.service.RepeatMode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briritix.equalizer.entity.VideoItem

class AppPreferences {
    var adsCount: Int
        get() = SharedPreferencesHelper.getInstance().getInt(KEY_ADS_COUNT)
        set(value) = SharedPreferencesHelper.getInstance().putInt(KEY_ADS_COUNT, value)

    /**
     * A missing value reads as "" rather than null.
     */
    var mp3Folder: String
        get() = SharedPreferencesHelper.getInstance().getString(KEY_MP3_FOLDER) ?: ""
        set(value) = SharedPreferencesHelper.getInstance().putString(KEY_MP3_FOLDER, value)

    var dlCount: Int
        get() = SharedPreferencesHelper.getInstance().getInt(KEY_DL_COUNT)
        set(value) = SharedPreferencesHelper.getInstance().putInt(KEY_DL_COUNT, value)

    var videoFolder: String
        get() = SharedPreferencesHelper.getInstance().getString(KEY_VIDEO_FOLDER) ?: ""
        set(value) = SharedPreferencesHelper.getInstance().putString(KEY_VIDEO_FOLDER, value)

    var isHdVideo: Boolean
        get() = SharedPreferencesHelper.getInstance().getBoolean(KEY_HD_VIDEO)
        set(value) = SharedPreferencesHelper.getInstance().putBoolean(KEY_HD_VIDEO, value)

    var lastVideoList: List<VideoItem>
        get() {
            val jsonStr = SharedPreferencesHelper.getInstance().getString(KEY_LAST_VIDEO_LIST)
            // The anonymous TypeToken keeps the element type, so Gson builds VideoItem objects
            // instead of generic maps.
            val type = object: TypeToken<List<VideoItem>>(){}.type
            // Nothing saved yet reads as an empty list.
            return Gson().fromJson(jsonStr, type) ?: ArrayList()
        }
        set(value) {
            // The whole list is serialized and rewritten on each assignment.
            val json = Gson().toJson(value)
            SharedPreferencesHelper.getInstance().putString(KEY_LAST_VIDEO_LIST, json)
        }

    var isPlayBg: Boolean
        get() = SharedPreferencesHelper.getInstance().getBooleanWithDefault(KEY_PLAY_BG, false)
        set(value) = SharedPreferencesHelper.getInstance().putBoolean(KEY_PLAY_BG, value)

    var playMode: RepeatMode
        get() {
            val index = SharedPreferencesHelper.getInstance().getInt(KEY_MEDIA_PLAY_MODE)

            // The saved number is an ordinal, so saved values keep their meaning only while
            // RepeatMode keeps its declaration order.
            return RepeatMode.values()[index]
        }
        set(value) {
            SharedPreferencesHelper.getInstance().putInt(KEY_MEDIA_PLAY_MODE, value.ordinal) //save
        }

    /**
     * These strings are the stored keys; renaming one leaves values saved under the old key
     * unread.
     */
    companion object {
        private const val KEY_ADS_COUNT = "ADS_COUNT"
        private const val KEY_MP3_FOLDER = "MP3_FOLDER"
        private const val KEY_DL_COUNT = "DL_COUNT"
        private const val KEY_VIDEO_FOLDER = "VIDEO_FOLDER"
        private const val KEY_HD_VIDEO = "HD_VIDEO"
        private const val KEY_LAST_VIDEO_LIST = "LAST_VIDEO_LIST"
        private const val KEY_PLAY_BG = "PLAY_BG"
        private const val KEY_MEDIA_PLAY_MODE = "KEY_MEDIA_PLAY_MODE"
    }
}
