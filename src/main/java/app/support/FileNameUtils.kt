package app.support

object FileNameUtils {
    // Characters no file name can hold on Android's file systems (FAT on SD cards included)
    private val invalidChars = Regex("[\\\\/:*?\"<>|\\u0000-\\u001f]")

    /** Drops the characters a file name can't hold. */
    fun sanitize(fileName: String): String = fileName.replace(invalidChars, "")
}
