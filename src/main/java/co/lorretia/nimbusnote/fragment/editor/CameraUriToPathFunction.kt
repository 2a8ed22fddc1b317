/*
 * Maps a Uri to an Observable of path strings by delegating entirely to PathAttachPlugin.exec. It
 * adds no logic of its own.
 */
package co.lorretia.nimbusnote.fragment.editor

import android.net.Uri

import co.lorretia.core.plugin.PathAttachPlugin

import io.reactivex.Observable
import io.reactivex.functions.Function

object CameraUriToPathFunction: Function<Uri, Observable<String>> {
    override fun apply(it: Uri): Observable<String> {
        return PathAttachPlugin.exec(it)
    }
}
