/*
 * Packs a call to updateAllWidgets on the stored WidgetUpdater companion into a Runnable; the
 * constructor is private, so instances come only from the static factory.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater;

final class NoteObjDaoImpl$$Lambda$46 implements Runnable {
    private final WidgetUpdater.Companion widgetUpdater;

    private NoteObjDaoImpl$$Lambda$46(WidgetUpdater.Companion companion) {
        this.widgetUpdater = companion;
    }

    static Runnable get$Lambda(WidgetUpdater.Companion companion) {
        return new NoteObjDaoImpl$$Lambda$46(companion);
    }

    public void run() {
        this.widgetUpdater.updateAllWidgets();
    }
}
