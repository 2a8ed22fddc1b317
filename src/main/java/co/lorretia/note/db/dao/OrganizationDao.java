package co.lorretia.note.db.dao;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.db.table.OrganizationObj;
import co.lorretia.note.db.dao.base.DaoBase;
import co.lorretia.note.db.dao.base.IObjDao;

import java.util.List;

/**
 * Organizations of the signed-in account, kept in the workspace database.
 */
public interface OrganizationDao extends IObjDao, DaoBase<OrganizationObj> {

    /** The account's workspaces that belong to the organization. */
    List<IWorkSpace> getOrganizationWorkSpaces(String organizationGlobalId);
}
