/*
 * Process-wide flags that let code writing to the database mute change notifications for each
 * table. A writer calls blockChangesNotify with the table's class before a transaction and
 * unblockChangesNotify after it. The lifecycle observables in this package return the matching
 * getter from isInBlock. The state is static and shared by every caller.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import co.lorretia.note.db.tables.TodoObj;

public class BlockingTransactions {

    /**
     * One flag per table; false means notifications for that table are not blocked.
     */
    private static boolean foldersBlock = false;
    private static boolean notesBlock = false;
    private static boolean tagsBlock = false;
    private static boolean todoBlock = false;
    private static boolean attachmentBlock = false;
    private static boolean reminderBlock = false;


    public static boolean isFoldersChangesNotifyBlocked() { return foldersBlock; }
    public static boolean isNotesChangesNotifyBlocked() { return notesBlock; }
    public static boolean isTagsChangesNotifyBlocked() { return tagsBlock; }
    public static boolean isTodoChangesNotifyBlocked() { return todoBlock; }
    public static boolean isAttachmentsChangesNotifyBlocked() { return attachmentBlock; }
    public static boolean isRemindersChangesNotifyBlocked() { return reminderBlock; }

    /**
     * Блокировка нотификации об изменениях в базе данных. После окончания транзакции, необходимо
     * разблокировать нотификацию с помощью {@link #unblockChangesNotify()}
     * @param blockClass класс, в табилце которого происходит транзакция
     */
    public static void blockChangesNotify(Class blockClass) {
        // Classes are matched by fully qualified name; a class that is not in this chain sets no
        // flag, so the call does nothing.
        if(blockClass.getName().equals(FolderObj.class.getName()))          foldersBlock = true;
        else if(blockClass.getName().equals(NoteObj.class.getName()))       notesBlock = true;
        else if(blockClass.getName().equals(TagObj.class.getName()))        tagsBlock = true;
        else if(blockClass.getName().equals(TodoObj.class.getName()))       todoBlock = true;
        else if(blockClass.getName().equals(AttachmentObj.class.getName())) attachmentBlock = true;
        else if(blockClass.getName().equals(ReminderObj.class.getName()))   reminderBlock = true;
    }

    /**
     * Разблокировка нотификаций об изменениях таблиц
     */
    public static void unblockChangesNotify() {
        // Clears all six flags at once, not only the one that was set, so blocks on two tables end
        // together.
        foldersBlock = false;
        notesBlock = false;
        tagsBlock = false;
        todoBlock = false;
        attachmentBlock = false;
        reminderBlock = false;
    }

}
