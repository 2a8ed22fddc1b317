/*
 * Holds the arguments of one note write, together with its Realm and completion emitter, so that
 * DBInjector can run the write later through call.
 */
package co.lorretia.note.db.dao;

import co.lorretia.note.db.DBInjector;
import co.lorretia.note.db.tables.NoteObj;

import io.reactivex.CompletableEmitter;
import io.realm.Realm;

public final class NoteObjInjection implements DBInjector.Injection {

    private final NoteObjDaoImpl impl;
    private final NoteObj obj;
    private final String text;
    private final boolean flag;
    private final String text1;
    private final String text2;
    private final String text3;
    private final long time;
    private final Realm realm;
    private final CompletableEmitter emitter;

    public NoteObjInjection(NoteObjDaoImpl impl, NoteObj obj, String text, boolean flag, String text1,
                            String text2, String text3, long time, Realm realm, CompletableEmitter emitter) {
        this.impl = impl;
        this.obj = obj;
        this.text = text;
        this.flag = flag;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.time = time;
        this.realm = realm;
        this.emitter = emitter;
    }

    @Override
    public final void call() {
        // The stored values are passed in the same order the constructor received them, so the two
        // lists must stay aligned when a parameter is added or moved.
        NoteObjDaoImpl._lambda$null$46(impl, obj, text, flag, text1, text2, text3, time, realm, emitter);
    }
}
