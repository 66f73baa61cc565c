/*
 * Carries the full generic type List<CountryEntry> so Gson can parse the list.
 */
package app.country.model

import com.google.gson.reflect.TypeToken

class CountryListToken : TypeToken<List<CountryEntry>>()
