/*
 * Adapts one stream step that follows a note update. The list, three strings and four DAOs given
 * to the constructor are kept in final fields. Each time apply runs, they are passed in a fixed
 * order to NimbusSyncProvider.onNotesUpdated along with the emitted value.
 */
package co.lorretia.note.utils.sync;

import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.dao.TodoObjDao;

import io.reactivex.functions.Function;

import java.util.List;

public final class NoteUpdateFunction implements Function {
    private final List items;
    private final NoteObjDao noteObjDao;
    private final String firstText;
    private final ReminderObjDao reminderObjDao;
    private final TodoObjDao todoObjDao;
    private final AttachmentObjDao attachmentObjDao;
    private final String secondText;
    private final String thirdText;

    public NoteUpdateFunction(List items, NoteObjDao noteObjDao, String firstText, ReminderObjDao reminderObjDao, TodoObjDao todoObjDao, AttachmentObjDao attachmentObjDao,
                              String secondText, String thirdText) {
        // The caller's list object is stored, not a copy, so changes the caller makes to it later
        // are seen by every apply call.
        this.items = items;
        this.noteObjDao = noteObjDao;
        this.firstText = firstText;
        this.reminderObjDao = reminderObjDao;
        this.todoObjDao = todoObjDao;
        this.attachmentObjDao = attachmentObjDao;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The incoming value is cast to Boolean, so upstream must emit Boolean items or the stream
        // fails with a ClassCastException.
        return NimbusSyncProvider.onNotesUpdated(this.items, this.noteObjDao, this.firstText, this.reminderObjDao, this.todoObjDao, this.attachmentObjDao, this.secondText, this.thirdText, (Boolean) obj);
    }
}
