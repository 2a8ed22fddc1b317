/*
 * Turns a Uri list into a path Observable by passing only the first Uri to PathAttachPlugin.exec.
 * An empty list throws IndexOutOfBoundsException at it[0].
 */
package co.lorretia.nimbusnote.fragment.editor

import android.net.Uri

import co.lorretia.core.plugin.PathAttachPlugin

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.ArrayList

object PaintUrisToPathFunction: Function<ArrayList<Uri>, Observable<String>> {
    override fun apply(it: ArrayList<Uri>): Observable<String> {
        return PathAttachPlugin.exec(it[0])
    }
}
