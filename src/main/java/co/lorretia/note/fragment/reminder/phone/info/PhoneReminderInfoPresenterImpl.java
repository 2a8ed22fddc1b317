/*
 * Loads the label of the phone reminder for the view's current note and deletes that reminder,
 * running each job in an ObservableCompat.getAsync stream and calling back the attached view on
 * the main thread. The loaded label is cached in a field, and getReminderLabel returns it. Only
 * the load subscription is kept, so it is cancelled before each new load and on detach.
 */
package co.lorretia.note.fragment.reminder.phone.info;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.db.tables.ReminderObj;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class PhoneReminderInfoPresenterImpl extends PhoneReminderInfoPresenter {

    private Disposable loadDataDisposable;
    /**
     * Starts empty and is only overwritten when a reminder is found, so a lookup that finds
     * nothing keeps the previous label.
     */
    private String reminderLabel = "";

    @Override
    void loadDataFromReminder() {
        // Cancels a load still in flight so an older result cannot reach the view after a newer
        // request.
        if (loadDataDisposable != null && !loadDataDisposable.isDisposed()) {
            loadDataDisposable.dispose();
        }

        loadDataDisposable = ObservableCompat.getAsync().map((intent) -> {
            String noteGlobalId = null;
            PhoneReminderInfoView view = getViewOrNull();
            if (view != null) {
                noteGlobalId = view.getCurrentNoteId();
            }

            // The id is null when no view is attached, and it is passed to the lookup unchanged.
            ReminderObj reminderObj = reminderObjDao.get(noteGlobalId);
            if (reminderObj != null) {
                reminderLabel = reminderObj.getLabel();
            }

            return reminderLabel;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe((label) -> {
                    // The emitted label is ignored; the view is expected to read it back through
                    // getReminderLabel.
                    ifViewAttachedWithLockCheck(PhoneReminderInfoView::updatePhoneLineTextView);
                });
    }

    @Override
    void deleteReminder() {
        // This subscription is not stored, so detachView does not cancel a pending delete.
        ObservableCompat.getAsync().map((intent) -> {
            PhoneReminderInfoView view = getViewOrNull();
            String noteGlobalId = null;
            if (view != null) {
                noteGlobalId = view.getCurrentNoteId();
            }

            // Without an id nothing is deleted, yet onReminderDeleted is still requested below.
            if(noteGlobalId != null) {
                reminderObjDao.deleteReminderFromPhoneReminderI(noteGlobalId);
                noteObjDao.updateNoteFromPhoneReminderI(noteGlobalId, null);
            }
            return true;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe((intent) -> {
                    ifViewAttachedWithLockCheck(PhoneReminderInfoView::onReminderDeleted);
                });
    }

    @Override
    String getReminderLabel() {
        return reminderLabel;
    }

    @Override
    public void detachView() {
        super.detachView();
        if(loadDataDisposable != null && !loadDataDisposable.isDisposed()) {
            loadDataDisposable.dispose();
        }
    }
}
