package co.lorretia.nimbusnote.extensions

/**
 * Arguments are still evaluated at call sites, including the default tag.
 */
inline fun Any.log(msg: String, tag: String = javaClass.simpleName) {
    // Intentionally does nothing; messages are not logged.
}
