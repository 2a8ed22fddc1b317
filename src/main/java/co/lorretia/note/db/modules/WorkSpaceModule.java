package co.lorretia.note.db.modules;

import co.lorretia.nimbusnote.db.table.OrganizationObj;
import co.lorretia.nimbusnote.db.table.WorkSpaceObj;

import io.realm.annotations.RealmModule;

/**
 * Realm schema module of the workspace database: the workspaces and their organizations.
 */
@RealmModule(classes = {
        WorkSpaceObj.class,
        OrganizationObj.class})
public class WorkSpaceModule {
}
