/*
 * Interface for storing encryption key records (KeyObj): counting, listing and looking up the
 * current user's keys, building unsaved keys, and saving keys created locally or downloaded from
 * the server. It also covers the upload cycle: collecting keys not yet on the server, then marking
 * them as uploaded.
 */
package co.lorretia.nimbusnote.db.dao

import co.lorretia.nimbusnote.db.table.KeyObj
import co.lorretia.note.db.dao.base.DaoBase
import co.lorretia.note.db.dao.base.IObjDao

import com.norneno.nimbussdk.net.response.entities.EncryptionKey

interface KeyObjDao : IDao, IObjDao, DaoBase<KeyObj> {

    fun getUserAllKeysCount(): Long
    /**
     * The implementation always returns true once the pending keys have been marked as on the
     * server.
     */
    fun callAfterUploadNewEncryptionKeysOnServerI(): Boolean
    fun updateKeyFromCreateCryptKeyI(keyObj: KeyObj?)
    fun getEncryptionKeysForUploadOnServer(): List<EncryptionKey>
    fun getAllUserKeys(): List<KeyObj>
    fun getKeyObjByUUID(uuid: String): KeyObj?
    fun createTemp(uuid: String, name: String, passwordHint: String?, publicKey: String, privatekey: String, dateAdded: Long, existOnServer: Boolean): KeyObj
    fun updateKeysFromDownloadedFromServerI(keyObj: List<KeyObj>)
    fun updateKeyFromDownloadedFromServerI(keyObj: KeyObj)
}
