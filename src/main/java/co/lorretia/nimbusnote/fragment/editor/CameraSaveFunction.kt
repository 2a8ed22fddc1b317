/*
 * Maps a camera image path to the observable that saves it as an image attachment of the view's
 * current note, reading the note id when apply runs.
 */
package co.lorretia.nimbusnote.fragment.editor

import android.content.Intent

import co.lorretia.nimbusnote.crypt.rx.plugin.SaveAttachPlugin

import io.reactivex.Observable
import io.reactivex.functions.Function

class CameraSaveFunction(private val view: EditNoteView, private val presenter: EditNotePresenterImpl, private val data: Intent) : Function<String, Observable<String>> {
    override fun apply(path: String): Observable<String> {
        return SaveAttachPlugin.exec(path, view.currentNoteId, false, "image")
    }
}
