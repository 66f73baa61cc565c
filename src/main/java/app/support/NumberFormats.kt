/*
 * Shared formatter that groups digits by thousands with the default locale's separator, e.g.
 * 1234567 becomes "1,234,567".
 */
package app.support

import java.text.DecimalFormat

object NumberFormats {
    val countFormat = DecimalFormat("#,###,###")
}
