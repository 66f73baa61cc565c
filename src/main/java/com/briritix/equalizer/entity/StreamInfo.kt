/*
 * Holds stream data that Gson reads from JSON, filling the privately settable fields by their
 * serialized names; any key missing from the JSON leaves its field null.
 */
package com.briritix.equalizer.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StreamInfo: Serializable {
    @SerializedName("video")
    var video: String? = null
        private set

    @SerializedName("audio")
    var audio: String? = null
        private set

    @SerializedName("videoOnly")
    var videoOnly: String? = null
        private set

    @SerializedName("isCipher")
    var isCipher: Boolean? = null
        private set

    @SerializedName("embedUrl")
    var embedUrl: String? = null
        private set
}
