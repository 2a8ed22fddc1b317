/*
 * Adapts one stream step for downloaded notes. The constructor keeps three strings, a flag and
 * four DAOs in final fields. Each apply call hands them, with the emitted item, to
 * NimbusSyncProvider.onNoteDownloaded and returns that result downstream. One instance reuses the
 * same captured arguments for every item it processes.
 */
package co.lorretia.note.utils.sync;

import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.dao.TrashDao;

import com.norneno.nimbussdk.net.response.entities.SyncNoteDownloadEntity;

import io.reactivex.functions.Function;

public final class NoteDownloadFunction implements Function {
    private final String firstText;
    private final NoteObjDao noteObjDao;
    private final boolean flag;
    private final String secondText;
    private final ReminderObjDao reminderObjDao;
    private final String thirdText;
    private final TrashDao trashDao;
    private final AttachmentObjDao attachmentObjDao;

    public NoteDownloadFunction(String firstText, NoteObjDao noteObjDao, boolean flag, String secondText, ReminderObjDao reminderObjDao, String thirdText, TrashDao trashDao,
                                AttachmentObjDao attachmentObjDao) {
        this.firstText = firstText;
        this.noteObjDao = noteObjDao;
        this.flag = flag;
        this.secondText = secondText;
        this.reminderObjDao = reminderObjDao;
        this.thirdText = thirdText;
        this.trashDao = trashDao;
        this.attachmentObjDao = attachmentObjDao;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The emitted item must be a SyncNoteDownloadEntity; any other type fails here with a
        // ClassCastException, which the stream reports as an error.
        return NimbusSyncProvider.onNoteDownloaded(this.firstText, this.noteObjDao, this.flag, this.secondText, this.reminderObjDao, this.thirdText, this.trashDao, this.attachmentObjDao, (SyncNoteDownloadEntity) obj);
    }
}
