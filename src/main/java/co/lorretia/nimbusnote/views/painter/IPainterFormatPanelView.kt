/*
 * Declares a one-method interface whose implementers are given a DrawView anchor.
 */
package co.lorretia.nimbusnote.views.painter

interface IPainterFormatPanelView {

    fun setAnchor(anchor: DrawView)

}
