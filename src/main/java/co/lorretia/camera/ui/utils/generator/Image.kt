/*
 * Immutable data class wrapping one string, attacheloc, with value-based equality and copy.
 */
package co.lorretia.camera.ui.utils.generator

data class Image(val attacheloc: String)
