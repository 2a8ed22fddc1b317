/*
 * invalidateCache must come first: it stores the note, workspace and listener and clears the
 * cached token. requestTokenAsync then answers from the cache or from the service, and destroy
 * ends a pending request and drops listener and cache. With cacheEnabled false every request goes
 * to the service.
 */
package co.lorretia.nimbusnote.fragment.collaborate.managers

import android.content.Context
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.response.entities.CollaborateToken
import com.norrero.colabotareeditor.ICollaborateEditor
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Asks the service for the collaborative token of one note. A failed request hands the listener a
 * token without value.
 */
class TokenManager @JvmOverloads constructor(val context: Context, val cacheEnabled: Boolean = true) : ICollaborateEditor.ITokenManager {

    private var noteGlobalId: String? = null
    private var workSpaceGlobalId: String? = null
    private var listener: ICollaborateEditor.TokenListener? = null
    private var cached: CollaborateToken? = null
    private var request: Disposable? = null

    override fun invalidateCache(noteGlobalId: String, workSpaceGlobalId: String, notify: Boolean, listener: ICollaborateEditor.TokenListener) {
        this.noteGlobalId = noteGlobalId
        this.workSpaceGlobalId = workSpaceGlobalId
        this.listener = listener
        cached = null
    }

    override fun requestTokenAsync(force: Boolean, notify: Boolean) {
        // Without an earlier invalidateCache there is no note, and the call does nothing.
        val noteId = noteGlobalId ?: return
        val token = cached
        if (cacheEnabled && !force && token != null) {
            listener?.onToken(token)
            return
        }
        // There is no observeOn, so the listener is called on an io thread, not the main thread.
        request = NimbusSDK.getApi().getCollaborativeToken(noteId, workSpaceGlobalId)
                .subscribeOn(Schedulers.io())
                .defaultIfEmpty(CollaborateToken())
                .onErrorReturnItem(CollaborateToken())
                .subscribe {
                    // Only a token with text is cached, so an empty answer or the error fallback
                    // is passed on and then asked for again next time.
                    if (cacheEnabled && !it.token.isNullOrEmpty()) cached = it
                    listener?.onToken(it)
                }
    }

    override fun destroy() {
        // Disposing keeps a late answer from reaching the listener.
        request?.dispose()
        listener = null
        cached = null
    }
}
