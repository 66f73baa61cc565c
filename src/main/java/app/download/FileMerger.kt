package app.download

import app.stream.FileStream
import app.stream.StreamMerger
import app.media.download.core.task.file.DownloadFiles
import java.io.File

class FileMerger {

    /**
     * Merges 2 files (audio & video) to output video file.
     * Deletes the input files when operation is complete.
     *
     * @param targetFilePath      Output (muxed) video file.
     * @param inFilePathVideo     Source video file.
     * @param inFilePathAudio     Source audio file.
     */
    fun merge(
        targetFilePath: String,
        inFilePathVideo: String, inFilePathAudio: String
    ): Boolean {
        val videoFile = File(inFilePathVideo)
        val audioFile = File(inFilePathAudio)

        // If either input is missing, this returns false and leaves the inputs and the target
        // untouched.
        if (videoFile.exists() && audioFile.exists()) {
            try {
                val outStream = FileStream(targetFilePath)
                val videoStream = FileStream(inFilePathVideo)
                val audioStream = FileStream(inFilePathAudio)
                StreamMerger().merge(outStream, videoStream, audioStream)
                // Inputs are deleted only after a successful merge. On failure they stay, and the
                // partial target is removed instead.
                DownloadFiles.deleteFile(videoFile)
                DownloadFiles.deleteFile(audioFile)
                return true
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                DownloadFiles.deleteFile(targetFilePath)
                return false
            }
        }
        return false
    }


}
