package co.lorretia.note.db.dao.base;

import co.lorretia.note.db.dao.AttachmentObjDaoImpl;

/**
 * The attachments DAO of one workspace (null: the current workspace): the attachment operations
 * of AttachmentObjDaoImpl and the DaoBase reads and writes of the attachments table.
 */
public abstract class AttachmentDaoBaseImpl extends AttachmentObjDaoImpl {

    public AttachmentDaoBaseImpl(String workSpaceId) {
        super(workSpaceId);
    }

    @Override
    public String getTag() {
        return "AttachmentDao";
    }
}
