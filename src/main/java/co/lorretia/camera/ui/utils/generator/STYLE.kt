/*
 * Enumeration of exactly two styles, DEFAULT and LINK, with no extra data.
 */
package co.lorretia.camera.ui.utils.generator

enum class STYLE {
    DEFAULT, LINK
}
