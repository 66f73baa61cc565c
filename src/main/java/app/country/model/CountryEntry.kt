/*
 * One row of the country table, filled by Gson from the matching JSON keys.
 */
package app.country.model

import com.google.gson.annotations.SerializedName

class CountryEntry {
    @SerializedName("country")
    val country: String? = null

    @SerializedName("languages")
    val languages: List<String>? = null
}
