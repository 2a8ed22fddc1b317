/*
 * Presenter for the phone reminder details screen. loadDataFromReminder reads the reminder for the
 * view's note id in a chain built on ObservableCompat.getAsync, caches its label, then on the main
 * thread asks an attached view to refresh, and the view reads the label back through
 * getReminderLabel. deleteReminder removes the reminder, updates the note with a null label, and
 * then calls onReminderDeleted. Only the load subscription is kept, so that a new load or
 * detachView can cancel it.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.info;

import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class PhoneReminderInfoPresenterImpl extends PhoneReminderInfoPresenter {

    /**
     * Kept so that a repeated load or detachView can cancel the pending read.
     */
    private Disposable loadDataDisposable;
    /**
     * Last label read. It starts empty and keeps its previous value when no reminder is found.
     */
    private String reminderLabel = "";

    @Override
    void loadDataFromReminder() {
        // Cancels a load still running, so two reads cannot both write reminderLabel.
        if(loadDataDisposable != null && !loadDataDisposable.isDisposed()) {
            loadDataDisposable.dispose();
        }

        loadDataDisposable = ObservableCompat.getAsync()
                .map(i -> {
                    String noteId = null;
                    // A detached view leaves the id null, and that null is passed on to
                    // reminderObjDao.get.
                    PhoneReminderInfoView view = getViewOrNull();
                    if(view != null) {
                        noteId = view.getCurrentNoteId();
                    }

                    ReminderObj reminderObj = reminderObjDao.get(noteId);
                    if(reminderObj != null) {
                        reminderLabel = reminderObj.realmGet$label();
                    }
                    return reminderLabel;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    ifViewAttachedWithLockCheck(PhoneReminderInfoView::updatePhoneLineTextView);
                });
    }

    @Override
    String getReminderLabel() {
        return reminderLabel;
    }

    @Override
    void deleteReminder(){
        ObservableCompat.getAsync()
                .map(i -> {
                    String noteId = null;
                    PhoneReminderInfoView view = getViewOrNull();
                    if(view != null) {
                        noteId = view.getCurrentNoteId();
                    }

                    if(noteId != null) {
                        reminderObjDao.deleteReminderFromPhoneReminderI(noteId);
                        // The note gets a null label here, where the keypad presenter's save
                        // passes the reminder's new label.
                        noteObjDao.updateNoteFromPhoneReminderI(noteId, null);
                    }

                    // Returns true whether or not anything was deleted, so the subscriber runs in
                    // both cases.
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    ifViewAttachedWithLockCheck(PhoneReminderInfoView::onReminderDeleted);
                });
    }

    @Override
    public void detachView() {
        super.detachView();
        if(loadDataDisposable != null && !loadDataDisposable.isDisposed()){
            loadDataDisposable.dispose();
        }
    }
}
