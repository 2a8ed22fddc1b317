/*
 * Registers the seven table classes, including KeyObj from a separate package, as one Realm
 * module, so any configuration using it sees exactly this schema set.
 */
package co.lorretia.note.db.modules;

import co.lorretia.nimbusnote.db.table.KeyObj;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.db.tables.TodoObj;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {
        AttachmentObj.class,
        FolderObj.class,
        NoteObj.class,
        ReminderObj.class,
        TagObj.class,
        TodoObj.class,
        KeyObj.class})
public class BaseDbModule {
}
