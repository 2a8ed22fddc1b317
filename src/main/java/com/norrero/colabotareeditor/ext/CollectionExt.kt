/*
 * Compares two collections element by element in iteration order, after a same-instance shortcut
 * and a size check.
 */
package com.norrero.colabotareeditor.ext

infix fun <T : Any> Collection<T>.deepEqualTo(other: Collection<T>): Boolean =
    (this === other) || if (this.size !== other.size) {
        false
    } else {
        !this.asSequence().zip(other.asSequence())
            .map { (a, b) -> a == b }
            .contains(false)
    }
