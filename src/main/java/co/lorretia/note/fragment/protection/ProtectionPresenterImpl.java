/*
 * Presenter for the protection screen, reading and writing passcode, fingerprint, timeout and
 * widget settings through AppProtectionUtilsCompat and AppConf. loadList builds the setting rows
 * on a background observable and delivers them to the view on the main thread. The handleFrom…
 * methods receive results the fragment forwards from the launched screens; most of them reload the
 * list and refresh widgets. One Disposable is shared by loadList and detachView so that a stale
 * list load cannot reach the view.
 */
package co.lorretia.note.fragment.protection;

import android.content.Intent;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater;
import co.lorretia.note.adapter.base.SelectionViewHolder;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.utils.AppConf;

import com.selvotro.cropper.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

class ProtectionPresenterImpl extends ProtectionPresenter {

    /**
     * The latest pending list load; it is disposed before each new load and on detach, so only the
     * newest list reaches the view.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        loadListDisposable = ObservableCompat.getAsync()
                .map(o -> {
                    List<SettingListItem> items = new ArrayList<>();

                    // Rows and their order depend on the current state. Protected with fingerprint
                    // support gives ids 105, 102, 103, 106, 104. Protected without support drops
                    // 104. Unprotected gives just 101.
                    if (isAppProtectedByPassword()) {
                        items.add(new SettingListItem(105, R.string.password_timeout_text1, 2)
                                .setSubTextResId(getCurrentTimeoutItem().getLabelResId()));
                        items.add(new SettingListItem(102, R.string.change_password, 1));
                        items.add(new SettingListItem(103, R.string.delete_password, 1));
                        items.add(new SettingListItem(106, R.string.text_show_notes_on_widgets, 12)
                                .setState(isAppWidgetsProtectWithPasscode()));

                        if (isFingerprintSupported()) {
                            items.add(new SettingListItem(104, R.string.enter_by_fingerprint_identification, 12)
                                    .setState(isAppProtectedByFingerprint()));
                        }

                    } else {
                        items.add(new SettingListItem(101, R.string.set_password, 1));
                    }

                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // The rows reach the view only if it passes ifViewAttachedWithLockCheck;
                    // otherwise they are dropped.
                    ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items));
                });
    }

    private AppProtectionUtilsCompat.LOCK_TIMEOUT getCurrentTimeoutItem() {
        return AppProtectionUtilsCompat.geCurrentPasswordTimeoutItem();
    }

    @Override
    int getCurrentPasswordTimeoutIndex() {
        return getCurrentTimeoutItem().getIndex();
    }

    @Override
    void setCurrentPasswordTimeout(int index) {
        // The index is the position chosen in the fragment's timeout dialog.
        AppProtectionUtilsCompat.setPasswordLockTimeoutByIndex(index);
    }

    @Override
    boolean isLargeScreen() {
        ProtectionView view = getViewOrNull();
        // Returns false while no view is attached, which sends the callers below down their
        // small-screen branch.
        return view != null && view.isLargeScreen();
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
        AppProtectionUtilsCompat.setFingerprintIdentification(false);
        // Notifying the view makes the fragment reload the list, so the fingerprint row shows its
        // new off state.
        ifViewAttachedWithLockCheck(ProtectionView::onFingerPrintIdentificationDeleted);
        WidgetUpdater.updateAllWidgets();
    }

    @Override
    void handleFromSetPasswordResult(Intent data) {
        // The list is reloaded before fingerprint setup is offered. Setup is offered only when the
        // device supports it and fingerprint login is not already on.
        sendSpecialEvent();

        loadList();

        AppProtectionUtilsCompat.isNeedToShowPassword = false;

        if (isFingerprintSupported() && !isAppProtectedByFingerprint()) {
            ifViewAttachedWithLockCheck(ProtectionView::addFingerprintIdentification);
        }

        WidgetUpdater.updateAllWidgets();
    }

    @Override
    void handleFromAddFingerprintResult(Intent data) {
        ProtectionView view = getViewOrNull();

        // Only large screens reload the list here, while widgets are refreshed in every case.
        if (view != null && isLargeScreen()) {
            sendSpecialEvent();
            loadList();
        }

        WidgetUpdater.updateAllWidgets();
    }

    @Override
    void handleFromEnterPasscodeForDeletePasscode(Intent data) {
        // Null data skips everything, including the widget refresh. Otherwise the deletion runs
        // off the main thread using the password string stored in the extra
        // "extra_encrypted_password".
        if (data != null) {
            ObservableCompat.getAsync()
                    .map(o -> {
                        String oldPass = data.getStringExtra("extra_encrypted_password");
                        AppProtectionUtilsCompat.deletePasscode(oldPass);
                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        ifViewAttachedWithLockCheck(view -> {
                            loadList();
                            // A large screen stays on this screen with a reloaded list. Otherwise
                            // onPasswordDeleted sets RESULT_OK and navigates back.
                            if (isLargeScreen()) {
                                sendSpecialEvent();
                            } else {
                                view.onPasswordDeleted();
                            }
                        });

                        WidgetUpdater.updateAllWidgets();

                    }, throwable -> {
                        // Widgets are refreshed even when deletion throws, so they reflect
                        // whatever protection state remains.
                        WidgetUpdater.updateAllWidgets();
                    });
        }
    }

    @Override
    void handleFromChangePasscode(Intent data) {
        ifViewAttachedWithLockCheck(view -> loadList());
    }

    @Override
    void handleFromEnterPasscodeForChangeFingerprint(Intent data) {
        // Once the passcode has been confirmed, the fingerprint screen is opened through the view
        // under FROM_ADD_FIGERPRINT.
        ifViewAttachedWithLockCheck(ProtectionView::addFingerprintIdentification);
    }

    @Override
    void handleFromChangeFingerprint(Intent data) {
        if (isLargeScreen()) {
            sendSpecialEvent();
        }

        ifViewAttachedWithLockCheck(view -> loadList());
    }

    @Override
    void onPostResumeTrigger() {
        // The posted selection info is fixed: id "5" and isSelectInList true.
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
        // Flips the flag by writing the opposite of the current AppConf value.
        AppProtectionUtilsCompat.setAppWidgetsProtectByPasscode(!isAppWidgetsProtectWithPasscode());
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Cancels an in-flight list load so its callback cannot run after the view has been
        // detached.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
