/*
 * String helpers that treat only the EMPTY constant as empty, plus a replace that can stop after a
 * set number of matches.
 */
package co.lorretia.nimbusnote.utils

val EMPTY = ""

fun String.isEmpty() : Boolean { return this == EMPTY }

fun String.isEmptyWithTrim() : Boolean { return this.isEmpty() || this.trim().isEmpty() }

fun String.isNotEmpty(): Boolean { return !isEmpty() }

fun String.isNotEmptyWithTrim() : Boolean { return !isEmptyWithTrim() }

fun String.isEmptyReturnNull(): String? { return if(this.isEmpty()) null else this }

/**
 * -1 means no limit, so every occurrence is replaced.
 */
fun String.replace(repl: String, with: String):String = replace(repl, with, -1)

/**
 * The count i limits the replacements. Zero, a null replacement, or an empty source or pattern
 * returns the string unchanged.
 */
fun String.replace(repl: String, with: String?, i: Int): String {
    if (isEmpty() || repl.isEmpty() || with == null || i == 0) {
        return this
    }

    var start = 0
    var end = indexOf(repl, start)

    if (end == -1) {
        return this
    } else {
        val replLength = repl.length
        var increase = with.length - replLength
        increase = if (increase < 0) 0 else increase
        // The buffer estimate assumes at most 64 growing replacements, or 16 when unlimited. For
        // "a-b-c" with "-" replaced by "--", it is 5 + 1*16 = 21.
        val max = if (i < 0) 16 else if (i > 64) 64 else i
        val buf = StringBuffer(this.length + increase * max)
        var remaining = i

        while (end != -1) {
            buf.append(this.substring(start, end)).append(with)
            start = end + replLength
            // A negative count never reaches zero here. For "a-b-c" with i = 1, the loop stops
            // after the first match and returns "a--b-c".
            if (--remaining == 0) {
                break
            }

            end = indexOf(repl, start)
        }

        buf.append(this.substring(start))
        return buf.toString()
    }
}
