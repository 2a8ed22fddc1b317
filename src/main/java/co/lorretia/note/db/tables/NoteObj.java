/*
 * Realm-stored note record: list fields such as title, colour, tags, location, reminder and to-do
 * flags live in the row, while the body lives in a per-note file named after globalId, encrypted
 * with globalId as the key, and is read and written through RxJava pipelines that block the
 * caller. For each synced field it keeps two times in seconds, one the server sent and one stamped
 * for local changes. The two-argument setters store a value together with the server's time, and
 * the hasXChange checks compare a new server time against the later of the two stored times.
 * getSyncEntity gathers fields, body, tags, reminder and to-dos into the upload entity, and
 * getPreviewImage and refreshNotePreview work out the picture shown for the note in lists.
 */
package co.lorretia.note.db.tables;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.BuiltInConverter;
import co.lorretia.core.utils.BuiltInSerializers;
import co.lorretia.core.utils.EDTools;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.db.table.Version;
import co.lorretia.nimbusnote.exceptions.NoteContentIsEmptyException;
import co.lorretia.note.adapter.beans.LazyModel;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.utils.reminders.ReminderLabelUtils;

import com.norneno.nimbussdk.net.exception.DevicePermissionError;
import com.norneno.nimbussdk.net.exception.EncryptionError;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@RealmClass
public class NoteObj extends RealmObject implements LazyModel{

    /**
     * Colour names are kept as hex strings without a leading "#", which setColor adds before
     * parsing. Each one has an int partner for code that needs the parsed form, and
     * COLOR_WHITE_INT is 0, the same value setColor stores when it cannot parse a colour.
     */
    @Ignore
    public static final String COLOR_WHITE = "FFFFFF";

    @Ignore
    public static final int COLOR_WHITE_INT = 0;

    @Ignore
    public static final String COLOR_NAVY_BLUE = "5573A7";

    @Ignore
    public static final int COLOR_NAVY_BLUE_INT = -11177049;

    @Ignore
    public static final String COLOR_BLUE = "42A5F5";

    @Ignore
    public static final int COLOR_BLUE_INT = -12409355;

    @Ignore
    public static final String COLOR_GREEN = "8BC34A";

    @Ignore
    public static final int COLOR_GREEN_INT = -7617718;

    @Ignore
    public static final String COLOR_VIOLET = "B39DDB";

    @Ignore
    public static final int COLOR_VIOLET_INT = -5005861;

    @Ignore
    public static final String COLOR_ORANGE = "FDA639";

    @Ignore
    public static final int COLOR_ORANGE_INT = -154055;

    @Ignore
    public static final String COLOR_YELLOW = "FAC92F";

    @Ignore
    public static final int COLOR_YELLOW_INT = -341713;

    @Ignore
    public static final String COLOR_RED = "ED5454";

    @Ignore
    public static final int COLOR_RED_INT = -1223596;

    // Note types:

    @Ignore
    public static final String ROLE_NOTE = "note";

    /**
     * Values for the role field, which tells what kind of note this is.
     */
    @Ignore
    public static final String ROLE_PAINT = "paint";

    @Ignore
    public static final String ROLE_AUDIO = "audio";

    @Ignore
    public static final String ROLE_VIDEO = "video";

    @Ignore
    public static final String ROLE_CLIP = "clip";

    @Ignore
    public static final String ROLE_PICTURE = "picture";

    @Ignore
    public static final String ROLE_WATCHES_TEXT = "watches_text";

    @Ignore
    public static final String ROLE_PLACE_REMINDER = "place_reminder";

    @Ignore
    public static final String ROLE_TIME_REMINDER = "time_reminder";

    @Ignore
    public static final String ROLE_TODO = "todo";

    /**
     * isBusinessCard compares role against this value.
     */
    @Ignore
    public static final String ROLE_BUSINESS_CARD = "business_card";

    /**
     * Primary key. It also names the body file (<globalId>.nnf in the account's notes folder), is
     * the key passed to EDTools.encrypt and decrypt, and getUniqueId hashes it, so renaming a
     * note's id leaves its body file behind under the old name.
     */
    @PrimaryKey
    public String globalId;
    /**
     * Sort position, sent unchanged in the upload entity.
     */
    public long index;
    /**
     * Workspace of the note; refreshNotePreview passes "" in its place when it is null.
     */
    public String workSpaceId;
    public String rootParentId;
    /**
     * Folder id. The values "trash" and "ERASED_FROM_TRASH" make isInTrash report true.
     */
    public String parentId;
    private String title;
    /**
     * Lower-case copy of title. Only setTitle(String) keeps it in step, while realmSet$title
     * writes title alone.
     */
    private String titleInsensitive;
    private String color;
    /**
     * Parsed form of color, derived by setColor. It is 0 when color is empty or cannot be parsed.
     */
    private int colorInt;
    public String shortText;
    public String type;
    public String role; // global string constants ROLE_* (ex: ROLE_NOTE)
    /**
     * 1 marks an encrypted note. getSyncEntity sends the body only when this is 0, and
     * isEncrypted() and isInEncrypt() both test for exactly 1.
     */
    public int isEncrypted;
    public String uniqueUserName;
    public String textAttachmentGlobalId;
    /**
     * 1 means the note may be edited (see isEditMode); setEditnote can store any other int.
     */
    public int editnote;
    /**
     * dateAdded and dateUpdated are the two orderings getNotesListDate chooses between.
     */
    public long dateAdded;
    public long dateUpdated;
    /**
     * Stored as 1 or 0 by setIsFavorite; isFavorite treats any value but 1 as not favourite.
     */
    public int favorite;
    public boolean needSync;
    public boolean isDownloaded;
    public boolean existOnServer;
    private boolean isShared;
    public boolean isMoreThanLimit;
    /**
     * Path of the body's first picture. refreshNotePreview uses it only while that file exists,
     * and getPreviewImage uses it as the last fallback.
     */
    private String firstImage;
    public String url;
    /**
     * Tag list serialized by BuiltInSerializers into one string column; null means no tags.
     */
    private String tags;
    /**
     * isLocationExist is derived in setLocation and setLocationWithoutAddressLabel, and is true
     * only when both coordinates are non-zero.
     */
    private boolean isLocationExist;
    private double locationLat;
    private double locationLng;
    private String locationAddress;
    private boolean reminderExist;
    private boolean todoExist;
    private String reminderLabel;
    private long todoCount;
    private long attachmentsInListCount;
    private boolean attachmentsInListExist;
    private long syncDate;
    public boolean isTemp;
    /**
     * Set for a note whose folder is itself in the trash; isInTrash ORs it with the parentId
     * checks.
     */
    public boolean isMaybeInTrash;

    public long getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(long syncDate) {
        this.syncDate = syncDate;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public void setFirstImage(String firstImage) {
        this.firstImage = firstImage;
    }

    /**
     * Same test as isEncrypted(): only the value 1 counts.
     */
    public boolean isInEncrypt() {
        return isEncrypted == 1;
    }

    /**
     * role must be set, because the equals call is made on role and a null role throws
     * NullPointerException.
     */
    public boolean isBusinessCard() {
        return role.equals(NoteObj.ROLE_BUSINESS_CARD);
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    /**
     * Stores the coordinates, then derives the flag and the address. A coordinate that is exactly
     * 0 counts as no location, so (0, 30.5) clears the flag and the address becomes null. When
     * both are non-zero, blockingFirst holds the calling thread until ReminderLabelUtils yields an
     * address label, so this should not run on the main thread.
     */
    public void setLocation(double lat, double lng) {
        setLocationLat(lat);
        setLocationLng(lng);
        boolean isExistFlag = lat != 0 && lng != 0;
        setLocationExist(isExistFlag);
        String address = null;
        if (isExistFlag) {
            address = ReminderLabelUtils.getLocationReminderLabelAsObservable(lat, lng).blockingFirst();
        }
        setLocationAddress(address);
    }

    /**
     * Same flag rule as setLocation, but there is no address lookup and locationAddress keeps
     * whatever value it had, which may describe the old coordinates.
     */
    public void setLocationWithoutAddressLabel(double lat, double lng) {
        setLocationLat(lat);
        setLocationLng(lng);
        boolean isExistFlag = lat != 0 && lng != 0;
        setLocationExist(isExistFlag);
    }

    public double getLocationLat() {
        return locationLat;
    }

    private void setLocationLat(double locationLat) {
        this.locationLat = locationLat;
    }

    public double getLocationLng() {
        return locationLng;
    }

    private void setLocationLng(double locationLng) {
        this.locationLng = locationLng;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    private void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public boolean isLocationExist() {
        return isLocationExist;
    }

    private void setLocationExist(boolean locationExist) {
        isLocationExist = locationExist;
    }

    /**
     * Lists identify the selection by globalId, and isSelectInList returns true for every note.
     */
    @Override
    public String getSelectionId() {
        return globalId;
    }

    @Override
    public boolean isSelectInList() {
        return true;
    }

    public boolean isReminderExist() {
        return reminderExist;
    }

    public boolean isTodoExist() {
        return todoExist;
    }

    public String getReminderLabel() {
        return reminderLabel;
    }

    public long getTodoCount() {
        return todoCount;
    }

    private void setReminderExist(boolean reminderExist) {
        this.reminderExist = reminderExist;
    }

    private void setTodoExist(boolean todoExist) {
        this.todoExist = todoExist;
    }

    /**
     * Passing null clears reminderExist; any non-null label, even "", sets it.
     */
    public void setReminderLabel(@Nullable String reminderLabel) {
        this.reminderLabel = reminderLabel;
        setReminderExist(reminderLabel != null);
    }

    /**
     * The flag follows the count: 3 gives true, while 0 or a negative count gives false.
     */
    public void setTodoCount(long todoCount) {
        this.todoCount = todoCount;
        setTodoExist(todoCount > 0);
    }

    /**
     * Picks the date the list is sorted by: dateAdded for creation order, otherwise dateUpdated.
     */
    public long getNotesListDate(boolean isSortedByCreationDate) {
        return isSortedByCreationDate ? dateAdded : dateUpdated;
    }

    /**
     * Joins the tags with ", " and adds no trailing separator: ["work", "home"] gives "work,
     * home", one tag gives just that tag, and no tags give "".
     */
    public String getTagsAsString() {
        StringBuilder tagBuilder = new StringBuilder();
        List<String> tags = getTagsList();
        for (int i = 0; i < tags.size(); i++){
            tagBuilder.append(tags.get(i));
            if (i != tags.size() - 1) tagBuilder.append(", ");
        }
        return tagBuilder.toString();
    }

    public long getAttachmentsInListCount() {
        return attachmentsInListCount;
    }

    /**
     * Keeps attachmentsInListExist in step: a count of 2 gives true, 0 gives false.
     */
    public void setAttachmentsInListCount(long attachmentsInListCount) {
        this.attachmentsInListCount = attachmentsInListCount;
        setAttachmentsInListExist(attachmentsInListCount > 0);
    }

    public boolean isAttachmentsInListExist() {
        return attachmentsInListExist;
    }

    /**
     * Package-private; setAttachmentsInListCount is the public way to change the flag, since it
     * sets the flag from the count.
     */
    void setAttachmentsInListExist(boolean attachmentsInListExist) {
        this.attachmentsInListExist = attachmentsInListExist;
    }

    /**
     * Blocks until the body file is read and decrypted. Any failure, including a missing file
     * (NoteContentIsEmptyException), is printed and turned into "", so callers cannot tell an
     * empty body from an unreadable one; use getTextAsObservable to see the error.
     */
    public String getText() {
        String text;
        try {
            text = readNoteTextFromFile().blockingLast();
        } catch (Exception e) {
            text = "";
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Unlike getText this does not swallow errors. A subscriber gets NoteContentIsEmptyException
     * when the file is absent and the decrypt or IO error otherwise, and the read runs on a new
     * thread.
     */
    public Observable<String> getTextAsObservable() {
        return readNoteTextFromFile();
    }

    public List<String> getTags() {
        return getTagsList();
    }

    /**
     * A null column yields a fresh empty ArrayList; otherwise the list is whatever
     * deserializeStringList returns.
     */
    public List<String> getTagsList() {
        if (tags != null) return BuiltInSerializers.deserializeStringList(tags);
        return new ArrayList<>();
    }

    /**
     * Unlike getTagsList, this writes "" into the tags field when it is null, so it changes the
     * object's state.
     */
    public String[] getTagsArray() {
        if (tags == null) tags = "";
        return BuiltInConverter.getArrayFromList(BuiltInSerializers.deserializeStringList(tags));
    }

    /**
     * A null list is stored as the serialized empty list, not as null.
     */
    public void setTags(List<String> tags) {
        if (tags == null) tags = new ArrayList<>();
        this.tags = BuiltInSerializers.serializeStringList(tags);
    }

    public String getTitle() {
        return title;
    }

    /**
     * title must not be null, because toLowerCase is called on it. titleInsensitive is derived
     * with the device's default locale.
     */
    public void setTitle(String title) {
        this.title = title;
        this.titleInsensitive = title.toLowerCase();
    }

    public String getColor() {
        return color;
    }

    /**
     * The hex string is parsed with "#" added in front, so "42A5F5" goes to parseColor("#42A5F5").
     * A null, empty or blank color stores 0 without parsing, and a string parseColor rejects, such
     * as "zz", is caught and also stores 0; color itself keeps the raw value either way.
     */
    public void setColor(String color) {
        this.color = color;
        if (!StringUtils.isEmptyWithTrim(color)) {
            try {
                this.colorInt = android.graphics.Color.parseColor("#" + color);
            } catch (Exception exception) {
                this.colorInt = 0;
            }
        } else {
            this.colorInt = 0;
        }
    }

    /**
     * Returns the value setColor derived, which is 0 when no colour is set or it could not be
     * parsed.
     */
    public int getColorInt() {
        if (this.colorInt != 0) {
            return this.colorInt;
        } else {
            return 0;
        }
    }

    /**
     * Encrypts the text and writes it to the body file, blocking until the write ends. Errors from
     * the pipeline are rethrown to the caller.
     */
    public void setText(String text) throws Exception {
        writeNoteTextToFile(text);
    }

    @SuppressLint("CheckResult")
    private synchronized void writeNoteTextToFile(String string) throws Exception {
        final String key = globalId;
        // An empty or null body is stored as "<div></div>", so a later read always has something
        // to decrypt.
        final String originStr = TextUtils.isEmpty(string) ? "<div></div>" : string;
        final NoteObj noteObj = this;
        Observable.just(originStr)
                .subscribeOn(Schedulers.io())
                .flatMap(s -> Observable.create(emitter -> {
                    // Encrypted with globalId as the key. An empty result aborts with
                    // EncryptionError before any file is touched, so the old body stays as it was.
                    String encryptStr = EDTools.encrypt(key, s);
                    if (TextUtils.isEmpty(encryptStr)) {
                        emitter.onError(new EncryptionError(key));
                        return;
                    }
                    // Write into a temp file first, then replace the note file with it
                    String filePath = AccountCompat.getUserAttachementNotesFolderPath() + key + ".nnf";
                    // The temp file sits in the same folder as the target, with a "temp_" prefix,
                    // for example temp_<id>.nnf next to <id>.nnf, so the final step is a rename
                    // within one folder.
                    String acceleratedFilePath = AccountCompat.getUserAttachementNotesFolderPath() + "temp_" + key + ".nnf";
                    File acceleratedFile = new File(acceleratedFilePath);
                    BufferedWriter acceleratedWriteBuffer = null;
                    try {
                        if (!acceleratedFile.exists())
                            acceleratedFile.createNewFile();
                        acceleratedWriteBuffer = new BufferedWriter(new FileWriter(acceleratedFile));
                        acceleratedWriteBuffer.write(encryptStr);
                        acceleratedWriteBuffer.close();
                        acceleratedWriteBuffer = null;
                        // The old body is deleted first so that the rename finds no file in its
                        // way. If the process stops between the two steps, only the temp file
                        // holds the new body.
                        noteObj.deleteFile(filePath);
                        acceleratedFile.renameTo(new File(filePath));
                    } catch (IOException e) {
                        // A permission failure is also posted on the Bus as DevicePermissionError
                        // so the app can ask for access. The half-written temp file is then
                        // removed and the error is passed on.
                        if (e.getMessage().contains("Permission denied")) Bus.post(new DevicePermissionError(DevicePermissionError.Permission.READ_WRITE));
                        noteObj.deleteFile(acceleratedFilePath);
                        emitter.onError(e);
                    } finally {
                        // writer is non-null here only when the write or close failed before it
                        // was cleared, so this second close happens only on the failure path.
                        if (acceleratedWriteBuffer != null) {
                            try {
                                acceleratedWriteBuffer.flush();
                                acceleratedWriteBuffer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Emitted in finally, so it runs on the failure path as well as after a
                        // successful write.
                        emitter.onNext(true);
                    }
                    emitter.onComplete();
                }))
                .blockingLast();
    }

    /**
     * Tries up to three ways to remove the file and logs each outcome under the "Attachment" tag:
     * a plain delete, then a delete through the canonical path, then Context.deleteFile. An empty
     * path is ignored, and nothing is thrown to the caller.
     */
    private void deleteFile(String filePath) {
        if (StringUtils.isNotEmpty(filePath)) {
            File file = new File(filePath);
            String fileName = file.getName();
            file.delete();
            if (file.exists()) {
                try {
                    // The canonical form resolves symbolic links and relative parts, which can
                    // succeed where the plain path did not.
                    file.getCanonicalFile().delete();
                    if (!file.exists()) {
                        Log.d("Attachment", "REMOVE - " + fileName);
                    } else {
                        Log.d("Attachment", "NOT REMOVED - " + fileName);
                    }
                } catch (IOException e) {
                    Log.d("Attachment", "ERROR IN REMOVE - " + fileName);
                    Log.d("Attachment", "PREPARE FOR SECOND METHOD - " + fileName);
                    e.printStackTrace();
                }

                try {
                    if (file.exists()) {
                        // Context.deleteFile takes only a name and removes that file from the
                        // app's private files directory, so this step can only work for files kept
                        // there.
                        App.getGlobalAppContext().deleteFile(file.getName());
                        if (!file.exists()) {
                            Log.d("Attachment", "REMOVED IN SECOND METHOD- " + fileName);
                        } else {
                            Log.d("Attachment", "NOT REMOVED IN SECOND METHOD - " + fileName);
                        }
                    }
                } catch (Exception e) {
                    Log.d("Attachment", "ERROR IN SECOND METHOD - " + fileName);
                    e.printStackTrace();
                }
            } else {
                Log.d("Attachment", "REMOVE SUCCESS - " + fileName);
            }
        }
    }

    /**
     * Reads the body on a new thread, joins its lines with no separator, and decrypts the result
     * with globalId as the key. A file with the lines "ab" and "cd" is decrypted from "abcd". A
     * missing file becomes NoteContentIsEmptyException, and any other failure is printed and
     * emitted as is.
     */
    private Observable<String> readNoteTextFromFile() {
        final String globalId = getGlobalId();
        StringBuilder text = new StringBuilder();
        return Observable.just(text)
                .subscribeOn(Schedulers.newThread())
                .flatMap(str -> {
                    try {
                        File fl = new File(AccountCompat.getUserAttachementNotesFolderPath() + globalId + ".nnf");
                        BufferedReader br = new BufferedReader(new FileReader(fl));
                        String line;
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                        return Observable.just(EDTools.decrypt(globalId, text.toString()));
                    } catch (FileNotFoundException e) {
                        return Observable.error(new NoteContentIsEmptyException(globalId));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return Observable.error(e);
                    }
                });
    }

    /**
     * Hash of globalId for use as an int id. Two notes can collide, and a null globalId throws.
     */
    public int getUniqueId(){
        return globalId.hashCode();
    }

    /**
     * Finds the note's workspace and asks its attachment DAO whether an uploaded attachment of
     * this note is over the traffic limit. With no workspace found the answer is false. The
     * lookups run on the calling thread.
     */
    public boolean hasAttention() {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(globalId);
        if (workSpace != null) {
            AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao(workSpace.getLocalId());
            return attachmentObjDao.isUploadedAttachmentsMoreTrafficLimit(this.globalId, workSpace.getLocalId());
        }
        return false;
    }

    public void setShared(boolean shared) {
        this.isShared = shared;
    }

    public boolean isShared() {
        return isShared;
    }

    // ---------------------------------------------------------------- sync state

    /**
     * Per field, when the server last changed it (_serverUpdate) and when it was last changed here
     * (_userUpdate), in seconds. A two-argument setter below stores a value the server sent with
     * the server's time for it (null: times unchanged); the one-argument setters leave the times
     * alone, and the DAOs stamp local changes through set...UpdateTime / refresh...UpdateTime.
     */
    private long globalId_serverUpdate;
    private long globalId_userUpdate;
    private long parentId_serverUpdate;
    private long parentId_userUpdate;
    private long rootParentId_serverUpdate;
    private long rootParentId_userUpdate;
    private long dateAdded_serverUpdate;
    private long dateAdded_userUpdate;
    private long dateUpdated_serverUpdate;
    private long dateUpdated_userUpdate;
    /**
     * preview and previewUrl each have their own pair of times, set through setPreview and
     * setPreviewUrl with the server's time.
     */
    private long preview_serverUpdate;
    private long preview_userUpdate;
    private long previewUrl_serverUpdate;
    private long previewUrl_userUpdate;
    private long type_serverUpdate;
    private long type_userUpdate;
    private long role_serverUpdate;
    private long role_userUpdate;
    private long title_serverUpdate;
    private long title_userUpdate;
    private long url_serverUpdate;
    private long url_userUpdate;
    private long locationLat_serverUpdate;
    private long locationLat_userUpdate;
    private long locationLng_serverUpdate;
    private long locationLng_userUpdate;
    private long isShared_serverUpdate;
    private long isShared_userUpdate;
    private long favorite_serverUpdate;
    private long favorite_userUpdate;
    private long editnote_serverUpdate;
    private long editnote_userUpdate;
    private long isEncrypted_serverUpdate;
    private long isEncrypted_userUpdate;
    private long color_serverUpdate;
    private long color_userUpdate;
    private long shortText_serverUpdate;
    private long shortText_userUpdate;
    private long tags_serverUpdate;
    private long tags_userUpdate;
    private long attachmentsInListCount_serverUpdate;
    private long attachmentsInListCount_userUpdate;
    private long todoCount_serverUpdate;
    private long todoCount_userUpdate;
    private long textAttachmentGlobalId_serverUpdate;
    private long textAttachmentGlobalId_userUpdate;
    /**
     * The textVersion times follow the V1/V2 format marker, separately from the text times that
     * follow the body itself.
     */
    private long textVersion_serverUpdate;
    private long textVersion_userUpdate;
    /**
     * needSyncTextV2 compares these two directly, and hasTextChange compares a server time against
     * the later of them.
     */
    private long text_serverUpdate;
    private long text_userUpdate;
    private long reminder_serverUpdate;
    private long reminder_userUpdate;
    private long attachments_serverUpdate;
    private long attachments_userUpdate;
    /** The attachment whose picture stands for the note in lists, and where the server keeps it. */
    private String preview;
    /**
     * Server address of the preview picture; getPreviewImage uses it when the preview attachment
     * is not on the device.
     */
    private String previewUrl;
    /** Version.V1 or V2 as 1 or 2. */
    private int textVersion;
    /** Set while the note could not be uploaded whole (e.g. an attachment over the limit). */
    private boolean hasSyncAttention;
    /**
     * Plain stored flag; the code here does not read it.
     */
    private boolean isImported;
    /** The workspace the note was shared into, while the sync handles it. */
    @Ignore
    private IWorkSpace sharedWorkSpace;

    /**
     * Shared pattern of all the two-argument time setters: a null argument leaves that time as it
     * was. For example (100L, null) sets only the server time, and (null, 120L) stamps only the
     * local one.
     */
    public void setGlobalIdUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) globalId_serverUpdate = serverUpdate;
        if (userUpdate != null) globalId_userUpdate = userUpdate;
    }

    public void setParentIdUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) parentId_serverUpdate = serverUpdate;
        if (userUpdate != null) parentId_userUpdate = userUpdate;
    }

    public void setRootParentIdUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) rootParentId_serverUpdate = serverUpdate;
        if (userUpdate != null) rootParentId_userUpdate = userUpdate;
    }

    public void setDateAddedUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) dateAdded_serverUpdate = serverUpdate;
        if (userUpdate != null) dateAdded_userUpdate = userUpdate;
    }

    public void setDateUpdatedUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) dateUpdated_serverUpdate = serverUpdate;
        if (userUpdate != null) dateUpdated_userUpdate = userUpdate;
    }

    public void setPreviewUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) preview_serverUpdate = serverUpdate;
        if (userUpdate != null) preview_userUpdate = userUpdate;
    }

    public void setPreviewUrlUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) previewUrl_serverUpdate = serverUpdate;
        if (userUpdate != null) previewUrl_userUpdate = userUpdate;
    }

    public void setTypeUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) type_serverUpdate = serverUpdate;
        if (userUpdate != null) type_userUpdate = userUpdate;
    }

    public void setRoleUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) role_serverUpdate = serverUpdate;
        if (userUpdate != null) role_userUpdate = userUpdate;
    }

    public void setTitleUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) title_serverUpdate = serverUpdate;
        if (userUpdate != null) title_userUpdate = userUpdate;
    }

    public void setUrlUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) url_serverUpdate = serverUpdate;
        if (userUpdate != null) url_userUpdate = userUpdate;
    }

    public void setLocationLatUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) locationLat_serverUpdate = serverUpdate;
        if (userUpdate != null) locationLat_userUpdate = userUpdate;
    }

    public void setLocationLngUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) locationLng_serverUpdate = serverUpdate;
        if (userUpdate != null) locationLng_userUpdate = userUpdate;
    }

    public void setSharedUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) isShared_serverUpdate = serverUpdate;
        if (userUpdate != null) isShared_userUpdate = userUpdate;
    }

    public void setFavoriteUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) favorite_serverUpdate = serverUpdate;
        if (userUpdate != null) favorite_userUpdate = userUpdate;
    }

    public void setEditNoteUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) editnote_serverUpdate = serverUpdate;
        if (userUpdate != null) editnote_userUpdate = userUpdate;
    }

    public void setEncryptUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) isEncrypted_serverUpdate = serverUpdate;
        if (userUpdate != null) isEncrypted_userUpdate = userUpdate;
    }

    public void setColorUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) color_serverUpdate = serverUpdate;
        if (userUpdate != null) color_userUpdate = userUpdate;
    }

    public void setShortTextUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) shortText_serverUpdate = serverUpdate;
        if (userUpdate != null) shortText_userUpdate = userUpdate;
    }

    public void setTagsUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) tags_serverUpdate = serverUpdate;
        if (userUpdate != null) tags_userUpdate = userUpdate;
    }

    public void setAttacmentInListCountUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) attachmentsInListCount_serverUpdate = serverUpdate;
        if (userUpdate != null) attachmentsInListCount_userUpdate = userUpdate;
    }

    public void setTodoCountUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) todoCount_serverUpdate = serverUpdate;
        if (userUpdate != null) todoCount_userUpdate = userUpdate;
    }

    public void setTextAttacmentGlobalIdUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) textAttachmentGlobalId_serverUpdate = serverUpdate;
        if (userUpdate != null) textAttachmentGlobalId_userUpdate = userUpdate;
    }

    public void setTextVersionUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) textVersion_serverUpdate = serverUpdate;
        if (userUpdate != null) textVersion_userUpdate = userUpdate;
    }

    public void setTextUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) text_serverUpdate = serverUpdate;
        if (userUpdate != null) text_userUpdate = userUpdate;
    }

    public void setReminderUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) reminder_serverUpdate = serverUpdate;
        if (userUpdate != null) reminder_userUpdate = userUpdate;
    }

    public void setAttachmentsUpdateTime(Long serverUpdate, Long userUpdate) {
        if (serverUpdate != null) attachments_serverUpdate = serverUpdate;
        if (userUpdate != null) attachments_userUpdate = userUpdate;
    }

    /**
     * Current time in whole seconds, the unit the update times are kept in; the division drops the
     * milliseconds.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The last known change of a field, whichever side made it.
     */
    private static long latest(long serverUpdate, long userUpdate) {
        return Math.max(serverUpdate, userUpdate);
    }


    /** The server's time of the field (null: unchanged), as the sync reads it. */
    public void setGlobalIdUpdateTime(Long serverUpdate) {
        // The one-argument time setters pass null as the local time, so only the server time is
        // written and local stamps stay as they were.
        setGlobalIdUpdateTime(serverUpdate, null);
    }

    public void setParentIdUpdateTime(Long serverUpdate) {
        setParentIdUpdateTime(serverUpdate, null);
    }

    public void setRootParentIdUpdateTime(Long serverUpdate) {
        setRootParentIdUpdateTime(serverUpdate, null);
    }

    public void setDateAddedUpdateTime(Long serverUpdate) {
        setDateAddedUpdateTime(serverUpdate, null);
    }

    public void setDateUpdatedUpdateTime(Long serverUpdate) {
        setDateUpdatedUpdateTime(serverUpdate, null);
    }

    public void setPreviewUpdateTime(Long serverUpdate) {
        setPreviewUpdateTime(serverUpdate, null);
    }

    public void setTypeUpdateTime(Long serverUpdate) {
        setTypeUpdateTime(serverUpdate, null);
    }

    public void setRoleUpdateTime(Long serverUpdate) {
        setRoleUpdateTime(serverUpdate, null);
    }

    public void setTitleUpdateTime(Long serverUpdate) {
        setTitleUpdateTime(serverUpdate, null);
    }

    public void setUrlUpdateTime(Long serverUpdate) {
        setUrlUpdateTime(serverUpdate, null);
    }

    public void setLocationLatUpdateTime(Long serverUpdate) {
        setLocationLatUpdateTime(serverUpdate, null);
    }

    public void setLocationLngUpdateTime(Long serverUpdate) {
        setLocationLngUpdateTime(serverUpdate, null);
    }

    public void setSharedUpdateTime(Long serverUpdate) {
        setSharedUpdateTime(serverUpdate, null);
    }

    public void setFavoriteUpdateTime(Long serverUpdate) {
        setFavoriteUpdateTime(serverUpdate, null);
    }

    public void setEditNoteUpdateTime(Long serverUpdate) {
        setEditNoteUpdateTime(serverUpdate, null);
    }

    public void setEncryptUpdateTime(Long serverUpdate) {
        setEncryptUpdateTime(serverUpdate, null);
    }

    public void setColorUpdateTime(Long serverUpdate) {
        setColorUpdateTime(serverUpdate, null);
    }

    public void setShortTextUpdateTime(Long serverUpdate) {
        setShortTextUpdateTime(serverUpdate, null);
    }

    public void setTagsUpdateTime(Long serverUpdate) {
        setTagsUpdateTime(serverUpdate, null);
    }

    public void setTextVersionUpdateTime(Long serverUpdate) {
        setTextVersionUpdateTime(serverUpdate, null);
    }

    public void setTextAttacmentGlobalIdUpdateTime(Long serverUpdate) {
        setTextAttacmentGlobalIdUpdateTime(serverUpdate, null);
    }

    public void setTextUpdateTime(Long serverUpdate) {
        setTextUpdateTime(serverUpdate, null);
    }

    /** A local change of the reminder, now. */
    public void refreshReminderUpdateTime() {
        // Stamps a local reminder change with now(). Other local stamps go through the
        // two-argument setters with an explicit time.
        reminder_userUpdate = now();
    }

    /** The server's time of the reminder (null: unchanged). */
    public void refreshReminderUpdateTime(Long serverUpdate) {
        // Same effect as setReminderUpdateTime(serverUpdate, null); the local reminder stamp stays
        // as it was.
        setReminderUpdateTime(serverUpdate, null);
    }

    public void refreshTodoCountUpdateTime(Long serverUpdate) {
        setTodoCountUpdateTime(serverUpdate, null);
    }

    public void refreshAttacmentsCountUpdateTime(Long serverUpdate) {
        setAttacmentInListCountUpdateTime(serverUpdate, null);
    }

    public void refreshAttachmentsUpdateTime(Long serverUpdate) {
        setAttachmentsUpdateTime(serverUpdate, null);
    }

    /** Whether the server changed the field after the last change known here. */
    public boolean hasTextChange(Long serverUpdate) {
        // With text_serverUpdate 100 and text_userUpdate 150, a server time of 120 gives false and
        // 160 gives true. An equal time or null gives false, so re-receiving the same version is
        // not treated as a change.
        return serverUpdate != null && serverUpdate > latest(text_serverUpdate, text_userUpdate);
    }

    public boolean hasReminderChange(Long serverUpdate) {
        return serverUpdate != null && serverUpdate > latest(reminder_serverUpdate, reminder_userUpdate);
    }

    public boolean hasTodoChange(Long serverUpdate) {
        return serverUpdate != null && serverUpdate > latest(todoCount_serverUpdate, todoCount_userUpdate);
    }

    public boolean hasAttachmentsInListCountChange(Long serverUpdate) {
        return serverUpdate != null && serverUpdate > latest(attachmentsInListCount_serverUpdate, attachmentsInListCount_userUpdate);
    }

    public boolean hasAttachmentsChange(Long serverUpdate) {
        return serverUpdate != null && serverUpdate > latest(attachments_serverUpdate, attachments_userUpdate);
    }

    /**
     * Later of the server and local times for parentId, for callers that order moves by time.
     */
    public long getParentIdLastUpdateTime() {
        return latest(parentId_serverUpdate, parentId_userUpdate);
    }

    public long getRootParentIdLastUpdateTime() {
        return latest(rootParentId_serverUpdate, rootParentId_userUpdate);
    }

    // ---------------------------------------------------------------- fields with the server's time

    public void setGlobalId(String globalId, Long serverUpdate) {
        // Each value-with-time setter below writes the value through its one-argument setter, so
        // derived fields (titleInsensitive, colorInt, flags) stay in step, then stores the server
        // time and leaves the local time alone.
        setGlobalId(globalId);
        setGlobalIdUpdateTime(serverUpdate, null);
    }

    public void setParentId(String parentId, Long serverUpdate) {
        setParentId(parentId);
        setParentIdUpdateTime(serverUpdate, null);
    }

    public void setRootParentId(String rootParentId, Long serverUpdate) {
        setRootParentId(rootParentId);
        setRootParentIdUpdateTime(serverUpdate, null);
    }

    public void setType(String type, Long serverUpdate) {
        setType(type);
        setTypeUpdateTime(serverUpdate, null);
    }

    public void setRole(String role, Long serverUpdate) {
        setRole(role);
        setRoleUpdateTime(serverUpdate, null);
    }

    public void setTitle(String title, Long serverUpdate) {
        setTitle(title);
        setTitleUpdateTime(serverUpdate, null);
    }

    public void setUrl(String url, Long serverUpdate) {
        setUrl(url);
        setUrlUpdateTime(serverUpdate, null);
    }

    /**
     * Goes through setLocation(lat, lng), so with both coordinates non-zero it blocks on the
     * address lookup before storing the two server times.
     */
    public void setLocation(double lat, double lng, Long latServerUpdate, Long lngServerUpdate) {
        setLocation(lat, lng);
        setLocationLatUpdateTime(latServerUpdate, null);
        setLocationLngUpdateTime(lngServerUpdate, null);
    }

    public void setShared(boolean shared, Long serverUpdate) {
        setShared(shared);
        setSharedUpdateTime(serverUpdate, null);
    }

    public void setIsFavorite(boolean favorite, Long serverUpdate) {
        setIsFavorite(favorite);
        setFavoriteUpdateTime(serverUpdate, null);
    }

    public void setEditMode(boolean editMode, Long serverUpdate) {
        setEditMode(editMode);
        setEditNoteUpdateTime(serverUpdate, null);
    }

    public void setEncrypted(boolean encrypted, Long serverUpdate) {
        setEncrypted(encrypted);
        setEncryptUpdateTime(serverUpdate, null);
    }

    public void setColor(String color, Long serverUpdate) {
        setColor(color);
        setColorUpdateTime(serverUpdate, null);
    }

    /**
     * preview has no one-argument setter, so it is written directly here.
     */
    public void setPreview(String preview, Long serverUpdate) {
        this.preview = preview;
        setPreviewUpdateTime(serverUpdate, null);
    }

    public void setPreviewUrl(String previewUrl, Long serverUpdate) {
        this.previewUrl = previewUrl;
        setPreviewUrlUpdateTime(serverUpdate, null);
    }

    public void setShortText(String shortText, Long serverUpdate) {
        setShortText(shortText);
        setShortTextUpdateTime(serverUpdate, null);
    }

    public void setTags(List<String> tags, Long serverUpdate) {
        setTags(tags);
        setTagsUpdateTime(serverUpdate, null);
    }

    public void setTextVersion(Version textVersion, Long serverUpdate) {
        setTextVersion(textVersion);
        setTextVersionUpdateTime(serverUpdate, null);
    }

    public void setTextAttachmentGlobalId(String textAttachmentGlobalId, Long serverUpdate) {
        setTextAttachmentGlobalId(textAttachmentGlobalId);
        setTextAttacmentGlobalIdUpdateTime(serverUpdate, null);
    }

    public void setAttachmentsInListCount(long count, Long serverUpdate) {
        setAttachmentsInListCount(count);
        setAttacmentInListCountUpdateTime(serverUpdate, null);
    }

    public void setTodoCount(long todoCount, Long serverUpdate) {
        setTodoCount(todoCount);
        setTodoCountUpdateTime(serverUpdate, null);
    }

    public void setDateAdded(long dateAdded, Long serverUpdate) {
        setDateAdded(dateAdded);
        setDateAddedUpdateTime(serverUpdate, null);
    }

    public void setDateUpdated(long dateUpdated, Long serverUpdate) {
        setDateUpdated(dateUpdated);
        setDateUpdatedUpdateTime(serverUpdate, null);
    }

    /** The body the server sent, with its time; a null text leaves the stored body. */
    public void setText(String text, Long serverUpdate, boolean fromServer) throws Exception {
        // The body is written before the time is stored. If the write throws, the text time stays
        // old, and hasTextChange still reports the server's body as new on the next sync.
        if (text != null) {
            setText(text);
        }
        setTextUpdateTime(serverUpdate, null);
    }

    /** As setText(text, serverUpdate, fromServer); a V2 body is stored as it comes, like a V1 one. */
    public void setText(String text, Long serverUpdate, boolean fromServer, boolean isV2Body) throws Exception {
        // isV2Body is not read, so V1 and V2 bodies take the same write path.
        setText(text, serverUpdate, fromServer);
    }

    /** The V2 body was changed here after the server's last body. */
    public boolean needSyncTextV2() {
        // True when a local stamp is newer than the server's: 200 against 150 gives true, and
        // equal times give false.
        return text_userUpdate > text_serverUpdate;
    }

    /**
     * The note as an upload sends it: its fields, tags, reminder, to-dos and the attachments just
     * uploaded. The body goes only for a V1 note that is not encrypted (a V2 body has its own
     * sync). isBackUp: the note is sent again because the server lost it; the entity is the same.
     */
    public com.norneno.nimbussdk.net.response.entities.SyncFullNoteUploadEntity getSyncEntity(boolean isBackUp, String workSpaceGlobalId,
                                                                                             List<com.norneno.nimbussdk.net.response.entities.AbstractAttachment> attachments) {
        // Builds the upload from the note's current row. The realmGet$ calls read the same fields
        // as the plain getters.
        com.norneno.nimbussdk.net.response.entities.SyncFullNoteUploadEntity entity =
                new com.norneno.nimbussdk.net.response.entities.SyncFullNoteUploadEntity(globalId, parentId);
        entity.root_parent_id = rootParentId;
        entity.index = realmGet$index();
        entity.date_added_user = realmGet$dateAdded();
        entity.date_updated_user = realmGet$dateUpdated();
        entity.type = type;
        entity.title = title;
        try {
            // The body is read, blocking, only when isEncrypted is 0 and the version is not V2; in
            // every other case text stays null.
            entity.text = realmGet$isEncrypted() == 0 && getTextVersion() != Version.V2 ? readNoteTextFromFile().blockingLast() : null;
        } catch (Exception e) {
            // A body that can't be read goes as none (null), so the server keeps its own text.
            e.printStackTrace();
        }
        entity.text_short = getShortText();
        entity.location_lat = getLocationLat();
        entity.location_lng = getLocationLng();
        entity.role = role;
        entity.editnote = realmGet$editnote();
        entity.color = color;
        entity.url = url;
        entity.is_encrypted = realmGet$isEncrypted();
        entity.favorite = realmGet$favorite();
        entity.text_attachment_global_id = realmGet$textAttachmentGlobalId();
        List<String> tagsList = getTagsList();
        // Null entries are removed so the uploaded tag list holds only real tags.
        tagsList.removeAll(java.util.Collections.singleton(null));
        entity.setTags(tagsList);
        // The reminder and to-do entities come from DAOs for the workspace the caller passes in,
        // keyed by this note's globalId.
        entity.setReminder(co.lorretia.note.db.dao.DaoProvider.getReminderObjDao(workSpaceGlobalId).getSyncReminderEntity(globalId));
        entity.setTodo(co.lorretia.note.db.dao.DaoProvider.getTodoObjDao(workSpaceGlobalId).getSyncTodoEntityList(globalId));
        entity.addAttachments(attachments);
        entity.workSpaceId = workSpaceGlobalId;
        return entity;
    }

    /**
     * Stores the note's list preview: its first image while that file is on the device, else
     * none (NotesPreviewMap, which tells the note's listeners).
     */
    public io.reactivex.Completable refreshNotePreview() {
        // Nothing runs until the Completable is subscribed. The image file is checked at that
        // time, so a picture deleted since firstImage was set gives a null preview, and a null
        // workSpaceId is passed as "".
        return io.reactivex.Completable.fromAction(() -> {
            String image = firstImage;
            String preview = image != null && new File(image).exists() ? image : null;
            co.lorretia.note.utils.NotesPreviewMap.INSTANCE.setPreview(workSpaceId == null ? "" : workSpaceId, globalId, preview);
        });
    }

    // ---------------------------------------------------------------- plain accessors

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getRootParentId() {
        return rootParentId;
    }

    public void setRootParentId(String rootParentId) {
        this.rootParentId = rootParentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getUniqueUserName() {
        return uniqueUserName;
    }

    public void setUniqueUserName(String uniqueUserName) {
        this.uniqueUserName = uniqueUserName;
    }

    public String getTextAttachmentGlobalId() {
        return textAttachmentGlobalId;
    }

    public void setTextAttachmentGlobalId(String textAttachmentGlobalId) {
        this.textAttachmentGlobalId = textAttachmentGlobalId;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public boolean isNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.isDownloaded = downloaded;
    }

    public boolean isExistOnServer() {
        return existOnServer;
    }

    public void setExistOnServer(boolean existOnServer) {
        this.existOnServer = existOnServer;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setTemp(boolean temp) {
        this.isTemp = temp;
    }

    /**
     * Only 1 counts as favourite; any other stored int reads as false.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }

    public void setIsFavorite(boolean favorite) {
        this.favorite = favorite ? 1 : 0;
    }

    /** Whether the note may be edited (editnote 1). */
    public boolean isEditMode() {
        return editnote == 1;
    }

    public void setEditMode(boolean editMode) {
        this.editnote = editMode ? 1 : 0;
    }

    /**
     * Stores the raw int. isEditMode treats only 1 as editable.
     */
    public void setEditnote(int editnote) {
        this.editnote = editnote;
    }

    public boolean isEncrypted() {
        return isEncrypted == 1;
    }

    public void setEncrypted(boolean encrypted) {
        this.isEncrypted = encrypted ? 1 : 0;
    }

    /**
     * Any stored value other than 2 reads as V1, including 0, which is an int field's default
     * before setTextVersion runs.
     */
    public Version getTextVersion() {
        return textVersion == 2 ? Version.V2 : Version.V1;
    }

    /**
     * Anything but V2, null included, is stored as 1.
     */
    public void setTextVersion(Version textVersion) {
        this.textVersion = textVersion == Version.V2 ? 2 : 1;
    }

    public String getPreview() {
        return preview;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public boolean hasSyncAttention() {
        return hasSyncAttention;
    }

    public void setSyncAttention(boolean hasSyncAttention) {
        this.hasSyncAttention = hasSyncAttention;
    }

    public boolean isImported() {
        return isImported;
    }

    public void setIsImported(boolean imported) {
        this.isImported = imported;
    }

    public IWorkSpace getSharedWorkSpace() {
        return sharedWorkSpace;
    }

    public void setSharedWorkSpace(IWorkSpace sharedWorkSpace) {
        this.sharedWorkSpace = sharedWorkSpace;
    }

    /** In the trash folder, or in a folder that is in the trash. */
    public boolean isInTrash() {
        // Compares with "trash".equals so a null parentId is allowed; a note with a null parentId
        // is in the trash only when isMaybeInTrash is set.
        return "trash".equals(parentId) || "ERASED_FROM_TRASH".equals(parentId) || isMaybeInTrash;
    }

    /** Whether an uploaded attachment of the note is over its workspace's limit. */
    public boolean hasAttachmentsAttention() {
        // Same result as hasAttention, which does the workspace and DAO lookups on the calling
        // thread.
        return hasAttention();
    }

    /** Whether that attachment of the note is over the workspace's limit. */
    public boolean hasAttachmentAttention(String attachmentGlobalId, IWorkSpace workSpace) {
        // Without a workspace there is no limit to compare against, so the answer is false.
        if (workSpace == null) {
            return false;
        }
        return DaoProvider.getAttachmentObjDao(workSpace.getLocalId())
                .isUploadedAttachmentMoreTrafficLimit(attachmentGlobalId, globalId, workSpace);
    }

    /**
     * Hands over where the note's list picture is: the preview attachment's file when it is on the
     * device, else the preview's address on the server, else the first picture of the body ("" if
     * there is none).
     */
    public void getPreviewImage(Function1<String, Unit> onPath) {
        // Calls onPath once, on the calling thread, before returning. The order is: the downloaded
        // preview attachment's local file, then previewUrl, then firstImage, then "". For example,
        // a preview whose attachment is not downloaded, with a null previewUrl, yields firstImage.
        // When no workspace is found, the DAO is asked with a null workspace id.
        String path = null;
        if (preview != null) {
            IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(globalId);
            AttachmentObj attachment = DaoProvider.getAttachmentObjDao(workSpace == null ? null : workSpace.getLocalId())
                    .getUserModel(preview);
            if (attachment != null && attachment.isDownloaded()) {
                path = attachment.getLocalPathWithFile();
            }
        }
        if (path == null) path = previewUrl;
        if (path == null) path = firstImage;
        onPath.invoke(path == null ? "" : path);
    }

    // ---------------------------------------------------------------- Realm accessors

    public String realmGet$globalId() {
        return globalId;
    }

    public void realmSet$globalId(String value) {
        this.globalId = value;
    }

    public long realmGet$index() {
        return index;
    }

    public void realmSet$index(long value) {
        this.index = value;
    }

    public String realmGet$workSpaceId() {
        return workSpaceId;
    }

    public void realmSet$workSpaceId(String value) {
        this.workSpaceId = value;
    }

    public String realmGet$rootParentId() {
        return rootParentId;
    }

    public void realmSet$rootParentId(String value) {
        this.rootParentId = value;
    }

    public String realmGet$parentId() {
        return parentId;
    }

    public void realmSet$parentId(String value) {
        this.parentId = value;
    }

    public String realmGet$title() {
        return title;
    }

    /**
     * Writes title alone; titleInsensitive keeps its old value unless setTitle is used.
     */
    public void realmSet$title(String value) {
        this.title = value;
    }

    public String realmGet$titleInsensitive() {
        return titleInsensitive;
    }

    public void realmSet$titleInsensitive(String value) {
        this.titleInsensitive = value;
    }

    public String realmGet$color() {
        return color;
    }

    /**
     * Writes color alone; colorInt is not re-parsed.
     */
    public void realmSet$color(String value) {
        this.color = value;
    }

    public int realmGet$colorInt() {
        return colorInt;
    }

    public void realmSet$colorInt(int value) {
        this.colorInt = value;
    }

    public String realmGet$shortText() {
        return shortText;
    }

    public void realmSet$shortText(String value) {
        this.shortText = value;
    }

    public String realmGet$type() {
        return type;
    }

    public void realmSet$type(String value) {
        this.type = value;
    }

    public String realmGet$role() {
        return role;
    }

    public void realmSet$role(String value) {
        this.role = value;
    }

    public int realmGet$isEncrypted() {
        return isEncrypted;
    }

    public void realmSet$isEncrypted(int value) {
        this.isEncrypted = value;
    }

    public String realmGet$uniqueUserName() {
        return uniqueUserName;
    }

    public void realmSet$uniqueUserName(String value) {
        this.uniqueUserName = value;
    }

    public String realmGet$textAttachmentGlobalId() {
        return textAttachmentGlobalId;
    }

    public void realmSet$textAttachmentGlobalId(String value) {
        this.textAttachmentGlobalId = value;
    }

    public int realmGet$editnote() {
        return editnote;
    }

    public void realmSet$editnote(int value) {
        this.editnote = value;
    }

    public long realmGet$dateAdded() {
        return dateAdded;
    }

    public void realmSet$dateAdded(long value) {
        this.dateAdded = value;
    }

    public long realmGet$dateUpdated() {
        return dateUpdated;
    }

    public void realmSet$dateUpdated(long value) {
        this.dateUpdated = value;
    }

    public int realmGet$favorite() {
        return favorite;
    }

    public void realmSet$favorite(int value) {
        this.favorite = value;
    }

    public boolean realmGet$needSync() {
        return needSync;
    }

    public void realmSet$needSync(boolean value) {
        this.needSync = value;
    }

    public boolean realmGet$isDownloaded() {
        return isDownloaded;
    }

    public void realmSet$isDownloaded(boolean value) {
        this.isDownloaded = value;
    }

    public boolean realmGet$existOnServer() {
        return existOnServer;
    }

    public void realmSet$existOnServer(boolean value) {
        this.existOnServer = value;
    }

    public boolean realmGet$isShared() {
        return isShared;
    }

    public void realmSet$isShared(boolean value) {
        this.isShared = value;
    }

    public boolean realmGet$isMoreThanLimit() {
        return isMoreThanLimit;
    }

    public void realmSet$isMoreThanLimit(boolean value) {
        this.isMoreThanLimit = value;
    }

    public String realmGet$firstImage() {
        return firstImage;
    }

    public void realmSet$firstImage(String value) {
        this.firstImage = value;
    }

    public String realmGet$url() {
        return url;
    }

    public void realmSet$url(String value) {
        this.url = value;
    }

    public String realmGet$tags() {
        return tags;
    }

    public void realmSet$tags(String value) {
        this.tags = value;
    }

    public boolean realmGet$isLocationExist() {
        return isLocationExist;
    }

    public void realmSet$isLocationExist(boolean value) {
        this.isLocationExist = value;
    }

    public double realmGet$locationLat() {
        return locationLat;
    }

    public void realmSet$locationLat(double value) {
        this.locationLat = value;
    }

    public double realmGet$locationLng() {
        return locationLng;
    }

    public void realmSet$locationLng(double value) {
        this.locationLng = value;
    }

    public String realmGet$locationAddress() {
        return locationAddress;
    }

    public void realmSet$locationAddress(String value) {
        this.locationAddress = value;
    }

    public boolean realmGet$reminderExist() {
        return reminderExist;
    }

    public void realmSet$reminderExist(boolean value) {
        this.reminderExist = value;
    }

    public boolean realmGet$todoExist() {
        return todoExist;
    }

    public void realmSet$todoExist(boolean value) {
        this.todoExist = value;
    }

    public String realmGet$reminderLabel() {
        return reminderLabel;
    }

    public void realmSet$reminderLabel(String value) {
        this.reminderLabel = value;
    }

    public long realmGet$todoCount() {
        return todoCount;
    }

    public void realmSet$todoCount(long value) {
        this.todoCount = value;
    }

    public long realmGet$attachmentsInListCount() {
        return attachmentsInListCount;
    }

    /**
     * Writes the count alone; attachmentsInListExist is not updated as it is in
     * setAttachmentsInListCount.
     */
    public void realmSet$attachmentsInListCount(long value) {
        this.attachmentsInListCount = value;
    }

    public boolean realmGet$attachmentsInListExist() {
        return attachmentsInListExist;
    }

    public void realmSet$attachmentsInListExist(boolean value) {
        this.attachmentsInListExist = value;
    }

    public long realmGet$syncDate() {
        return syncDate;
    }

    public void realmSet$syncDate(long value) {
        this.syncDate = value;
    }

    public boolean realmGet$isTemp() {
        return isTemp;
    }

    public void realmSet$isTemp(boolean value) {
        this.isTemp = value;
    }

    public boolean realmGet$isMaybeInTrash() {
        return isMaybeInTrash;
    }

    public void realmSet$isMaybeInTrash(boolean value) {
        this.isMaybeInTrash = value;
    }
}
