package com.briritix.equalizer.entity

import io.objectbox.annotation.Entity

@Entity
class SearchSuggestion(
        val text: String,
        val timeStamp: Long = 0) {
    /**
     * Builds an empty text with a timeStamp of 0 when no arguments are given.
     */
    constructor(): this("")

    /**
     * Stays 0 until ObjectBox assigns it on put.
     */
    var id: Long = 0

    var isHistory: Boolean = false

    // Suggestions are considered equal when their text matches
    override fun equals(other: Any?): Boolean {
        other as SearchSuggestion

        return this.text == other.text
    }

    // Hashes the text alone, as equals compares it alone.
    override fun hashCode(): Int {
        return text.hashCode()
    }


}
