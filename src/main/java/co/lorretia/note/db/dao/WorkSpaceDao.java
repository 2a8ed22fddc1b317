package co.lorretia.note.db.dao;

import android.support.annotation.Nullable;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.db.table.WorkSpaceObj;
import co.lorretia.note.db.dao.base.DaoBase;
import co.lorretia.note.db.dao.base.IObjDao;

import io.reactivex.Completable;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Workspace storage. Lookups that can miss return null.
 */
public interface WorkSpaceDao extends IObjDao, DaoBase<WorkSpaceObj> {

	List<IWorkSpace> getAll(String uniqueUserName);

	void upSert(WorkSpaceObj workSpaceObj);

	IWorkSpace getCurrent();

	/**
	 * Looks the current workspace up off the main thread and hands it (null if none) to onFinish on
	 * the main thread.
	 */
	void getCurrentOrNull(Function1<IWorkSpace, Unit> onFinish);

	IWorkSpace getDefault();

	Completable delete(String globalId);

	void enableOfflineAccount(Function0<Unit> onEnabled);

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
