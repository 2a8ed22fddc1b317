package co.lorretia.nimbusnote.extensions

// Logging is currently disabled; the call is a no-op.
fun Any.log(msg: String, tag: String = this::class.java.simpleName) {
}
