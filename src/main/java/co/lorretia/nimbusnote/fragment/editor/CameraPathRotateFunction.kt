/*
 * Wraps RotateImagePlugin.exec as an RxJava Function: the path string goes straight to the plugin,
 * and its Observable comes back unchanged.
 */
package co.lorretia.nimbusnote.fragment.editor

import co.lorretia.note.utils.RotateImagePlugin

import io.reactivex.Observable
import io.reactivex.functions.Function

object CameraPathRotateFunction: Function<String, Observable<String>> {
    override fun apply(it: String): Observable<String> {
        return RotateImagePlugin.exec(it)
    }
}
