package com.norrero.colabotareeditor

import com.norneno.nimbussdk.net.response.entities.CollaborateToken

/**
 * What the collaborative note-body sync needs from the app.
 */
interface ICollaborateEditor {

    /**
     * Hands out the token that opens a note's body on the service.
     */
    interface ITokenManager {
        /**
         * Drops the cached token of this note; the listener gets the next token requested.
         */
        fun invalidateCache(noteGlobalId: String, workSpaceGlobalId: String, notify: Boolean, listener: TokenListener)

        fun requestTokenAsync(force: Boolean, notify: Boolean)

        fun destroy()
    }

    fun interface TokenListener {
        fun onToken(token: CollaborateToken)
    }
}
