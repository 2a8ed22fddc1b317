/*
 * Opens the workspace Realm database for a caller's block and returns a function that closes that
 * instance if it is still open. The configuration is built once and then stored in the
 * WorkSpaceManager cache under "workspace", so later opens reuse the same file name, schema
 * version, module and migration.
 */
package co.lorretia.note.db.dao.base

import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.db.migration.WorkSpaceMigration
import co.lorretia.note.db.modules.WorkSpaceModule
import io.realm.Realm
import io.realm.RealmConfiguration

class WorkSpaceRealmProvider : BaseRealmProvider {

    override fun getRealmInstance(block: (Realm) -> Unit): () -> Unit {

        val realm = Realm.getInstance(getWorkSpaceConfig())
        // The block runs synchronously before the closer is returned; the realm stays open until
        // the caller invokes that closer.
        block.invoke(realm)
        return {
            if (!realm.isClosed) {
                realm.close()
            }
        }
    }

    /**
     * Locks on this provider instance, so concurrent calls through it cannot both find the cache
     * empty and each build a configuration.
     */
    @Synchronized
    private fun getWorkSpaceConfig(): RealmConfiguration {

        var realmConfiguration: RealmConfiguration? = WorkSpaceManager.getCache().get("workspace") as RealmConfiguration?

        if (realmConfiguration == null) {

            realmConfiguration = RealmConfiguration.Builder()
                    .name("NimbusNoteWorkSpaces.realm")
                    .schemaVersion(5)
                    .modules(WorkSpaceModule())
                    .migration(WorkSpaceMigration())
                    .build()

            WorkSpaceManager.getCache().put("workspace", realmConfiguration)
        }

        return realmConfiguration!!
    }
}
