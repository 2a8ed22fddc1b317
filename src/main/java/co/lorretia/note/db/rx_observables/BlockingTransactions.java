/*
 * Holds process-wide flags that tell change-listening observables to suppress notifications for a
 * given table class. A caller marks a class with blockChangesNotify, and observables such as the
 * folder list check the matching getter from isInBlock. unblockChangesNotify clears all seven
 * flags together, so there is no per-class unblock. The flags are plain static fields shared by
 * every caller in the process.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.nimbusnote.db.table.WorkSpaceObj;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.db.tables.TodoObj;

public class BlockingTransactions {

    /**
     * Each flag starts false, so nothing is blocked until blockChangesNotify runs.
     */
    private static boolean foldersBlock = false;
    private static boolean notesBlock = false;
    private static boolean tagsBlock = false;
    private static boolean todoBlock = false;
    private static boolean attachmentBlock = false;
    private static boolean reminderBlock = false;
    private static boolean workSpaceBlock = false;

    public static boolean isFoldersChangesNotifyBlocked() {
        return foldersBlock;
    }

    public static boolean isNotesChangesNotifyBlocked() {
        return notesBlock;
    }

    public static boolean isTagsChangesNotifyBlocked() {
        return tagsBlock;
    }

    public static boolean isTodoChangesNotifyBlocked() {
        return todoBlock;
    }

    public static boolean isAttachmentsChangesNotifyBlocked() {
        return attachmentBlock;
    }

    public static boolean isRemindersChangesNotifyBlocked() {
        return reminderBlock;
    }

    public static boolean isWorkSpacesChangesNotifyBlocked() {
        return workSpaceBlock;
    }

    /**
     * Matches on the fully qualified class name rather than identity. For example, NoteObj.class
     * sets only notesBlock. A class outside the seven listed leaves every flag unchanged, and a
     * null argument throws when getName is called.
     */
    public static void blockChangesNotify(Class clazz) {
        if (clazz.getName().equals(FolderObj.class.getName()))
            foldersBlock = true;
        else if (clazz.getName().equals(NoteObj.class.getName()))
            notesBlock = true;
        else if (clazz.getName().equals(TagObj.class.getName()))
            tagsBlock = true;
        else if (clazz.getName().equals(TodoObj.class.getName()))
            todoBlock = true;
        else if (clazz.getName().equals(AttachmentObj.class.getName()))
            attachmentBlock = true;
        else if (clazz.getName().equals(ReminderObj.class.getName()))
            reminderBlock = true;
        else if (clazz.getName().equals(WorkSpaceObj.class.getName()))
            workSpaceBlock = true;
    }

    /**
     * Resets every flag, including ones set by other callers, so blocks on different classes all
     * end at the same moment.
     */
    public static void unblockChangesNotify() {
        foldersBlock = false;
        notesBlock = false;
        tagsBlock = false;
        todoBlock = false;
        attachmentBlock = false;
        reminderBlock = false;
        workSpaceBlock = false;
    }

}
