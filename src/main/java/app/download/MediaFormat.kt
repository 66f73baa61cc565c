/*
 * Lists the two output formats and the file extension each download gets.
 */
package app.download

enum class MediaFormat(val extension: String, mimeType: String) {
    MPEG_4("mp4", "video/mp4"), M4A("m4a", "audio/mp4");
}
