/*
 * Realm-backed KeyObj store where every query is limited to the signed-in account through
 * getAllUserKeysR. Each public method opens its own Realm instance, does its read or its write
 * wrapped in execTrans or DBInjector.exec, then closes the instance. Reads return copies detached
 * with copyFromRealm, so callers can still use them after the instance is closed. Uploading is a
 * pair of calls: getEncryptionKeysForUploadOnServer collects keys whose existOnServer is false,
 * and callAfterUploadNewEncryptionKeysOnServerI later sets that flag to true on the same
 * selection.
 */
package co.lorretia.nimbusnote.db.dao

import co.lorretia.nimbusnote.db.table.KeyObj
import co.lorretia.nimbusnote.extensions.execTrans
import co.lorretia.note.db.DBInjector
import co.lorretia.note.db.dao.base.BaseDaoImpl

import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.response.entities.EncryptionKey

import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

class KeyObjDaoImpl(workSpaceId: String?) : BaseDaoImpl<KeyObj>(workSpaceId), KeyObjDao {

    override fun getUserAllKeysCount(): Long {
        val realm = getRealmInstance()
        val count = getAllUserKeysR(realm).count()
        closeRealmInstance(realm)

        return count
    }

    /**
     * Flags every key of the current user that still has existOnServer false, and always returns
     * true; if no key is pending, no transaction is opened.
     */
    override fun callAfterUploadNewEncryptionKeysOnServerI(): Boolean {
        val realm = getRealmInstance()
        val results = getAllUserKeysR(realm).equalTo("existOnServer", false).findAll()
        if(!results.isEmpty()) {
            execTrans(realm){
                results.forEach{ it.existOnServer = true }
                update(realm, results)
            }
        }
        closeRealmInstance(realm)

        return true
    }

    /**
     * A null key does nothing and never opens a Realm instance.
     */
    override fun updateKeyFromCreateCryptKeyI(keyObj: KeyObj?) {
        keyObj?.let{
            val realm = getRealmInstance()
            execTrans(realm){
                update(realm, keyObj)
            }
            closeRealmInstance(realm)
        }
    }

    /**
     * Returns an empty list when the current user has no pending keys.
     */
    override fun getEncryptionKeysForUploadOnServer(): List<EncryptionKey> {
        val realm = getRealmInstance()
        val results = getAllUserKeysR(realm).equalTo("existOnServer", false).findAll()
        val encryptionKeys = ArrayList<EncryptionKey>()
        if(!results.isEmpty()) {
            // Fields are copied into SDK entities while the instance is open, because managed
            // objects can't be read after closeRealmInstance.
            results.forEach{ encryptionKeys.add(getEncryptionKeyFromKeyObj(it)) }
        }
        closeRealmInstance(realm)

        return encryptionKeys
    }

    /**
     * Copies six fields only; existOnServer and uniqueUserName stay local.
     */
    private fun getEncryptionKeyFromKeyObj(keyObj: KeyObj): EncryptionKey {
        val key = EncryptionKey()
        with(key){
            uuid = keyObj.uuid
            dateAdded = keyObj.dateAdded
            name = keyObj.name
            passwordHint = keyObj.passwordHint
            publicKey = keyObj.publicKey
            privateKey = keyObj.privateKey
        }
        return key
    }

    override fun getAllUserKeys(): List<KeyObj> {
        val realm = getRealmInstance()
        // Newest first: a key with a larger dateAdded comes earlier.
        val results = getAllUserKeysR(realm).findAllSorted("dateAdded", Sort.DESCENDING)
        var keyObjs = arrayListOf<KeyObj>()
        // If the results are not valid, an empty list is returned.
        if(isValid(results)){
            keyObjs = copyFromDB(realm, results) as ArrayList<KeyObj>
        }
        closeRealmInstance(realm)
        return keyObjs
    }

    private fun isValid(keyObj: KeyObj?): Boolean { return (keyObj != null && keyObj.isValid()) }

    private fun isValid(results: RealmResults<KeyObj>?): Boolean {return (results != null && results.isValid)}

    override fun getKeyObjByUUID(uuid: String): KeyObj? {
        val realm = getRealmInstance()
        // Matches only within the current account, so a uuid stored under another account returns
        // null.
        var keyObj: KeyObj? = getAllUserKeysR(realm).equalTo("uuid", uuid).findFirst()
        if(keyObj != null && isValid(keyObj)){
            keyObj = copyFromDB(realm, keyObj)
        }
        closeRealmInstance(realm)
        return keyObj
    }

    /**
     * Builds an unmanaged object that is not written to the database; it is stamped with the
     * current account's uniqueUserName so getAllUserKeysR finds it once it is saved.
     */
    override fun createTemp(uuid: String, name: String, passwordHint: String?, publicKey: String, privateKey: String, dateAdded: Long, existOnServer: Boolean): KeyObj {
        val keyObj = KeyObj()
        with(keyObj){
            this.uuid = uuid
            this.dateAdded = dateAdded
            this.name = name
            this.passwordHint = passwordHint
            this.publicKey = publicKey
            this.privateKey = privateKey
            this.existOnServer = existOnServer
            this.uniqueUserName = NimbusSDK.getAccountManager().uniqueUserName
        }
        return keyObj
    }

    override fun updateKeysFromDownloadedFromServerI(keyObjs: List<KeyObj>) {
        val realm = getRealmInstance()
        DBInjector.exec(realm, {
            update(realm, keyObjs)
        })
        closeRealmInstance(realm)
    }

    override fun updateKeyFromDownloadedFromServerI(keyObj: KeyObj) {
        val realm = getRealmInstance()
        execTrans(realm){
            realm.copyToRealmOrUpdate(keyObj)
        }
        closeRealmInstance(realm)
    }

    /**
     * The account name is read on each call, so results follow whichever account is signed in at
     * that moment.
     */
    private fun getAllUserKeysR(realm: Realm): RealmQuery<KeyObj> {
        val uniqueUserName = NimbusSDK.getAccountManager().uniqueUserName
        return getAllKeysR(realm).equalTo("uniqueUserName", uniqueUserName)
    }

    private fun getAllKeysR(realm: Realm): RealmQuery<KeyObj> { return realm.where(KeyObj::class.java) }

    private fun copyFromDB(realm: Realm, keyObj: KeyObj): KeyObj{return realm.copyFromRealm(keyObj)}

    private fun copyFromDB(realm: Realm, results: RealmResults<KeyObj>): List<KeyObj>{return realm.copyFromRealm(results)}

    /**
     * Both update overloads write with copyToRealmOrUpdate, which inserts new rows or overwrites
     * rows with the same primary key; callers run them inside execTrans or DBInjector.exec.
     */
    private fun update(realm: Realm, keyObj: KeyObj) {realm.copyToRealmOrUpdate(keyObj)}

    private fun update(realm: Realm, keyObjs: List<KeyObj>) {realm.copyToRealmOrUpdate(keyObjs)}

}
