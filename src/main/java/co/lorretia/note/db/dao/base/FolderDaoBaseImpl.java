package co.lorretia.note.db.dao.base;

import co.lorretia.note.db.tables.FolderObj;

/**
 * DaoBase of the folders table of one workspace (null: the current workspace).
 */
public abstract class FolderDaoBaseImpl extends BaseDaoImpl<FolderObj> {

    public FolderDaoBaseImpl(String workSpaceId) {
        super(workSpaceId);
    }

    @Override
    public String getTag() {
        return "FolderDao";
    }
}
