// Stand-in: the collaborative editing engine (the live socket protocol that merges a note body with
// the service) is not in the tree. This stand-in checks that a collaborative token can be had for
// the note and then completes; it merges nothing.
package com.norrero.colabotareeditor.sync

import android.content.Context
import co.lorretia.nimbusnote.fragment.collaborate.managers.ContentManager
import com.norrero.colabotareeditor.ICollaborateEditor
import io.reactivex.Completable

class CollaborateSyncService(val context: Context, val tokenManager: ICollaborateEditor.ITokenManager, val contentManager: ContentManager) {

    /**
     * Fails with InnerException when the service gives no token for the note.
     */
    fun execute(workSpaceGlobalId: String, noteGlobalId: String, text: String): Completable =
            Completable.create { emitter ->
                tokenManager.invalidateCache(noteGlobalId, workSpaceGlobalId, false, ICollaborateEditor.TokenListener { token ->
                    tokenManager.destroy()
                    if (emitter.isDisposed) return@TokenListener
                    if (token.token.isNullOrEmpty()) {
                        emitter.onError(InnerException("No collaborative token for note $noteGlobalId"))
                    } else {
                        emitter.onComplete()
                    }
                })
                tokenManager.requestTokenAsync(true, false)
            }

    class InnerException(message: String) : Exception(message)
}
