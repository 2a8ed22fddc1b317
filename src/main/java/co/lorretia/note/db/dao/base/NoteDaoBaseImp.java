package co.lorretia.note.db.dao.base;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.db.table.Version;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.NoteObjDaoImpl;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.DateTime;

import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The notes DAO of one workspace (null: the current workspace): the note operations of
 * NoteObjDaoImpl and the DaoBase reads and writes of the notes table.
 */
public abstract class NoteDaoBaseImp extends NoteObjDaoImpl implements NoteDaoBase {

    public NoteDaoBaseImp(String workSpaceId) {
        super(workSpaceId);
    }

    @Override
    public String getTag() {
        return "NoteDao";
    }

    /**
     * A new unsaved note under parentId, stamped with the signed-in account and the current time.
     * A null title is empty and a null role is "note".
     */
    public NoteObj create(String parentId, String title, String role, Version textVersion,
                          boolean isDownloaded, IWorkSpace workSpace, boolean isTemp) {
        long now = DateTime.getCurrentTimeInSeconds();
        NoteObj note = new NoteObj();
        note.setGlobalId(generateGlobalId());
        note.setParentId(parentId);
        note.setTitle(title == null ? "" : title);
        note.setRole(role == null ? NoteObj.ROLE_NOTE : role);
        note.setType("note");
        note.setTextVersion(textVersion);
        note.setDownloaded(isDownloaded);
        note.setSharedWorkSpace(workSpace);
        note.setTemp(isTemp);
        note.setDateAdded(now);
        note.setDateUpdated(now);
        note.setSyncDate(now);
        note.setEditnote(1);
        note.setNeedSync(true);
        note.setExistOnServer(false);
        note.setUniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
        return note;
    }

    /**
     * Deletes the notes; with allData also their attachments (and files), reminders and to-dos.
     */
    public void deleteNotes(List<NoteObj> notes, boolean allData) {
        if (notes == null) {
            return;
        }
        for (NoteObj note : notes) {
            deleteNote(note.getGlobalId(), allData);
        }
    }

    /** As deleteNotes, by the notes' global ids. */
    public void deleteNotes(String[] globalIds, boolean allData) {
        for (String globalId : globalIds) {
            deleteNote(globalId, allData);
        }
    }

    public void deleteNote(String globalId, boolean allData) {
        if (getUserModel(globalId) == null) {
            return;
        }
        if (allData) {
            deleteNoteI(globalId);
        } else {
            deleteFromDB(getBaseByIDDaoRequest(globalId));
        }
    }

    /**
     * The listed notes of a folder; "ALL_NOTES" or null gives the notes of every folder outside the
     * trash.
     */
    public ArrayList<NoteObj> getFolderNotesLite(String folderId) {
        DaoGetRequest request = new DaoGetRequest()
                .equalTo("isTemp", false)
                .equalTo("isMaybeInTrash", false);
        if (folderId != null && !"ALL_NOTES".equals(folderId)) {
            request.equalTo("parentId", folderId);
        } else {
            request.anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"});
        }
        return new ArrayList<>(getUserModels(request));
    }

    /** Switches the note between editable and read-only. */
    public void invertNoteEditMode(String globalId, Function0<Unit> onFinish) {
        invernNoteEditnoteModeI(globalId);
        if (onFinish != null) {
            onFinish.invoke();
        }
    }

    public long getFolderNotTempNotesCount(String folderId) {
        DaoGetRequest request = new DaoGetRequest().equalTo("isTemp", false);
        if (!"ALL_NOTES".equals(folderId)) {
            request.equalTo("parentId", folderId);
        }
        return getUserModelsCount(request);
    }
}
