/*
 * Counts, sizes, looks up and edits note records through the base DAO's helpers, with filters
 * built by chaining DaoGetRequest conditions. Trash state lives in parentId: "trash" marks trashed
 * notes and "ERASED_FROM_TRASH" marks erased ones. rootParentId keeps the folder a note left;
 * moveNoteToTrash writes it, and the restore and folder-in-trash code read it. Most edits load a
 * note through the callback form of getUserModel, change fields, raise needSync, stamp syncDate in
 * seconds, then pass the note and the caller's result callback to upSert. Traffic checks compare a
 * note's upload size with a workspace's limit minus its usage.
 */
package co.lorretia.note.db.dao;

import android.text.TextUtils;
import android.util.Pair;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.nimbusnote.crypt.NoteCryptManager;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxAttachUploader;
import co.lorretia.nimbusnote.utils.comparators.NoteComparator;
import co.lorretia.note.db.dao.base.NoteDaoBaseImp;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.exception.NoConnectionException;
import co.lorretia.note.exception.OnlyWifiConnectionException;
import co.lorretia.note.utils.ConnectionChecker;
import co.lorretia.note.utils.DateTime;

import com.lorretia.profiler.Profiler;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Adds counting, sizing, sync lookup, sharing and field updates for notes on top of
 * NoteDaoBaseImp. It declares no fields of its own, so every read and write goes through the base
 * class's helpers.
 */
class NoteDaoImpl extends NoteDaoBaseImp implements NoteObjDao {
    NoteDaoImpl(String probableRealmId) {
        super(probableRealmId);
    }

    @Override
    public long getTotalNotesCount() {

        // The total is the trashed count plus the count of notes whose parentId is neither "trash"
        // nor "ERASED_FROM_TRASH". The two parentId conditions cannot overlap, so no note is
        // counted twice. Both halves leave out temp and imported notes and the screenshot,
        // screencast, welcome_guide and streaming_video roles. Example: 3 notes in trash and 10
        // elsewhere give 13, and erased notes add nothing.
        long trashNotesCount = getUserModelsCount(new DaoGetRequest()
                .equalTo("parentId", "trash")
                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                .equalTo("isImported", false)
                .equalTo("isTemp", false)
                .notEqualTo("role", "screenshot")
                .notEqualTo("role", "screencast")
                .notEqualTo("role", "welcome_guide")
                .notEqualTo("role", "streaming_video"));

        return trashNotesCount + getUserModelsCount(new DaoGetRequest()
                .notEqualTo("parentId", "trash")
                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                .equalTo("isTemp", false)
                .equalTo("isImported", false)
                .anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"})
                .notEqualTo("role", "screenshot")
                .notEqualTo("role", "screencast")
                .notEqualTo("role", "welcome_guide")
                .notEqualTo("role", "streaming_video"));
    }

    @Override
    public long getNotesCount(String folderGlobalId) {
        // "ALL_NOTES" is a pseudo folder id meaning every non-temp note outside trash and outside
        // the erased set, whatever its folder.
        if ("ALL_NOTES".equals(folderGlobalId)) {
            return getUserModelsCount(new DaoGetRequest()
                    .equalTo("isTemp", false)
                    .anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"}));
        } else if ("trash".equals(folderGlobalId)) {
            return getUserModelsCount(new DaoGetRequest()
                    .equalTo("parentId", folderGlobalId)
                    .equalTo("isTemp", false));
        } else {
            // A note trashed by moveNoteToTrash keeps its former folder in rootParentId. For a
            // folder that is itself in trash, its notes are therefore found by rootParentId rather
            // than by parentId.
            boolean isFolderInTrash = getFolderObjDao().isFolderInTrash(folderGlobalId);
            if (isFolderInTrash) {
                return getUserModelsCount(new DaoGetRequest()
                        .equalTo("rootParentId", folderGlobalId)
                        .equalTo("isTemp", false));
            } else {
                return getUserModelsCount(new DaoGetRequest()
                        .equalTo("parentId", folderGlobalId)
                        .equalTo("isTemp", false)
                        .anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"}));
            }
        }
    }

    @Override
    public void getNotesCount(String folderGlobalId, Function1<Long, Unit> result) {
        // Makes the same branch choice as the synchronous overload, but inside a Single, so the
        // count is delivered through result instead of being returned.
        Single<Long> single = Single.<Long>create(emitter -> {

            long count;
            if ("ALL_NOTES".equals(folderGlobalId)) {
                count = getUserModelsCount(new DaoGetRequest()
                        .equalTo("isTemp", false)
                        .anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"}));
            } else if ("trash".equals(folderGlobalId)) {
                count = getUserModelsCount(new DaoGetRequest()
                        .equalTo("parentId", folderGlobalId)
                        .equalTo("isTemp", false));
            } else {
                boolean isFolderInTrash = getFolderObjDao().isFolderInTrash(folderGlobalId);
                if (isFolderInTrash) {
                    count = getUserModelsCount(new DaoGetRequest()
                            .equalTo("rootParentId", folderGlobalId)
                            .equalTo("isTemp", false));
                } else {
                    count = getUserModelsCount(new DaoGetRequest()
                            .equalTo("parentId", folderGlobalId)
                            .equalTo("isTemp", false));
                }
            }

            // Checks for disposal before emitting, so a cancelled request delivers nothing.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(count);
            }
        });
        // When there are two subscribeOn calls, the one nearest the source decides the thread, so
        // the query runs on a new thread. With no observeOn, result is also invoked on that
        // thread. The error handler is empty, so if the query fails, result is never called.
        single.subscribeOn(Schedulers.newThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> result.invoke(count), throwable -> {
                });
    }

    @Override
    public float getNoteSize(String globalId) {
        // Starts at zero and stays zero when the note is missing or invalid.
        float size = 0;
        NoteObj noteObj = getUserModel(globalId);
        if (isValid(noteObj)) {
            // The text is measured in encoded bytes, which is UTF-8 on Android. Any exception
            // while reading it, for example from null text, leaves size at 0 and the sum
            // continues.
            try {
                size = noteObj.getText().getBytes().length;
            } catch (Exception e) {
            }
            // The short text adds its char count, not its bytes. Example: text "héllo" is 6 bytes,
            // a 5-char short text adds 5 and one attachment of size 1000 adds 1000, giving 1011.
            size += noteObj.getShortText().length();
            List<AttachmentObj> attachmentObjs = getAttachmentObjDao().getNoteAttachments(globalId);
            for (int i = 0; i < attachmentObjs.size(); i++) {
                AttachmentObj attachmentObj = attachmentObjs.get(i);
                size += attachmentObj.realmGet$size();
            }
        }
        return size;
    }

    @Override
    public boolean hasAvailableNotesForSync() {
        // True when at least one non-temp note is flagged needSync.
        long count = getUserModelsCount(new DaoGetRequest()
                .equalTo("isTemp", false)
                .equalTo("needSync", true));
        return count != 0;
    }

    @Override
    public long getAvailableNotesCountForDownloadFromServer() {
        // Counts notes that are already synced (needSync false) but whose body is not downloaded,
        // skipping temp, trashed and erased notes.
        return getUserModelsCount(new DaoGetRequest()
                .equalTo("needSync", false)
                .equalTo("isTemp", false)
                .equalTo("isDownloaded", false)
                .anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"}));
    }

    @Override
    public Pair<String, String> getAvailableNoteForDownloadFromServer() {
        Pair<String, String> pair = null;
        DaoGetRequest daoGetRequest = new DaoGetRequest()
                .equalTo("needSync", false)
                .equalTo("isTemp", false)
                .equalTo("isDownloaded", false)
                .anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"});
        List<NoteObj> listNoteObj = getUserModels(daoGetRequest);
        // NoteComparator, built with the reminder DAO, decides which candidate comes first. An
        // empty list leaves pair null.
        Collections.sort(listNoteObj, new NoteComparator(getReminderObjDao()));
        if (listNoteObj.size() > 0) {
            NoteObj note = listNoteObj.get(0);
            // The pair holds the note's globalId first and its title second.
            pair = new Pair<>(note.getGlobalId(), note.getTitle());
        }
        return pair;
    }

    @Override
    public boolean isNoteMoreTrafficLimit(String noteGlobalId, String orgGlobalId) {
        boolean isMoreLimit = false;
        // Any exception from the size or workspace lookups leaves the answer false.
        try {
            float noteSize = getNeedForUploadNoteSizeInBytes(noteGlobalId);
            IWorkSpace orgWorkSpace = DaoProvider.getWorkSpaceDao().get(orgGlobalId);
            // An unknown workspace means no limit applies here, so the answer is false.
            if (orgWorkSpace == null)
                return false;
            // Remaining traffic is limit minus usage, and a note exactly as large as what is left
            // already counts as over. Example: limit 1000 and usage 900 leave 100; a note of 100
            // gives 100 >= 100, so true.
            long availableTraffic = orgWorkSpace.getLimitTraffic() - orgWorkSpace.getUsageTraffic();
            if (noteSize >= availableTraffic)
                isMoreLimit = true;
        } catch (Exception e) {
        }
        return isMoreLimit;
    }

    @Override
    public boolean isNoteMoreTrafficLimitWithAttach(String noteGlobalId,
                                                    String orgGlobalId,
                                                    String attachGlobalId) {
        boolean isMoreLimit = false;
        try {
            // Starts from the note's pending upload size. The given attachment's full size is
            // added only when both the note and the attachment record exist. Example: pending 400
            // plus attachment 300 is 700; with limit 1000 and usage 400, 700 >= 600, so true.
            float noteSize = getNeedForUploadNoteSizeInBytes(noteGlobalId);
            NoteObj noteObj = getUserModel(noteGlobalId);
            if (isValid(noteObj)) {
                AttachmentObj attachmentObj = getAttachmentObjDao().getUserModel(attachGlobalId);
                if (attachmentObj != null)
                    noteSize += attachmentObj.realmGet$size();
            }
            IWorkSpace orgWorkSpace = DaoProvider.getWorkSpaceDao().get(orgGlobalId);
            if (orgWorkSpace == null)
                return false;
            long availableTraffic = orgWorkSpace.getLimitTraffic() - orgWorkSpace.getUsageTraffic();
            if (noteSize >= availableTraffic)
                isMoreLimit = true;
        } catch (Exception e) {
        }
        return isMoreLimit;
    }

    @Override
    public float getNeedForUploadNoteSizeInBytes(String noteId) {
        // The sum is the text's byte length plus the attachment DAO's size for attachments still
        // to upload. It is 0 for a missing or invalid note. Unlike getNoteSize, the short text is
        // not counted.
        float noteSize = 0;
        NoteObj noteObj = getUserModel(noteId);
        if (isValid(noteObj)) {
            noteSize = noteObj.getText().getBytes().length;
            noteSize += getAttachmentObjDao().getNoteAttachmentsForUploadSizeInBytes(noteId);
        }
        return noteSize;
    }

    @Override
    public boolean checkIfCanGetSharedLinkNote(String noteId) {
        // Authorization is read before the note lookup, but it only matters for notes that exist
        // on the server.
        boolean isAuth = NimbusSDK.getAccountManager().isAuthorized();
        boolean isOnline = true;
        NoteObj noteObj = getUserModel(noteId);
        // A missing note, or one not stored on the server, gives false without checking the
        // connection.
        if (noteObj != null && noteObj.isExistOnServer()) {
            try {
                // Either exception from canConnect is treated as being offline.
                isOnline = ConnectionChecker.canConnect();
            } catch (OnlyWifiConnectionException e) {
                isOnline = false;
            } catch (NoConnectionException e) {
                isOnline = false;
            }
            if (isAuth && isOnline) return true;
            else return false;
        } else {
            return false;
        }
    }

    @Override
    public Observable<String> shareNote(String globalId) {
        // The chain starts from ObservableCompat.getAsync(), and the server call runs in the first
        // flatMap. The local update happens only after the call emits a value, so a failed call
        // leaves the shared flag unchanged and passes the error to the subscriber.
        return ObservableCompat.getAsync().flatMap(obj -> {
            return NimbusSDK.getApi().shareNote(globalId);
        }).flatMap(obj -> {
            NoteObj noteObj = getUserModel(globalId);
            if (isValid(noteObj)) {
                noteObj.setShared(true);
                upSert(noteObj);
            }
            // Passes the server's string on unchanged.
            return Observable.just(obj);
        });
    }

    @Override
    public Observable<String> unShareNote(String globalId) {
        return ObservableCompat.getAsync().flatMap(obj -> {
            return NimbusSDK.getApi().unShareNote(globalId);
        }).flatMap(obj -> {
            NoteObj noteObj = getUserModel(globalId);
            if (isValid(noteObj)) {
                noteObj.setShared(false);
                upSert(noteObj);
            }
            // Unlike shareNote, this emits the note's globalId rather than the server's value.
            return Observable.just(globalId);
        });
    }

    @Override
    public void deleteNoteReminder(String globalId, Function0<Unit> result) {
        // The reminder is deleted first, and the note is loaded and cleared only inside that
        // deletion's callback; result runs after the final upSert. The lambdas return null because
        // they implement Kotlin function types returning Unit.
        getReminderObjDao().deleteReminder(globalId, () -> {
            this.getUserModel(globalId, note -> {
                note.setTemp(false);
                note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                note.setReminderLabel(null);
                note.setNeedSync(true);
                note.refreshReminderUpdateTime();
                this.upSert(note, result);
                return null;
            });
            return null;
        });
    }

    @Override
    public long getTagNotesCount(String tag) {
        // Wrapping the tag in double quotes makes the substring test match a whole quoted tag in
        // the stored tags text. So "work" does not match a tag "homework".
        return getUserModelsCount(new DaoGetRequest()
                .equalTo("isTemp", false)
                .anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"})
                .contains("tags", "\"" + tag + "\""));
    }

    @Override
    public void deleteTagInNotes(String tag, Function0<Unit> result) {
        // Unlike getTagNotesCount, this search also includes temp, trashed and erased notes.
        List<NoteObj> listNoteObj = getUserModels(new DaoGetRequest()
                .contains("tags", "\"" + tag + "\""));
        for (NoteObj obj : listNoteObj) {
            List<String> tags = obj.getTags();
            // List.remove(Object) drops only the first equal entry. needSync and syncDate are left
            // untouched.
            tags.remove(tag);
            obj.setTags(tags);
        }
        // All changed notes are saved in a single upSert call, with result passed along to it. If
        // no note matches, the list is empty.
        upSert(listNoteObj, result);
    }

    @Override
    public String getAvailableForRestoreNoteParentId(String noteGlobalId) {
        // "default" is the fallback parent when the note, or a usable folder for it, is missing.
        String parentId = "default";
        FolderObjDao folderObjDao = getFolderObjDao();
        NoteObj noteObj = getUserModel(noteGlobalId);
        if (isValid(noteObj)) {
            // rootParentId, set when the note went to trash, wins over parentId. A null or empty
            // rootParentId falls back to parentId.
            String restoreFolderGlobalID = TextUtils.isEmpty(noteObj.getRootParentId())
                    ? noteObj.getParentId()
                    : noteObj.getRootParentId();
            FolderObj folderObj = folderObjDao.getUserModel(restoreFolderGlobalID);
            // The target folder must exist, be valid and not be in trash; otherwise the note goes
            // to "default".
            if (folderObj != null && folderObj.isValid() && !folderObj.isInTrash()) {
                parentId = folderObj.realmGet$globalId();
            }
        }
        return parentId;
    }

    @Override
    public void updateNoteTodo(NoteObj obj, long countTodo, boolean needUpSert, Function0<Unit> result) {
        // For an invalid note nothing is saved and result is never invoked.
        if (isValid(obj)) {
            // needUpSert true keeps the note as a temp record that is not queued for sync. False
            // makes it permanent and queues it for sync. Both cases mark it downloaded.
            obj.setNeedSync(!needUpSert);
            obj.setTemp(needUpSert);
            obj.setDownloaded(true);
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            obj.setTodoCount(countTodo);
            // The update time is in whole seconds: 12345678 ms becomes 12345.
            obj.setTodoCountUpdateTime(null, new Date().getTime() / 1000);
            this.upSert(obj, result);
        }
    }

    @Override
    public void updateNoteFromAttachmentsCount(String globalId, long attCount, Function0<Unit> result) {
        // Marks the note permanent, downloaded and queued for sync, then stores the given
        // attachment count.
        getUserModel(globalId, obj -> {
            obj.setNeedSync(true);
            obj.setTemp(false);
            obj.setDownloaded(true);
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            obj.setAttachmentsInListCount(attCount);
            this.upSert(obj, result);
            return null;
        });
    }

    @Override
    public void updateReminderLabel(String globalId, String label, Function0<Unit> result) {
        // The label is stored as given, so a null label clears it, just as deleteNoteReminder
        // does.
        getUserModel(globalId, obj -> {
            obj.setNeedSync(true);
            obj.setTemp(false);
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            obj.setReminderLabel(label);
            upSert(obj, result);
            return null;
        });
    }

    @Override
    public boolean isNoteReminderExist(String globalId) {
        // False for a missing or invalid note as well as for a note without a reminder.
        NoteObj noteObj = this.getUserModel(globalId);
        if (isValid(noteObj) && noteObj.isReminderExist()) {
            return true;
        }
        return false;
    }

    @Override
    public void updateNotePlace(String globalId,
                                double latitude,
                                double longitude,
                                Function0<Unit> result) {
        getUserModel(globalId, obj -> {
            obj.setNeedSync(true);
            obj.setTemp(false);
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            obj.setLocation(latitude, longitude);
            this.upSert(obj, result);
            return null;
        });
    }

    @Override
    public void restoreNoteFromTrash(String globalId, Function0<Unit> result) {
        getUserModel(globalId, obj -> {
            // This must run before rootParentId is cleared, because the restore target is read
            // from rootParentId. The temp flag is left as it is.
            obj.setParentId(getAvailableForRestoreNoteParentId(globalId));
            obj.setRootParentId(null);
            obj.setNeedSync(true);
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            this.upSert(obj, result);
            return null;
        });
    }

    @Override
    public void eraseNoteFromTrash(String globalId, Function0<Unit> result) {
        // Pending attachment uploads for the note are cancelled before it is marked erased. The
        // record stays, with parentId "ERASED_FROM_TRASH" and needSync true. That keeps it out of
        // the total, folder and trash counts, though hasAvailableNotesForSync still sees it.
        RxAttachUploader.Companion.getInstance().cancelByNoteID(globalId);

        Profiler.Companion.getInstance().sendAction(new Profiler.Event.NoteRemoveAction());
        getUserModel(globalId, obj -> {
            obj.setParentId("ERASED_FROM_TRASH");
            obj.setRootParentId(null);
            obj.setNeedSync(true);
            // Unlike the other edits, this stamps dateUpdated rather than syncDate.
            obj.setDateUpdated(DateTime.getCurrentTimeInSeconds());
            this.upSert(obj, result);
            return null;
        });

    }

    @Override
    public void changeNoteFolder(String oldFolderGlobalId,
                                 String newFolderGlobalId,
                                 Function0<Unit> result) {
        // The record loaded is the one whose globalId is oldFolderGlobalId, and newFolderGlobalId
        // becomes its parentId.
        getUserModel(oldFolderGlobalId, obj -> {
            obj.setParentId(newFolderGlobalId);
            obj.setNeedSync(true);
            obj.setTemp(false);
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            this.upSert(obj, result);
            return null;
        });
    }

    @Override
    public void moveNoteToTrash(String globalId, Function0<Unit> result) {
        getUserModel(globalId, obj -> {
            // The current parent must be copied to rootParentId before parentId becomes "trash".
            // In the other order, rootParentId would hold "trash" and restoring would lose the
            // original folder.
            obj.setRootParentId(obj.getParentId());
            obj.setParentId("trash");
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            obj.setNeedSync(true);
            this.upSert(obj, result);
            return null;
        });
    }

    @Override
    public void updateNoteFromEditor(String globalId,
                                     String title,
                                     String shortText,
                                     String text,
                                     long attachmentsInListCount,
                                     boolean isTextAttachmentNote,
                                     boolean isNoteWasChanged,
                                     boolean updateSyncDate,
                                     Function0<Unit> result) throws RuntimeException {
        // The new text of a text-attachment note goes encrypted into its text attachment, before
        // the transaction, as NoteObjDaoImpl.updateNoteFromEditorI does.
        if (isTextAttachmentNote) {
            new NoteCryptManager().updateEncryptNoteFromEditor(globalId, text);
        }
        getUserModel(globalId, obj -> {
            // Every editor save makes the note permanent.
            obj.setTemp(false);
            obj.setTitle(title);

            // A text-attachment note keeps no body of its own: its short text becomes empty and
            // its text null. Other notes drop any text attachment link, and a null shortText keeps
            // the old short text.
            if (isTextAttachmentNote) {
                obj.setShortText("");
                try {
                    // A failing setText is only logged, so the title, dates and counts are still
                    // saved.
                    obj.setText(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                obj.setTextAttachmentGlobalId(null);
                if (shortText != null)
                    obj.setShortText(shortText);
                try {
                    obj.setText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With updateSyncDate, dateUpdated copies syncDate, so both hold the same second.
            if (updateSyncDate) {
                obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                obj.setDateUpdated(obj.getSyncDate());
            }
            // needSync is only ever raised here, never cleared, so saving an unchanged note keeps
            // any sync that is already pending.
            if (isNoteWasChanged) {
                obj.setNeedSync(true);
            }
            obj.setAttachmentsInListCount(attachmentsInListCount);
            upSert(obj, result);
            return null;
        });
    }

    @Override
    public void updateNoteReminderLabel(String globalId, Function0<Unit> result) {
        getUserModel(globalId, obj -> {
            // The label is read from the reminder stored under the note's own globalId. needSync
            // is not raised.
            obj.setReminderLabel(getReminderObjDao().getUserModel(globalId).realmGet$label());
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            this.upSert(obj, result);
            return null;
        });
    }

    @Override
    public void updateNoteFromTodoTabOneNoteWidget(String globalId,
                                                   long count, Function0<Unit> result) {
        getUserModel(globalId, obj -> {
            obj.setNeedSync(true);
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            obj.setTodoCount(count);
            obj.setTodoCountUpdateTime(null, new Date().getTime() / 1000);
            this.upSert(obj, result);
            return null;
        });
    }

    @Override
    public void updateNoteFromRemovedAttachmentItems(String globalId, Function0<Unit> result) {
        getUserModel(globalId, obj -> {
            // Recounts the in-list attachments from the attachment DAO instead of taking a count
            // from the caller.
            long attachment = getAttachmentObjDao().getNoteAttachmentsInListCount(globalId);
            // dateUpdated moves forward by exactly one, for example from 500 to 501, instead of to
            // the current time. needSync is not raised.
            obj.setDateUpdated(obj.getDateUpdated() + 1);
            obj.setAttachmentsInListCount(attachment);
            this.upSert(obj, result);
            return null;
        });
    }

    @Override
    public void addNoteToFavorite(String globalID, Function0<Unit> result) {
        getUserModel(globalID, obj -> {
            // Adding to favorites raises needSync and stamps syncDate, so the flag reaches the
            // server on the next sync.
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            obj.setNeedSync(true);
            obj.setIsFavorite(true);
            upSert(obj, result);
            return null;
        });
    }

    @Override
    public void removeNoteFromFavorite(String globalID, Function0<Unit> result) {
        getUserModel(globalID, obj -> {
            // Mirrors addNoteToFavorite, clearing the flag and queueing the note for sync.
            obj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            obj.setNeedSync(true);
            obj.setIsFavorite(false);
            upSert(obj, result);
            return null;
        });
    }
}
