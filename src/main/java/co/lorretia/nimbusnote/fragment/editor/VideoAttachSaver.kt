/*
 * Maps a video file path to the Observable from SaveAttachPlugin.exec. The attachment goes into
 * the view's current note, with the flag true and the type "video".
 */
package co.lorretia.nimbusnote.fragment.editor

import co.lorretia.nimbusnote.crypt.rx.plugin.SaveAttachPlugin

import io.reactivex.Observable
import io.reactivex.functions.Function

class VideoAttachSaver(private val view: EditNoteView) : Function<String, Observable<String>> {

    override fun apply(videoInFilePath: String): Observable<String> {
        return SaveAttachPlugin.exec(
                videoInFilePath,
                view.currentNoteId,
                true,
                "video")
    }
}
