package co.lorretia.note.db.dao;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Callback that does nothing; invoke returns null, not Unit.INSTANCE.
 */
class ReminderObjDaoImpl$1 implements Function0<Unit> {
    final /* synthetic */ ReminderObjDaoImpl impl;

    ReminderObjDaoImpl$1(ReminderObjDaoImpl impl) {
        this.impl = impl;
    }

    @Override
    public Unit invoke() {
        return null;
    }
}
