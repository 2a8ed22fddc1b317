/*
 * Runs the callback inside a Realm transaction, then calls unblockChangesNotify within the same
 * transaction, only if the callback returns normally.
 */
package co.lorretia.nimbusnote.extensions

import co.lorretia.nimbusnote.db.dao.IDao
import co.lorretia.note.db.rx_observables.BlockingTransactions

import io.realm.Realm

inline fun IDao.execTrans(realm: Realm, noinline callback: () -> Unit) {
    realm.executeTransaction(Realm.Transaction {
        callback()
        BlockingTransactions.unblockChangesNotify()
    })
}
