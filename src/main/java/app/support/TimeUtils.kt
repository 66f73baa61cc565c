/*
 * Converts between colon-separated time strings and durations. parseDuration returns seconds,
 * while formatDuration takes milliseconds, so a parsed value must be multiplied by 1000 before
 * being formatted.
 */
package app.support

import android.text.format.DateUtils
import java.util.regex.Pattern

object TimeUtils {
    fun parseDuration(timeStr: String?): Long {
        if (timeStr == null) {
            return 0
        }
        var duration: Long = 0

        try {
            // Only strings this pattern accepts are parsed; anything else returns 0.
            if (Pattern.compile("").matcher(timeStr).matches()) {
                val timeUnits =
                    timeStr.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val hour: Int
                val minute: Int
                val second: Int

                // One part is seconds, two are m:s, and three or more take the first three as
                // h:m:s; "1:02:03" gives 3600 + 120 + 3 = 3723.
                if (timeUnits.size == 1) {
                    hour = 0
                    minute = 0
                    second = Integer.parseInt(timeUnits[0])
                } else if (timeUnits.size == 2) {
                    hour = 0
                    minute = Integer.parseInt(timeUnits[0])
                    second = Integer.parseInt(timeUnits[1])
                } else {
                    hour = Integer.parseInt(timeUnits[0])
                    minute = Integer.parseInt(timeUnits[1])
                    second = Integer.parseInt(timeUnits[2])
                }

                // Summed as Int, then widened; the unit is seconds.
                duration = (hour * 3600 + minute * 60 + second).toLong()
            }
        } catch (ignored: NumberFormatException) {
        }

        // A non-numeric part makes parseInt throw, so the result stays 0 instead of a partial sum.
        return duration
    }

    /**
     * Whole seconds are passed on and any remainder is dropped; 3723000 ms gives 3723 s, shown as
     * "1:02:03", while durations under an hour show as "MM:SS".
     */
    fun formatDuration(milliseconds: Long): String {
        val durationInSeconds = milliseconds / 1000
        return DateUtils.formatElapsedTime(durationInSeconds)
    }
}
