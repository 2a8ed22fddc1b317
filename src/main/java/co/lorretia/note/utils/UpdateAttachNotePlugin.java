/*
 * Wraps the note's database update in an RxJava Observable, so the DAO call runs inside map only
 * when the ObservableCompat source emits, then passes the same global id downstream.
 */
package co.lorretia.note.utils;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;

import io.reactivex.Observable;

public class UpdateAttachNotePlugin {

    public static Observable<String> exec(String noteGlobalid) {

        return ObservableCompat.get().map(x -> {

            NoteObjDao noteobjDao = DaoProvider.getNoteObjDao();
            noteobjDao.updateNoteFromUpdateAttachNotePluginI(noteGlobalid);

            return noteGlobalid;
        });
    }
}
