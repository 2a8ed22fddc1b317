/*
 * Spreads a list of Uris into an Observable that emits each one in list order. An empty list
 * completes without emitting anything.
 */
package co.lorretia.nimbusnote.fragment.editor

import android.net.Uri

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.ArrayList

object GalleryUrisToListFunction: Function<ArrayList<Uri>, Observable<Uri>> {
    override fun apply(it: ArrayList<Uri>): Observable<Uri> {
        return Observable.fromIterable(it)
    }
}
