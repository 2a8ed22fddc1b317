package co.lorretia.note.db.dao.base

import io.realm.Realm

/**
 * Opens the Realm a DAO works on. The block runs at once on the opened Realm; the returned
 * function closes that Realm again.
 */
interface BaseRealmProvider {

    fun getRealmInstance(block: (Realm) -> Unit): () -> Unit
}
