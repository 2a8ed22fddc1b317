/*
 * Replaces each match in place, searching past the inserted text so replacements are never
 * rescanned.
 */
package co.lorretia.nimbusnote.extensions

fun StringBuilder.replaceAll(from: String, to: String) {
    var index = indexOf(from)
    while (index != -1) {
        replace(index, index + from.length, to)
        index += to.length
        index = indexOf(from, index)
    }
}
