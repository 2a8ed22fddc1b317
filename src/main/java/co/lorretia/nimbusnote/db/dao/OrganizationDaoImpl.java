/*
 * Reads and writes organization rows through the shared base DAO bound to the workspace Realm, and
 * finds an organization's workspaces by asking the workspace DAO for rows whose orgId matches.
 */
package co.lorretia.nimbusnote.db.dao;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.db.table.OrganizationObj;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.OrganizationDao;
import co.lorretia.note.db.dao.base.BaseDaoImpl;
import co.lorretia.note.db.dao.base.WorkSpaceRealmProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Organizations of the signed-in account, in the workspace database beside the workspaces.
 */
public class OrganizationDaoImpl extends BaseDaoImpl<OrganizationObj> implements OrganizationDao {

    public OrganizationDaoImpl() {
        super(new WorkSpaceRealmProvider());
    }

    @Override
    public String getTag() {
        return "OrganizationDao";
    }

    @Override
    public List<IWorkSpace> getOrganizationWorkSpaces(String organizationGlobalId) {
        // Copying into a new list widens the element type to IWorkSpace for the return type.
        return new ArrayList<>(DaoProvider.getWorkSpaceDao().getUserModels(new DaoGetRequest().equalTo("orgId", organizationGlobalId)));
    }
}
