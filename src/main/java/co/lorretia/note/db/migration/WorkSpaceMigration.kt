/*
 * Migrates the workspace database by bringing the WorkSpaceObj and OrganizationObj classes to
 * their expected shape, whatever the starting version. Each class is fetched or created, and then
 * each expected field is added only if its name is absent. Running it on any older schema, or
 * running it twice, therefore gives the same result. oldVersion and newVersion are never
 * consulted.
 */
package co.lorretia.note.db.migration

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration
import io.realm.RealmObjectSchema

class WorkSpaceMigration : RealmMigration {

    /**
     * Any two instances compare equal, so configurations built with separate WorkSpaceMigration
     * objects can still be equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is WorkSpaceMigration
    }

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

        val schema = realm.schema

        // CLASS
        var workSpaceObj: RealmObjectSchema? = schema.get("WorkSpaceObj")

        if (workSpaceObj == null) {
            workSpaceObj = schema.create("WorkSpaceObj")
        }

        // A boxed Long marked REQUIRED gives a non-null integer column. The fields below get no
        // attribute, so their boxed and String columns are nullable.
        tryToAddField(workSpaceObj, "index", Long::class.javaObjectType, FieldAttribute.REQUIRED)

        val fields = arrayListOf<Pair<String, Class<*>>>(
                "features" to Int::class.javaObjectType,
                "isNotesLimited" to Boolean::class.javaObjectType,
                "limitNotesCount" to Int::class.javaObjectType,
                "orgTitle" to String::class.java,
                "orgSuspend" to Boolean::class.javaObjectType,
                "avatarUrl" to String::class.java,
                "logoColor" to String::class.java
        )

        fields.forEach {
            tryToAddField(workSpaceObj, it.first, it.second)
        }

        // CLASS
        var organizationTableObj: RealmObjectSchema? = schema.get("OrganizationObj")

        if (organizationTableObj == null) {
            organizationTableObj = schema.create("OrganizationObj")
        }

        // globalId is added as the primary key only when missing; an existing globalId field keeps
        // whatever attributes it already has.
        tryToAddField(organizationTableObj, "globalId", String::class.java, FieldAttribute.PRIMARY_KEY)
        tryToAddField(organizationTableObj, "index", Long::class.javaObjectType, FieldAttribute.REQUIRED)

        val fields2 = arrayListOf<Pair<String, Class<*>>>(
                "uniqueUserName" to String::class.java,
                "title" to String::class.java,
                "type" to String::class.java,
                "description" to String::class.java,
                "isSuspended" to Boolean::class.javaObjectType,
                "smallLogoUrl" to String::class.java,
                "bigLogoUrl" to String::class.java,
                "role" to String::class.java
        )

        fields2.forEach {
            tryToAddField(organizationTableObj, it.first, it.second)
        }
    }

    private fun tryToAddField(schema: RealmObjectSchema,
                              key: String,
                              fieldType: Class<*>,
                              vararg attributes: FieldAttribute) {

        // Only the name is checked, so an existing field with a different type or attributes is
        // left as it is.
        if (!schema.fieldNames.contains(key)) {
            schema.addField(key, fieldType, *attributes)
        }
    }
}
