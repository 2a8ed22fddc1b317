/*
 * Supplies the workspace-specific queries for the shared DAO base: lookup by globalId, all
 * WorkSpaceObj rows, and rows limited to the current account, run against the realm opened by
 * WorkSpaceRealmProvider.
 */
package co.lorretia.note.db.dao.base

import co.lorretia.nimbusnote.db.table.WorkSpaceObj
import co.lorretia.note.db.dao.DaoGetRequest
import com.norneno.nimbussdk.net.NimbusSDK
import io.realm.Realm
import io.realm.RealmQuery

open class WorkSpaceDaoBaseImpl: BaseDaoImpl<WorkSpaceObj>(WorkSpaceRealmProvider()), DaoBase<WorkSpaceObj> {

    val TAG = "WorkSpaceDao"

    override fun getTag(): String {
        return TAG
    }

    override fun getBaseByIDDaoRequest(globalId: String): DaoGetRequest {
        return DaoGetRequest().equalTo("globalId", globalId)
    }

    override fun getAllQuery(realm: Realm): RealmQuery<WorkSpaceObj> {
        return realm.where(WorkSpaceObj::class.java)
    }

    override fun getUserQuery(realm: Realm): RealmQuery<WorkSpaceObj> {
        // The account's uniqueUserName is read each time the query is built, so the filter follows
        // whichever account is current at that moment.
        return getAllQuery(realm).equalTo("uniqueUserName", NimbusSDK.getAccountManager().uniqueUserName)
    }

}
