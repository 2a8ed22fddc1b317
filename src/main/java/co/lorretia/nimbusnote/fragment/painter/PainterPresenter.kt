package co.lorretia.nimbusnote.fragment.painter

import co.lorretia.note.fragment.BasePanelPresenter

/**
 * The painter's answers to its save dialog: save writes the drawing to a file, cancelSave drops it.
 */
abstract class PainterPresenter : BasePanelPresenter<PainterView>() {
    abstract fun save()

    abstract fun cancelSave()
}
