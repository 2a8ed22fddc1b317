/*
 * Holds searched words and, per attachment ID, the image text matches found for them, in a form
 * Gson can read and write. addMatch builds the attachment map on demand and appends each match to
 * it. getFilterOnlySearched returns a copy that keeps only matches whose description contains a
 * searched word.
 */
package com.norrero.colabotareeditor.beans

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HighlightMatches @JvmOverloads constructor(
    @SerializedName("matches") var words: Array<String>? = null,
    var images: HashMap<String, ImageMatch>? = null,
) : Serializable {

    fun addMatch(
        attachmentID: String,
        match: ImageMatch.Match
    ) {
        // Covers both null and empty, so the first match always starts from a fresh map.
        if (images.isNullOrEmpty()) {
            images = HashMap()
        }
        images?.let {
            if (!it.containsKey(attachmentID)) {
                it[attachmentID] = ImageMatch()
            }
            // The key was inserted just above if it was missing, so the non-null assertion holds.
            it[attachmentID]!!.details.add(match)
        }
    }

    fun getFilterOnlySearched(): HighlightMatches {
        val map = HashMap<String, ImageMatch>()
        images?.forEach { (key, match) ->
            match.details = ArrayList(match.details.filter { filter(it) })
            map[key] = match
        }
        return this.copy(images = map)
    }

    // Keeps matches whose description contains one of the searched words, skipping full-text entries
    private fun filter(match: ImageMatch.Match): Boolean {
        // With words null nothing is kept, and the check ignores case, so "cat" keeps "Black CAT".
        return words?.any { match.description.contains(it, true) && match.description != "<fulltext>" }
            ?: false
    }

    data class ImageMatch(
        @SerializedName("textDetailed") var details: ArrayList<Match> = ArrayList()
    ) : Serializable {

        override fun hashCode(): Int {
            return details.toString().hashCode()
        }

        data class Match(
            val description: String,
            val poly: List<Poly>,
        ) : Serializable {

            data class Poly(val x: Long, val y: Long) : Serializable

        }
    }
}
