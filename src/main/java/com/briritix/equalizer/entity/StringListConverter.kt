/*
 * Lets ObjectBox store a list of strings in one string property by writing it as a JSON array with
 * Gson and parsing it back on read.
 */
package com.briritix.equalizer.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.objectbox.converter.PropertyConverter

class StringListConverter: PropertyConverter<List<String>?, String?> {
    override fun convertToEntityProperty(databaseValue: String?): List<String> {
        // A null column reads back as an empty mutable list instead of null.
        if (databaseValue == null) {
            return ArrayList()
        } else {
            val gson = Gson()
            // Captures the generic list type for Gson
            val typeToken = object : TypeToken<List<String>>() {}.type
            return gson.fromJson(databaseValue, typeToken)
        }
    }

    override fun convertToDatabaseValue(entityProperty: List<String>?): String? {
        val gson = Gson()
        return gson.toJson(entityProperty)
    }
}
