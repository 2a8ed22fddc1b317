/*
 * Realm row for an organization, with a companion that builds a row from the service's
 * OrganizationEntity by copying each field and adding the account name the caller passes.
 */
package co.lorretia.nimbusnote.db.table

import com.norneno.nimbussdk.net.response.entities.OrganizationEntity
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * An organization of the signed-in account, kept in the workspace database beside its workspaces.
 */
@RealmClass
open class OrganizationObj : RealmObject(), IOrganization {

    /**
     * Within this class only entityToDao sets the key; other code reads it through getGlobalId.
     */
    @PrimaryKey
    private var globalId: String? = null
    var index: Long = 0
    var uniqueUserName: String? = null
    var title: String? = null
    var type: String? = null
    var description: String? = null
    var isSuspended: Boolean? = null
    var smallLogoUrl: String? = null
    var bigLogoUrl: String? = null
    var role: String? = null

    /**
     * Written out because IOrganization asks for a public getter and the private property makes
     * none.
     */
    override fun getGlobalId(): String? = globalId

    companion object {

        /**
         * Returns a new row that is not yet in any Realm; uniqueUserName may be null and is stored
         * as given.
         */
        fun entityToDao(entity: OrganizationEntity, uniqueUserName: String?): OrganizationObj {
            return OrganizationObj().apply {
                globalId = entity.globalId
                index = entity.index
                this.uniqueUserName = uniqueUserName
                title = entity.title
                type = entity.type
                description = entity.description
                isSuspended = entity.isSuspended
                smallLogoUrl = entity.smallLogoUrl
                bigLogoUrl = entity.bigLogoUrl
                role = entity.role
            }
        }
    }
}
