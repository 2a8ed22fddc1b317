/*
 * Replaces every occurrence in place, resuming the search after each inserted text so that text is
 * never rescanned.
 */
package co.lorretia.nimbusnote.extensions

inline fun StringBuilder.replaceAll(from: String, to: String) {
    var index = indexOf(from)
    while (index != -1) {
        replace(index, index + from.length, to)
        index += to.length
        index = indexOf(from, index)
    }
}
