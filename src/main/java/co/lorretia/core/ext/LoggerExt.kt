/*
 * Debug logging from any object, tagged by default with its class name.
 */
package co.lorretia.core.ext

import co.lorretia.core.utils.Logger

fun Any.log(msg: String, tag: String = javaClass.name) {
    Logger.d(tag, msg)
}
