/*
 * Returns an Observable that, for each item ObservableCompat.get() emits, runs
 * updateNoteFromUpdateAttachNotePluginI for the given note and emits that note id; the update runs
 * only once items flow to a subscriber.
 */
package com.taldevo.nimbusnote.material.v4.rx.plugins;

import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;

import io.reactivex.Observable;

public class UpdateAttachNotePlugin {

    public static Observable<String> exec(final String noteGlobalId) {

        return ObservableCompat.get()
                .map(o -> {

                    NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
                    noteObjDao.updateNoteFromUpdateAttachNotePluginI(noteGlobalId);

                    return noteGlobalId;
                });
    }
}
