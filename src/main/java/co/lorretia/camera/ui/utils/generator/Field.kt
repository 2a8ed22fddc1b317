/*
 * Serializable, immutable entry holding a label, value, `STYLE`, optional `ico`, id and key.
 */
package co.lorretia.camera.ui.utils.generator

import java.io.Serializable

data class Field(
    val label: String,
    val value: String,
    val style: STYLE,
    val ico: String?,
    val id: String,
    val key: String) : Serializable {
}
