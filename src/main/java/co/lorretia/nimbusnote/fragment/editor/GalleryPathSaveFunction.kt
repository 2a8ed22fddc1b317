/*
 * Passes a path to SaveAttachPlugin.exec with the view's currentNoteId, false, and "image", and
 * returns that Observable. The note id is read on each call.
 */
package co.lorretia.nimbusnote.fragment.editor

import co.lorretia.nimbusnote.crypt.rx.plugin.SaveAttachPlugin

import io.reactivex.Observable
import io.reactivex.functions.Function

class GalleryPathSaveFunction(private val view: EditNoteView): Function<String, Observable<String>> {
    override fun apply(it: String): Observable<String> {
        return SaveAttachPlugin.exec(it, view.currentNoteId, false, "image")
    }
}
