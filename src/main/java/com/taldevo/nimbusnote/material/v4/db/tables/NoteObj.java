package com.taldevo.nimbusnote.material.v4.db.tables;

import ablack13.blackhole_core.utils.EDTools;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.taldevo.nimbusnote.account.AccountCompat;
import co.lorretia.note.adapter.beans.LazyModel;
import com.taldevo.nimbusnote.material.v4.db.utils.BuiltInConverter;
import com.taldevo.nimbusnote.material.v4.db.utils.BuiltInSerializers;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.reminders.ReminderLabelUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.realm.NoteObjRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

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
public class NoteObj extends RealmObject implements LazyModel, NoteObjRealmProxyInterface {

    public long index;

    public long syncDate;
    public String uniqueUserName;
    public boolean needSync;
    public boolean isMoreThanLimit;
    public boolean isDownloaded;

    public int isEncrypted;
    public String url;
    public String type;
    public String shortText;
    public String firstImage;

    /**
     * Primary key. It is also the file name stem and the value handed to encrypt and decrypt for
     * the note text, so changing it after text is written leaves the old file out of reach of
     * reads.
     */
    @PrimaryKey
    public String globalId;
    public String parentId;
    public String rootParentId;
    public String textAttachmentGlobalId;

    public int editnote;
    public int favorite;
    public long dateAdded;
    public long dateUpdated;
    /**
     * Tags are held as one string made by BuiltInSerializers.serializeStringList. The getters read
     * a null value as no tags.
     */
    private String tags;

    public boolean isMaybeInTrash;
    public boolean isTemp;
    public boolean existOnServer;

    public String role;

    private String title;
    /**
     * Only setTitle writes this lower-cased copy of title, which keeps the two in step.
     */
    private String titleInsensitive;

    private String color;
    /**
     * Parsed form of color, written by setColor. It is 0 when color is blank or fails to parse.
     */
    private int colorInt;

    @Ignore public static final String ROLE_NOTE = "note";
    @Ignore public static final String ROLE_EDIT = "edit";
    @Ignore public static final String ROLE_TODO = "todo";
    @Ignore public static final String ROLE_AUDIO = "audio";
    @Ignore public static final String ROLE_VIDEO = "video";
    @Ignore public static final String ROLE_PAINT = "paint";
    @Ignore public static final String ROLE_CLIP = "clip";
    @Ignore public static final String ROLE_PICTURE = "picture";
    @Ignore public static final String ROLE_PDF = "pdf";
    @Ignore public static final String ROLE_SCREENSHOT = "screenshot";
    @Ignore public static final String ROLE_SCREENCAST = "screencast";
    @Ignore public static final String ROLE_WATCHES_TEXT = "watches_text";
    @Ignore public static final String ROLE_WATCHES_AUDIO = "watches_audio";
    @Ignore public static final String ROLE_TIME_REMINDER = "time_reminder";
    @Ignore public static final String ROLE_PLACE_REMINDER = "place_reminder";

    @Ignore public static final String COLOR_RED = "ED5454";
    @Ignore public static final String COLOR_ORANGE = "FDA639";
    @Ignore public static final String COLOR_YELLOW = "FAC92F";
    @Ignore public static final String COLOR_GREEN = "8BC34A";
    @Ignore public static final String COLOR_BLUE = "42A5F5";
    @Ignore public static final String COLOR_NAVY_BLUE = "5573A7";
    @Ignore public static final String COLOR_VIOLET = "B39DDB";
    @Ignore public static final String COLOR_WHITE = "FFFFFF";

    @Ignore public static final int COLOR_RED_INT = -1223596;
    @Ignore public static final int COLOR_ORANGE_INT = -154055;
    @Ignore public static final int COLOR_YELLOW_INT = -341713;
    @Ignore public static final int COLOR_GREEN_INT = -7617718;
    @Ignore public static final int COLOR_BLUE_INT = -12409355;
    @Ignore public static final int COLOR_NAVY_BLUE_INT = -11177049;
    @Ignore public static final int COLOR_VIOLET_INT = -5005861;
    @Ignore public static final int COLOR_WHITE_INT = 0;

    private double locationLat;
    private double locationLng;
    /**
     * Both location setters derive this flag: it is true only when lat and lng are both non-zero.
     */
    private boolean isLocationExist;
    private String locationAddress;
    private boolean reminderExist;
    private boolean todoExist;
    private String reminderLabel;
    private long todoCount;
    private long attachmentsInListCount;
    private boolean attachmentsInListExist;

    public NoteObj() {
        // Only a Realm proxy subclass takes this branch. A plain new NoteObj skips it and stays an
        // unmanaged object backed by its own fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getGlobalId() {
        return realmGet$globalId();
    }

    public void setGlobalId(String globalId) {
        realmSet$globalId(globalId);
    }

    public void setLocation(double lat, double lng) {
        setLocationLat(lat);
        setLocationLng(lng);

        // A zero on either axis counts as no location. For example, (0, 30.5) stores both
        // coordinates but sets the flag false and leaves the address null.
        boolean isLocationExist = lat != 0 && lng != 0;
        setLocationExist(isLocationExist);

        String locationAddress = null;

        if (isLocationExist) {
            // blockingFirst waits on the calling thread for the first label the observable emits.
            // This setter can therefore stall on that lookup, and it throws if the observable
            // errors.
            locationAddress = ReminderLabelUtils.getLocationReminderLabelAsObservable(lat, lng)
                    .blockingFirst();
        }

        setLocationAddress(locationAddress);
    }

    /**
     * Same coordinate and flag rules as setLocation, but locationAddress is left untouched, so an
     * earlier address can remain next to the new coordinates.
     */
    public void setLocationWithoutAddressLabel(double lat, double lng) {
        setLocationLat(lat);
        setLocationLng(lng);

        boolean isLocationExist = lat != 0 && lng != 0;
        setLocationExist(isLocationExist);
    }

    public double getLocationLat() {
        return realmGet$locationLat();
    }

    private void setLocationLat(double locationLat) {
        realmSet$locationLat(locationLat);
    }

    public double getLocationLng() {
        return realmGet$locationLng();
    }

    private void setLocationLng(double locationLng) {
        realmSet$locationLng(locationLng);
    }

    public String getLocationAddress() {
        return realmGet$locationAddress();
    }

    private void setLocationAddress(String locationAddress) {
        realmSet$locationAddress(locationAddress);
    }

    public boolean isLocationExist() {
        return realmGet$isLocationExist();
    }

    private void setLocationExist(boolean locationExist) {
        realmSet$isLocationExist(locationExist);
    }

    @Override
    public String getSelectionId() {
        // Selection in lists is keyed by globalId.
        return realmGet$globalId();
    }

    @Override
    public boolean isSelectInList() {
        // Every note is selectable.
        return true;
    }

    public boolean isReminderExist() {
        return realmGet$reminderExist();
    }

    public boolean isTodoExist() {
        return realmGet$todoExist();
    }

    public String getReminderLabel() {
        return realmGet$reminderLabel();
    }

    public long getTodoCount() {
        return realmGet$todoCount();
    }

    private void setReminderExist(boolean reminderExist) {
        realmSet$reminderExist(reminderExist);
    }

    private void setTodoExist(boolean todoExist) {
        realmSet$todoExist(todoExist);
    }

    public void setReminderLabel(@Nullable String reminderLabel) {
        realmSet$reminderLabel(reminderLabel);
        // reminderExist is recomputed from the new label with StringUtils.isNotEmpty, so clearing
        // the label also clears the flag.
        setReminderExist(StringUtils.isNotEmpty(reminderLabel));
    }

    public void setTodoCount(long todoCount) {
        realmSet$todoCount(todoCount);
        // The flag is true only for a count above zero; 0 or a negative count sets it false.
        setTodoExist(todoCount > 0);
    }

    public long getNotesListDate(boolean isDateAddedSelected) {
        // true picks dateAdded and false picks dateUpdated.
        return isDateAddedSelected ? realmGet$dateAdded() : realmGet$dateUpdated();
    }

    public String getTagsAsString() {
        StringBuilder tags = new StringBuilder();

        List<String> tagsList = getTagsList();

        // Joins the tags with ", " and adds none after the last one. For example, ["work", "home"]
        // gives "work, home", and no tags gives an empty string.
        for (int i = 0; i < tagsList.size(); i++) {
            tags.append(tagsList.get(i));

            if (i != tagsList.size() - 1) {
                tags.append(", ");
            }
        }

        return tags.toString();
    }

    public long getAttachmentsInListCount() {
        return realmGet$attachmentsInListCount();
    }

    public void setAttachmentsInListCount(long attachmentsInListCount) {
        realmSet$attachmentsInListCount(attachmentsInListCount);
        // Same rule as setTodoCount: the flag is set only for a count above zero.
        setAttachmentsInListExist(attachmentsInListCount > 0);
    }

    public boolean isAttachmentsInListExist() {
        return realmGet$attachmentsInListExist();
    }

    /**
     * Package-private, so other classes in this package can set the flag apart from the count.
     */
    void setAttachmentsInListExist(boolean attachmentsInListExist) {
        realmSet$attachmentsInListExist(attachmentsInListExist);
    }

    public String getText() {
        String result = "";

        try {
            // Any failure while reading or decrypting, including one rethrown by blockingLast, is
            // printed and turned into an empty string. Callers cannot tell an empty note from an
            // unreadable one.
            result = readNoteTextFromFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getTags() {
        return realmGet$tags();
    }

    public List<String> getTagsList() {
        // A null tags field yields a new empty list rather than null.
        return realmGet$tags() != null
                ? BuiltInSerializers.deserializeStringList(realmGet$tags())
                : new ArrayList<>();
    }

    public String[] getTagsArray() {
        // Unlike getTagsList, this replaces a null field with an empty string on this object
        // before deserializing, so this getter writes to the record.
        if (realmGet$tags() == null) {
            realmSet$tags("");
        }

        return BuiltInConverter
                .getArrayFromList(BuiltInSerializers.deserializeStringList(realmGet$tags()));
    }

    public void setTags(List<String> tags) {
        // A null list is stored as the serialized form of an empty list, not as null.
        String tagsAsJson =
                BuiltInSerializers.serializeStringList(tags == null ? new ArrayList<>() : tags);

        realmSet$tags(tagsAsJson);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
        // title must be non-null, since the lower-case copy is computed from it. The two fields
        // stay in step only when the title is set through this method.
        realmSet$titleInsensitive(title.toLowerCase());
    }

    public String getColor() {
        return realmGet$color();
    }

    public void setColor(String color) {
        realmSet$color(color);

        // Blank input, as judged by StringUtils.isEmptyWithTrim, gives colorInt 0. Otherwise "#"
        // is prefixed, so "8BC34A" is parsed as "#8BC34A". A string that Color.parseColor rejects,
        // such as "ZZZ", also falls back to 0.
        if (!StringUtils.isEmptyWithTrim(color)) {
            try {
                realmSet$colorInt(Color.parseColor("#" + color));
            } catch (Exception e) {
                realmSet$colorInt(0);
            }
        } else {
            realmSet$colorInt(0);
        }
    }

    public int getColorInt() {
        // Returns the stored value; 0 stands for no color or an unparsable one.
        return realmGet$colorInt() == 0 ? 0 : realmGet$colorInt();
    }

    public void setText(String text) {
        // From the caller's view the write is synchronous. An I/O failure reaches the caller as a
        // runtime exception from blockingLast, unlike getText, which swallows errors.
        writeNoteTextToFile(text);
    }

    // Stores the text encrypted in "<globalId>.nnf" inside the user's notes folder
    private void writeNoteTextToFile(String str) {
        // Read on the calling thread, because a managed Realm object cannot be accessed from the
        // new thread the map runs on.
        String finalGlobalId = realmGet$globalId();

        // Null text is saved as an empty note.
        if (str == null) {
            str = "";
        }

        String finalStr = str;

        // subscribeOn moves the write to a new thread, but blockingLast at the end makes the
        // caller wait for it.
        Observable
                .just(finalStr)
                .subscribeOn(Schedulers.newThread())
                .map(txt -> {
                    // readNoteTextFromFile passes the same globalId to decrypt, so both sides must
                    // see the same id.
                    String encryptedText = EDTools.encrypt(finalGlobalId, txt);
                    // Must match the path built in readNoteTextFromFile. The name is appended with
                    // no separator added.
                    final File file =
                            new File(AccountCompat.getUserAttachementNotesFolderPath() +
                                     finalGlobalId + ".nnf");
                    BufferedWriter writer = null;
                    try {
                        // FileWriter truncates any existing file before writing.
                        writer = new BufferedWriter(new FileWriter(file));
                        writer.write(encryptedText);
                    } catch (IOException e) {
                        // A failed write is logged and passed on to the caller through
                        // blockingLast. Any previous file content may be lost or partial.
                        e.printStackTrace();
                        throw e;
                    } finally {
                        // flush and close run after both success and failure; a close error is
                        // also printed and rethrown.
                        if (writer != null) {
                            try {
                                writer.flush();
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }
                    }
                    // The boolean only gives blockingLast an item to wait for, and it is
                    // discarded.
                    return true;
                })
                .blockingLast();
    }

    private String readNoteTextFromFile() {
        // Captured on the calling thread for the same reason as in writeNoteTextToFile.
        String finalGlobalId = realmGet$globalId();

        final StringBuilder buf = new StringBuilder();

        // Runs the read on a new thread and blocks the caller with blockingLast until the
        // decrypted text or an empty string comes back.
        return Observable
                .just(buf)
                .subscribeOn(Schedulers.newThread())
                .map(stringBuilder -> {
                    try {
                        File file =
                                new File(AccountCompat.getUserAttachementNotesFolderPath() +
                                         finalGlobalId + ".nnf");
                        BufferedReader reader = new BufferedReader(new FileReader(file));
                        String line;
                        // readLine drops line terminators, so the lines of a multi-line file are
                        // joined with no separators before decrypting.
                        while ((line = reader.readLine()) != null) {
                            buf.append(line);
                        }
                        reader.close();
                        String res = buf.toString();
                        // Exceptions from decrypt are not caught here. They surface through
                        // blockingLast and are absorbed by getText.
                        return EDTools.decrypt(finalGlobalId, res);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A missing file or a read error yields an empty string rather than an error.
                    return "";
                })
                .blockingLast();
    }

    /**
     * The realmGet$ and realmSet$ methods below only read and write this instance's fields. A
     * Realm proxy subclass can override them, which is why the public accessors above call them
     * instead of the fields.
     */
    @Override
    public long realmGet$attachmentsInListCount() {
        return attachmentsInListCount;
    }

    @Override
    public boolean realmGet$attachmentsInListExist() {
        return attachmentsInListExist;
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    @Override
    public int realmGet$colorInt() {
        return colorInt;
    }

    @Override
    public long realmGet$dateAdded() {
        return dateAdded;
    }

    @Override
    public long realmGet$dateUpdated() {
        return dateUpdated;
    }

    @Override
    public int realmGet$editnote() {
        return editnote;
    }

    @Override
    public boolean realmGet$existOnServer() {
        return existOnServer;
    }

    @Override
    public int realmGet$favorite() {
        return favorite;
    }

    @Override
    public String realmGet$firstImage() {
        return firstImage;
    }

    @Override
    public String realmGet$globalId() {
        return globalId;
    }

    @Override
    public long realmGet$index() {
        return index;
    }

    @Override
    public boolean realmGet$isDownloaded() {
        return isDownloaded;
    }

    @Override
    public int realmGet$isEncrypted() {
        return isEncrypted;
    }

    @Override
    public boolean realmGet$isLocationExist() {
        return isLocationExist;
    }

    @Override
    public boolean realmGet$isMaybeInTrash() {
        return isMaybeInTrash;
    }

    @Override
    public boolean realmGet$isMoreThanLimit() {
        return isMoreThanLimit;
    }

    @Override
    public boolean realmGet$isTemp() {
        return isTemp;
    }

    @Override
    public String realmGet$locationAddress() {
        return locationAddress;
    }

    @Override
    public double realmGet$locationLat() {
        return locationLat;
    }

    @Override
    public double realmGet$locationLng() {
        return locationLng;
    }

    @Override
    public boolean realmGet$needSync() {
        return needSync;
    }

    @Override
    public String realmGet$parentId() {
        return parentId;
    }

    @Override
    public boolean realmGet$reminderExist() {
        return reminderExist;
    }

    @Override
    public String realmGet$reminderLabel() {
        return reminderLabel;
    }

    @Override
    public String realmGet$role() {
        return role;
    }

    @Override
    public String realmGet$rootParentId() {
        return rootParentId;
    }

    @Override
    public String realmGet$shortText() {
        return shortText;
    }

    @Override
    public long realmGet$syncDate() {
        return syncDate;
    }

    @Override
    public String realmGet$tags() {
        return tags;
    }

    @Override
    public String realmGet$textAttachmentGlobalId() {
        return textAttachmentGlobalId;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$titleInsensitive() {
        return titleInsensitive;
    }

    @Override
    public long realmGet$todoCount() {
        return todoCount;
    }

    @Override
    public boolean realmGet$todoExist() {
        return todoExist;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$uniqueUserName() {
        return uniqueUserName;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$attachmentsInListCount(long attachmentsInListCount) {
        this.attachmentsInListCount = attachmentsInListCount;
    }

    @Override
    public void realmSet$attachmentsInListExist(boolean attachmentsInListExist) {
        this.attachmentsInListExist = attachmentsInListExist;
    }

    @Override
    public void realmSet$color(String color) {
        this.color = color;
    }

    @Override
    public void realmSet$colorInt(int colorInt) {
        this.colorInt = colorInt;
    }

    @Override
    public void realmSet$dateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public void realmSet$dateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    @Override
    public void realmSet$editnote(int editnote) {
        this.editnote = editnote;
    }

    @Override
    public void realmSet$existOnServer(boolean existOnServer) {
        this.existOnServer = existOnServer;
    }

    @Override
    public void realmSet$favorite(int favorite) {
        this.favorite = favorite;
    }

    @Override
    public void realmSet$firstImage(String firstImage) {
        this.firstImage = firstImage;
    }

    @Override
    public void realmSet$globalId(String globalId) {
        this.globalId = globalId;
    }

    @Override
    public void realmSet$index(long index) {
        this.index = index;
    }

    @Override
    public void realmSet$isDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    @Override
    public void realmSet$isEncrypted(int isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    @Override
    public void realmSet$isLocationExist(boolean isLocationExist) {
        this.isLocationExist = isLocationExist;
    }

    @Override
    public void realmSet$isMaybeInTrash(boolean isMaybeInTrash) {
        this.isMaybeInTrash = isMaybeInTrash;
    }

    @Override
    public void realmSet$isMoreThanLimit(boolean isMoreThanLimit) {
        this.isMoreThanLimit = isMoreThanLimit;
    }

    @Override
    public void realmSet$isTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

    @Override
    public void realmSet$locationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    @Override
    public void realmSet$locationLat(double locationLat) {
        this.locationLat = locationLat;
    }

    @Override
    public void realmSet$locationLng(double locationLng) {
        this.locationLng = locationLng;
    }

    @Override
    public void realmSet$needSync(boolean needSync) {
        this.needSync = needSync;
    }

    @Override
    public void realmSet$parentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void realmSet$reminderExist(boolean reminderExist) {
        this.reminderExist = reminderExist;
    }

    @Override
    public void realmSet$reminderLabel(String reminderLabel) {
        this.reminderLabel = reminderLabel;
    }

    @Override
    public void realmSet$role(String role) {
        this.role = role;
    }

    @Override
    public void realmSet$rootParentId(String rootParentId) {
        this.rootParentId = rootParentId;
    }

    @Override
    public void realmSet$shortText(String shortText) {
        this.shortText = shortText;
    }

    @Override
    public void realmSet$syncDate(long syncDate) {
        this.syncDate = syncDate;
    }

    @Override
    public void realmSet$tags(String tags) {
        this.tags = tags;
    }

    @Override
    public void realmSet$textAttachmentGlobalId(String textAttachmentGlobalId) {
        this.textAttachmentGlobalId = textAttachmentGlobalId;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$titleInsensitive(String titleInsensitive) {
        this.titleInsensitive = titleInsensitive;
    }

    @Override
    public void realmSet$todoCount(long todoCount) {
        this.todoCount = todoCount;
    }

    @Override
    public void realmSet$todoExist(boolean todoExist) {
        this.todoExist = todoExist;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$uniqueUserName(String uniqueUserName) {
        this.uniqueUserName = uniqueUserName;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
