package co.lorretia.note.db.dao;

import android.support.annotation.Nullable;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.db.table.WorkSpaceObj;
import co.lorretia.note.db.dao.base.IObjDao;

import java.util.List;

/**
 * Workspace storage. Lookups that can miss return null.
 */
public interface WorkSpaceDao extends IObjDao {

	List<IWorkSpace> getAll(String uniqueUserName);

	void upSert(WorkSpaceObj workSpaceObj);

	void upSert(List<WorkSpaceObj> workSpaces);

	IWorkSpace getCurrent();

	IWorkSpace getDefault();

	void delete(String globalId);

	void enableOfflineAccount();

	void disableOfflineAccount();

	/**
	 * Null when no workspace has this id.
	 */
	@Nullable
	IWorkSpace get(String personalWorkspaceGlobalId);

	/**
	 * Null when the note is not found in any workspace.
	 */
	@Nullable
	IWorkSpace getWorkSpaceByNoteId(String noteGlobalId);

}
