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

@RealmClass
public class NoteObj extends RealmObject implements LazyModel{

    /**
     * White maps to 0 rather than the parsed value of FFFFFF, and 0 is also what setColor stores
     * for an empty or unparsable color.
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

    @Ignore
    public static final String ROLE_BUSINESS_CARD = "business_card";

    /**
     * globalId is the Realm key. It also names the body file and serves as its encryption key.
     */
    @PrimaryKey
    public String globalId;
    public long index;
    public String workSpaceId;
    public String rootParentId;
    public String parentId;
    private String title;
    /**
     * This is a lowercase copy of title and is kept in step only through setTitle.
     */
    private String titleInsensitive;
    private String color;
    private int colorInt;
    public String shortText;
    public String type;
    public String role; // global string constants ROLE_* (ex: ROLE_NOTE)
    /**
     * 1 means encrypted. isInEncrypt tests only for that value.
     */
    public int isEncrypted;
    public String uniqueUserName;
    public String textAttachmentGlobalId;
    public int editnote;
    public long dateAdded;
    public long dateUpdated;
    public int favorite;
    public boolean needSync;
    public boolean isDownloaded;
    public boolean existOnServer;
    private boolean isShared;
    public boolean isMoreThanLimit;
    private String firstImage;
    public String url;
    private String tags;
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

    public boolean isInEncrypt() {
        return isEncrypted == 1;
    }

    public boolean isBusinessCard() {
        // role must not be null here.
        return role.equals(NoteObj.ROLE_BUSINESS_CARD);
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public void setLocation(double lat, double lng) {
        setLocationLat(lat);
        setLocationLng(lng);
        // A location counts as present only when both coordinates are nonzero. For example, lat
        // 51.5 with lng 0 is treated as no location.
        boolean isExistFlag = lat != 0 && lng != 0;
        setLocationExist(isExistFlag);
        String address = null;
        if (isExistFlag) {
            // Blocks the calling thread until the first address label is emitted. This happens
            // only when both coordinates are nonzero.
            address = ReminderLabelUtils.getLocationReminderLabelAsObservable(lat, lng).blockingFirst();
        }
        // With no location the address becomes null, which clears any earlier label.
        setLocationAddress(address);
    }

    /**
     * Updates the coordinates and the exist flag but leaves the stored address as it was.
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

    public void setReminderLabel(@Nullable String reminderLabel) {
        this.reminderLabel = reminderLabel;
        // Any non-null label, even an empty one, marks a reminder as present.
        setReminderExist(reminderLabel != null);
    }

    public void setTodoCount(long todoCount) {
        this.todoCount = todoCount;
        setTodoExist(todoCount > 0);
    }

    /**
     * Chooses the date that the note list sorts by.
     */
    public long getNotesListDate(boolean isSortedByCreationDate) {
        return isSortedByCreationDate ? dateAdded : dateUpdated;
    }

    /**
     * Joins tags with ", ". For example, ["a", "b"] gives "a, b", and no tags give "".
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

    public void setAttachmentsInListCount(long attachmentsInListCount) {
        this.attachmentsInListCount = attachmentsInListCount;
        // The list flag follows the count: true only when the count is above 0.
        setAttachmentsInListExist(attachmentsInListCount > 0);
    }

    public boolean isAttachmentsInListExist() {
        return attachmentsInListExist;
    }

    void setAttachmentsInListExist(boolean attachmentsInListExist) {
        this.attachmentsInListExist = attachmentsInListExist;
    }

    public String getText() {
        String text;
        try {
            // Blocks the calling thread until the read finishes. Any failure, including a missing
            // file, returns "" instead of throwing.
            text = readNoteTextFromFile().blockingLast();
        } catch (Exception e) {
            text = "";
            e.printStackTrace();
        }
        return text;
    }

    public Observable<String> getTextAsObservable() {
        return readNoteTextFromFile();
    }

    public String getTags() {
        return tags;
    }

    public List<String> getTagsList() {
        // Null tags give a new empty list rather than null.
        if (tags != null) return BuiltInSerializers.deserializeStringList(tags);
        return new ArrayList<>();
    }

    public String[] getTagsArray() {
        // A null tags field is replaced with "" before deserializing.
        if (tags == null) tags = "";
        return BuiltInConverter.getArrayFromList(BuiltInSerializers.deserializeStringList(tags));
    }

    public void setTags(List<String> tags) {
        // A null list is stored as a serialized empty list, so tags is not null after this call.
        if (tags == null) tags = new ArrayList<>();
        this.tags = BuiltInSerializers.serializeStringList(tags);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // title must not be null. The lowercase copy uses the default locale.
        this.titleInsensitive = title.toLowerCase();
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
        if (!StringUtils.isEmptyWithTrim(color)) {
            try {
                // parseColor needs a leading '#', while color is stored without one. For example,
                // "42A5F5" is parsed as "#42A5F5".
                this.colorInt = android.graphics.Color.parseColor("#" + color);
            } catch (Exception exception) {
                this.colorInt = 0;
            }
        } else {
            this.colorInt = 0;
        }
    }

    /**
     * Returns the value setColor stored, with 0 when no valid color was set.
     */
    public int getColorInt() {
        if (this.colorInt != 0) {
            return this.colorInt;
        } else {
            return 0;
        }
    }

    public void setText(String text) throws Exception {
        writeNoteTextToFile(text);
    }

    @SuppressLint("CheckResult")
    private synchronized void writeNoteTextToFile(String string) throws Exception {
        final String key = globalId;
        // Null or empty text is stored as "<div></div>", so the note file never holds an empty
        // plaintext.
        final String originStr = TextUtils.isEmpty(string) ? "<div></div>" : string;
        final NoteObj noteObj = this;
        Observable.just(originStr)
                .subscribeOn(Schedulers.io())
                .flatMap(s -> Observable.create(emitter -> {
                    // The text is encrypted with globalId as the key. An empty result ends with
                    // EncryptionError before any file is touched.
                    String encryptStr = EDTools.encrypt(key, s);
                    if (TextUtils.isEmpty(encryptStr)) {
                        emitter.onError(new EncryptionError(key));
                        return;
                    }
                    // Write into a temp file first, then replace the note file with it
                    String filePath = AccountCompat.getUserAttachementNotesFolderPath() + key + ".nnf";
                    String acceleratedFilePath = AccountCompat.getUserAttachementNotesFolderPath() + "temp_" + key + ".nnf";
                    File acceleratedFile = new File(acceleratedFilePath);
                    BufferedWriter acceleratedWriteBuffer = null;
                    try {
                        if (!acceleratedFile.exists())
                            acceleratedFile.createNewFile();
                        acceleratedWriteBuffer = new BufferedWriter(new FileWriter(acceleratedFile));
                        acceleratedWriteBuffer.write(encryptStr);
                        // The old note file is removed before the rename, so renameTo never meets
                        // an existing target.
                        noteObj.deleteFile(filePath);
                        acceleratedFile.renameTo(new File(filePath));
                    } catch (IOException e) {
                        // A permission failure is also posted on the bus as a read/write
                        // DevicePermissionError. The temp file is then removed.
                        if (e.getMessage().contains("Permission denied")) Bus.post(new DevicePermissionError(DevicePermissionError.Permission.READ_WRITE));
                        noteObj.deleteFile(acceleratedFilePath);
                        emitter.onError(e);
                    } finally {
                        if (acceleratedWriteBuffer != null) {
                            try {
                                acceleratedWriteBuffer.flush();
                                acceleratedWriteBuffer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        emitter.onNext(true);
                    }
                    emitter.onComplete();
                }))
                .blockingSubscribe();
    }

    /**
     * Tries up to three ways to delete and never throws: the plain path, then the canonical path,
     * then Context.deleteFile. A null or empty path does nothing.
     */
    private void deleteFile(String filePath) {
        if (StringUtils.isNotEmpty(filePath)) {
            File file = new File(filePath);
            String fileName = file.getName();
            file.delete();
            if (file.exists()) {
                try {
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
                        // Context.deleteFile takes only the bare file name and looks for it in the
                        // app's private files directory, not in the original folder.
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
     * The body is read from "<notes folder><globalId>.nnf" and decrypted with globalId. Each
     * subscription runs on a new thread.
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
                        // readLine strips line separators, so the decrypted input is the file's
                        // lines joined without breaks.
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                        return Observable.just(EDTools.decrypt(globalId, text.toString()));
                    } catch (FileNotFoundException e) {
                        // A missing file becomes NoteContentIsEmptyException rather than a generic
                        // error.
                        return Observable.error(new NoteContentIsEmptyException(globalId));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return Observable.error(e);
                    }
                });
    }

    public int getUniqueId(){
        // The value comes from globalId.hashCode(), so two notes can share it. globalId must not
        // be null.
        return globalId.hashCode();
    }

    /**
     * Returns true only when the note's workspace is found and its uploaded attachments are over
     * the traffic limit. Both DAOs are queried on every call.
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
}
