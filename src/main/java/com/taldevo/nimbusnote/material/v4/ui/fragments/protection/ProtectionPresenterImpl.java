/*
 * Supplies the protection screen's logic: it builds the settings rows on an async observable and
 * delivers them on the main thread, keeping one load subscription at a time. It reads and writes
 * protection state through AppProtectionUtilsCompat and AppConf. After a child screen returns, its
 * handlers update that state, reload the list, post special events and refresh all app widgets.
 * loadList is the shared refresh step that most other methods end in.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.protection;

import ablack13.blackhole_core.bus.Bus;

import android.content.Intent;

import co.lorretia.nimbusnote.widgets.updates.WidgetUpdator;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.AppProtectionUtilsCompat;
import com.taldevo.nimbusnote.utils.SettingListItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

class ProtectionPresenterImpl extends ProtectionPresenter {

    /**
     * Holds only the most recent list load. Each loadList call replaces it, and detachView
     * disposes it.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Cancels an earlier load still in flight, so a slow older result cannot overwrite a newer
        // list.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        loadListDisposable = ObservableCompat.getAsync()
                .map(i -> {
                    List<SettingListItem> items = new ArrayList<SettingListItem>();
                    // With a passcode set, the rows are timeout, change, delete and the widget
                    // toggle, plus the fingerprint toggle only when supported: five rows in all,
                    // or four without fingerprint support. Without a passcode there is the single
                    // Set password row.
                    if (isAppProtectedByPassword()) {
                        items.add(new SettingListItem(ProtectionView.CHANGE_PASSWORD_TIMEOUT, R.string.password_timeout_text1, 2).setSubTextResId(getCurrentTimeoutItem().getLabelResId()));
                        items.add(new SettingListItem(ProtectionView.CHANGE_PASSWORD, R.string.change_password, 1));
                        items.add(new SettingListItem(ProtectionView.DELETE_PASSWORD, R.string.delete_password, 1));

                        items.add(new SettingListItem(ProtectionView.CHANGE_WIDGET_PASSCODE, R.string.text_show_notes_on_widgets, 12).setState(isAppWidgetsProtectWithPasscode()));

                        if (AppProtectionUtilsCompat.isFingerprintSupported()) {
                            items.add(new SettingListItem(ProtectionView.CHANGE_FINGERPRINT, R.string.enter_by_fingerprint_identification, 12).setState(isAppProtectedByFingerprint()));
                        }
                    } else {
                        items.add(new SettingListItem(ProtectionView.SET_PASSWORD, R.string.set_password, 1));
                    }

                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // Delivered through ifViewAttachedWithLockCheck rather than a held view
                    // reference, because the view may detach while the load runs.
                    ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items));
                });
    }

    private AppProtectionUtilsCompat.LOCK_TIMEOUT getCurrentTimeoutItem() {
        return AppProtectionUtilsCompat.geCurrentPasswordTimeoutItem();
    }

    @Override
    int getCurrentPasswordTimeoutIndex() {
        // This index preselects the dialog choice, and setCurrentPasswordTimeout stores a choice
        // by the same index.
        return getCurrentTimeoutItem().getIndex();
    }

    @Override
    void setCurrentPasswordTimeout(int index) {
        AppProtectionUtilsCompat.setPasswordLockTimeoutByIndex(index);
    }

    @Override
    boolean isLargeScreen() {
        // Falls back to false when no view is attached.
        boolean isLargeScreen = false;
        ProtectionView view = getViewOrNull();
        if (view != null) {
            isLargeScreen = view.isLargeScreen();
        }
        return isLargeScreen;
    }

    @Override
    boolean isAppProtectedByPassword() {
        return AppProtectionUtilsCompat.isAppProtectedByPasscode();
    }

    @Override
    boolean isAppProtectedByFingerprint() {
        return AppProtectionUtilsCompat.isAppProtectedWithFingerprint();
    }

    @Override
    boolean isAppWidgetsProtectWithPasscode() {
        return AppConf.get().isShowNotesInAppWidgetsIfAppProtectByPasscode();
    }

    @Override
    boolean isFingerprintSupported() {
        return AppProtectionUtilsCompat.isFingerprintSupported();
    }

    @Override
    void deleteFingerprintIdentification() {
        // The flag is cleared before the view is told, so the list it reloads already shows
        // fingerprint off. Widgets are refreshed afterwards.
        AppProtectionUtilsCompat.setFingerprintIdentification(false);
        ifViewAttachedWithLockCheck(view -> view.onFingerPrintIdentificationDeleted());
        WidgetUpdator.Companion.updateAllWidgets();
    }

    @Override
    void handleFromSetPasswordResult(Intent data) {
        // After a password is set, this method posts the event, reloads the list and clears
        // isNeedToShowPassword. It then offers fingerprint setup only if the device supports it
        // and it is not already on.
        sendSpecialEvent();
        loadList();
        AppProtectionUtilsCompat.isNeedToShowPassword = false;

        if (isFingerprintSupported() && !isAppProtectedByFingerprint()) {
            ifViewAttachedWithLockCheck(view -> view.addFingerprintIdentification());
        }
        WidgetUpdator.Companion.updateAllWidgets();
    }

    @Override
    void handleFromAddFingerprintResult(Intent data) {
        ProtectionView view = getViewOrNull();
        // Only large screens reload here. isLargeScreen already returns false without a view.
        if (view != null && isLargeScreen()) {
            sendSpecialEvent();
            loadList();
        }
        WidgetUpdator.Companion.updateAllWidgets();
    }

    @Override
    void handleFromEnterPasscodeForDeletePasscode(Intent data) {
        // Null result data does nothing, and no widget refresh happens.
        if (data != null) {
            ObservableCompat.getAsync()
                    .map(i -> {
                        // The encrypted password from the entry screen is read and the passcode
                        // deleted off the main thread.
                        String extra = data.getStringExtra("extra_encrypted_password");
                        AppProtectionUtilsCompat.deletePasscode(extra);
                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> {
                        ifViewAttachedWithLockCheck(view -> {
                            loadList();
                            // On a large screen the list stays and the event is posted. Elsewhere,
                            // onPasswordDeleted sets RESULT_OK and closes the screen.
                            if (isLargeScreen()) {
                                sendSpecialEvent();
                            } else {
                                view.onPasswordDeleted();
                            }
                        });
                        WidgetUpdator.Companion.updateAllWidgets();
                    }, throwable -> {
                        WidgetUpdator.Companion.updateAllWidgets();
                    });
        }
    }

    @Override
    void handleFromChangePasscode(Intent data) {
        ifViewAttachedWithLockCheck(view -> {
            loadList();
        });
    }

    @Override
    void handleFromEnterPasscodeForChangeFingerprint(Intent data) {
        // Opens add-fingerprint under FROM_ADD_FIGERPRINT, so its result goes to
        // handleFromAddFingerprintResult.
        ifViewAttachedWithLockCheck(view -> view.addFingerprintIdentification());
    }

    @Override
    void handleFromChangeFingerprint(Intent data) {
        if (isLargeScreen()) {
            sendSpecialEvent();
        }

        ifViewAttachedWithLockCheck(view -> {
            loadList();
        });
    }

    @Override
    void onPostResumeTrigger() {
        // Posted on every resume, including a return from a child screen, with a fixed selection
        // id built from the literal 5.
        Bus.post(new SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent(new SelectionViewHolder.SelectionInfo() {
            @Override
            public String getSelectionId() {
                return String.valueOf(5);
            }

            @Override
            public boolean isSelectInList() {
                return true;
            }
        }));
    }

    @Override
    void invertAppWidgetsProtectByPasscode() {
        // Writes the inverse of the value currently read from AppConf, so two calls restore the
        // original setting.
        AppProtectionUtilsCompat.setAppWidgetsProtectByPasscode(!isAppWidgetsProtectWithPasscode());
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Stops a pending list load once the view detaches, so it cannot deliver to a dead view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
