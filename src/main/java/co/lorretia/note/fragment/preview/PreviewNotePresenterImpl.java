/*
 * Presenter for the note preview screen, which reads the current note id from the attached view on
 * every call rather than storing it, so each operation acts on whatever note the view shows at
 * that moment. Writes such as move, trash, colour and favourites run inside ObservableCompat
 * streams and report back on the main thread through ifViewAttachedWithLockCheck, so a detached
 * view is simply skipped. loadNote chains a lifecycle-bound note observable through four stages:
 * change detection, a download check, key or password resolution, and content assembly with
 * decryption, OCR search markup and attachment path substitution, before handing title, body and
 * match JSON to the view. A NoteNotDownloadedException or NoteContentIsEmptyException from that
 * chain triggers downloadNote, which calls loadNote again. The keyUuid, isBlock,
 * isSearchHighlightsLoaded, ocrAttachmentsMap and noteLazyDisposable fields carry state between
 * these calls and the encrypt and decrypt methods.
 */
package co.lorretia.note.fragment.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.lifecycle.LifecycleObservableCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.crypt.NoteCryptManager;
import co.lorretia.nimbusnote.crypt.exception.CryptKeyNotFoundException;
import co.lorretia.nimbusnote.db.table.KeyObj;
import co.lorretia.nimbusnote.exceptions.NoteContentIsEmptyException;
import co.lorretia.nimbusnote.exceptions.NoteNotDownloadedException;
import co.lorretia.nimbusnote.fragment.crypt.create.CreateCryptKeyFragment;
import co.lorretia.note.adapter.beans.NoteObjLazy;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.rx_observables.PreviewNoteObjRxLifecycleObservable;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.db.utils.TrashCheckerUtil;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.ConnectionChecker;
import co.lorretia.note.utils.MarkTextOnImagePlugin;
import co.lorretia.note.utils.StringBuilderUtils;
import co.lorretia.note.utils.event_bus.DownloadAttachProgressEvent;
import co.lorretia.note.utils.event_bus.DownloadFullNoteProgressEvent;
import co.lorretia.note.utils.event_bus.NoteParentChangedEvent;
import co.lorretia.note.utils.event_bus.SelectionChangedEvent;
import co.lorretia.note.utils.sync.NimbusSyncProvider;
import co.lorretia.note.utils.sync.SyncManager;
import co.lorretia.note.view.fab.BasisChangedEvent;
import co.lorretia.note.view.fab.CollapseFabMenuEvent;

import com.google.gson.Gson;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewNotePresenterImpl extends PreviewNotePresenter {

    /**
     * Maps the path of a marked-up OCR image to the attachment's previous local path. It is
     * created fresh only when a search result has an OCR attachment, is null before that, and
     * otherwise keeps its last contents.
     */
    @Nullable
    private HashMap<String, String> ocrAttachmentsMap;

    /**
     * Once true, later content builds skip search highlights and OCR markup. It is set after every
     * build, and invertWebViewOneColumnMode sets it back to false when the view still has a search
     * item.
     */
    private boolean isSearchHighlightsLoaded;

    /**
     * Uuid of the key that unlocked the current note; null means locked or not resolved yet.
     * isNoteReady needs it non-null for encrypted notes, and loadNote fills it from the crypt
     * cache or a password prompt.
     */
    private String keyUuid;

    /**
     * Subscription of the running loadNote pipeline. It is disposed before each new load and on
     * detachView, so only one pipeline delivers to the view.
     */
    private Disposable noteLazyDisposable;

    private String getKeyUuid() {
        return keyUuid;
    }

    private void setKeyUuid(final String keyUuid) {
        this.keyUuid = keyUuid;
    }

    /**
     * With no view attached the id stays null and is passed to the DAO unchanged.
     */
    @Override
    @Nullable
    NoteObj getNote() {
        String globalId = null;
        PreviewNoteView view = getViewOrNull();
        if (view != null)
            globalId = view.getCurrentNoteId();
        return noteObjDao.get(globalId);
    }

    @Override
    boolean checkIfNoteEncrypted() {
        String globalId = null;
        PreviewNoteView view = getViewOrNull();
        if (view != null)
            globalId = view.getCurrentNoteId();
        return noteObjDao.checkIfNoteIsEncrypted(globalId);
    }

    /**
     * Publishes the current note as the selection on the bus each time the view reports a
     * post-resume; it does nothing when no view is attached.
     */
    @Override
    void onPostResumeTrigger() {
        ifViewAttachedWithLockCheck(view -> Bus.post(SelectionChangedEvent.getNoteEvent(view.getCurrentNoteId())));
    }

    @Override
    boolean checkIfNeedOpenTodos() {
        boolean[] isNeedOpenTodos = {false};
        NoteObj noteObj = getNote();
        ifViewAttachedWithLockCheck(view -> isNeedOpenTodos[0] = view.isOpenTodosAutomatically()
                && noteObj != null
                && noteObj.realmGet$role().equalsIgnoreCase("todo")
                && todoObjDao.getNoteActiveTodoCount(view.getCurrentNoteId()) > 0
                && !view.isTodosShowed());
        return isNeedOpenTodos[0];
    }

    /**
     * The move happens inside map with the id read at that moment, then waits 100 ms before the
     * main-thread callback. On large screens it also posts NoteParentChangedEvent with the current
     * id and the new parent.
     */
    @Override
    @SuppressLint("CheckResult")
    void changeNoteFolder(String newParentId) {
        ObservableCompat.getAsync()
                .map(integer -> {
                    PreviewNoteView view = getViewOrNull();
                    if (view != null)
                        noteObjDao.changeNoteFolderFromPreviewI(view.getCurrentNoteId(), newParentId);
                    return true;
                })
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    ifViewAttachedWithLockCheck(view -> {
                        view.onNoteParentFolderChanged();
                        if (view.isLargeScreen()) {
                            Bus.post(new NoteParentChangedEvent(view.getCurrentNoteId(), newParentId));
                        }
                    });

                });
    }

    /**
     * An encrypted note is never shared here; instead the view is asked to disable encryption
     * first. Otherwise the link emitted by the DAO is delivered to the view on the main thread.
     */
    @Override
    void shareNote() {
        NoteObj noteObj = getNote();
        if (noteObj != null) {
            if (noteObj.isInEncrypt()) {
                ifViewAttachedWithLockCheck(view -> view.onNeedDissableEncryptionBeforeShareLink(noteObj.realmGet$globalId()));
            } else ifViewAttachedWithLockCheck(view -> noteObjDao.shareNote(view.getCurrentNoteId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> ifViewAttachedWithLockCheck(view1 -> view1.onGetSharedLink(s))));
        }
    }

    /**
     * The DAO result is passed to onRemoveSharedLink on the main thread, and only if a view is
     * still attached.
     */
    @Override
    void unShareNote() {
        ifViewAttachedWithLockCheck(view -> noteObjDao.unShareNote(view.getCurrentNoteId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> ifViewAttachedWithLockCheck(view1 -> view1.onRemoveSharedLink(s))));
    }

    /**
     * Returns false when no note record is found.
     */
    @Override
    boolean isNoteShared() {
        NoteObj noteObj = getNote();
        if (noteObj != null)
            return noteObj.isShared();
        return false;
    }

    /**
     * The id is read inside map, so with no view nothing is trashed, though the callback is still
     * attempted and is skipped by the attach check.
     */
    @Override
    @SuppressLint("CheckResult")
    void moveNoteToTrash() {
        ObservableCompat.getAsync()
                .map(integer -> {
                    PreviewNoteView view = getViewOrNull();
                    if (view != null)
                        trashDao.moveNoteToTrashI(view.getCurrentNoteId());
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> ifViewAttachedWithLockCheck(PreviewNoteView::onNoteDeleted));
    }

    /**
     * Unlike the other trash operations this one uses the id passed in, not the view's current
     * note.
     */
    @Override
    @SuppressLint("CheckResult")
    void restoreNoteFromTrash(String noteGlobalId) {
        ObservableCompat.getAsync()
                .map(integer -> {
                    trashDao.restoreNoteFromTrashI(noteGlobalId);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> ifViewAttachedWithLockCheck(PreviewNoteView::onNoteRestoredFromTrash));
    }

    @Override
    void createShortcut(Activity activity) {
        ifViewAttachedWithLockCheck(view -> noteObjDao.createNoteShortcut(activity, view.getCurrentNoteId()));
    }

    /**
     * Only posts CollapseFabMenuEvent; no other state changes here.
     */
    @Override
    void invertBasis() {
        Bus.post(new CollapseFabMenuEvent());
    }

    /**
     * Ready means downloaded, not in trash, and either unencrypted or unlocked. For example, a
     * downloaded encrypted note before its password is entered gives false, because keyUuid is
     * still null.
     */
    @Override
    boolean isNoteReady() {
        String globalId = null;
        PreviewNoteView view = getViewOrNull();
        if (view != null)
            globalId = view.getCurrentNoteId();
        boolean isReady = false;
        if (noteObjDao.isDownloaded(globalId)) {
            if (!isNoteInTrash()) {
                if (noteObjDao.checkIfNoteIsEncrypted(globalId)) {
                    isReady = getKeyUuid() != null;
                } else isReady = true;
            }
        }
        return isReady;
    }

    private boolean isNoteInTrash() {
        String globalId = null;
        PreviewNoteView view = getViewOrNull();
        if (view != null)
            globalId = view.getCurrentNoteId();
        return TrashCheckerUtil.isNoteInTrash(globalId);
    }

    /**
     * The note counts as downloaded only if its record is downloaded and the attachment check
     * passes. AppConf's sync type picks which attachment check applies, and a null note, a record
     * that is not downloaded, or no view all give false.
     */
    @Override
    boolean isNoteDownloaded(NoteObj noteObj) {
        boolean isDownloaded;
        boolean isDownloadedOverall = noteObj != null && noteObj.realmGet$isDownloaded();
        if (isDownloadedOverall) {
            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                if (AppConf.get().isSyncTypeIsHeader()) {
                    isDownloaded = attachmentObjDao.checkIfAllInNoteAttachmentsAreDownloaded(view.getCurrentNoteId());
                } else {
                    isDownloaded = attachmentObjDao.checkIfAllNoteAttachmentsAreDownloaded(view.getCurrentNoteId());
                }
            } else isDownloaded = false;
        } else isDownloaded = false;
        return isDownloaded;

    }

    @Override
    String getNoteParent() {
        return getNote().realmGet$parentId();
    }

    /**
     * Returns null when no view is attached, since the lambda never runs.
     */
    @Override
    String getAvailableForRestoreNoteParentId() {
        String[] globalId = {null};
        ifViewAttachedWithLockCheck(view -> globalId[0] = trashDao.getAvailableForRestoreNoteParentId(view.getCurrentNoteId()));
        return globalId[0];
    }


    /**
     * The id is read inside map; with no view nothing is erased, but the main-thread callback is
     * still attempted.
     */
    @Override
    @SuppressLint("CheckResult")
    void eraseNoteFromTrash() {
        ObservableCompat.getAsync()
                .map(integer -> {
                    PreviewNoteView view = getViewOrNull();
                    if (view != null)
                        trashDao.eraseNoteFromTrashI(view.getCurrentNoteId());
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> ifViewAttachedWithLockCheck(PreviewNoteView::onNoteErasedFromTrash));
    }

    @Override
    FolderObj getFolder(String folderGlobalId) {
        return folderObjDao.get(folderGlobalId);
    }

    @Override
    boolean isWebViewOneColumnMode() {
        return AppConf.get().isWebViewOneColumnView();
    }

    /**
     * Recomputes the highlight flag before toggling the setting, so the next content build repeats
     * search highlights when the view has a search item. If there is no search item, highlighting
     * is marked done.
     */
    @Override
    void invertWebViewOneColumnMode() {
        PreviewNoteView noteView = getViewOrNull();
        if (noteView != null) {
            isSearchHighlightsLoaded = noteView.getSearchItem() == null;
        }
        boolean isWebViewOneColumnMode = AppConf.get().isWebViewOneColumnView();
        AppConf.get().setWebviewOneColumnView(!isWebViewOneColumnMode);
        ifViewAttachedWithLockCheck(PreviewNoteView::onWebViewOneColumnModeChanged);
    }

    @Override
    boolean isNeedScaleImages() {
        return AppConf.get().isEditorScaleImagesEnabled();
    }

    /**
     * Scroll position is stored per note id; without a view nothing is saved.
     */
    @Override
    void saveScrollTop(int scrollTop) {
        PreviewNoteView view = getViewOrNull();
        if (view != null)
            AppConf.get().setTopScroll(view.getCurrentNoteId(), scrollTop);
    }

    /**
     * Gives 0 when no view is attached, when nothing is stored for the note, or when reading the
     * setting throws.
     */
    @Override
    int getScrollTop() {
        int scroll;
        try {
            PreviewNoteView view = getViewOrNull();
            scroll = view != null ? AppConf.get().getTopScroll(view.getCurrentNoteId(), 0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            scroll = 0;
        }
        return scroll;
    }

    /**
     * Resets the stored position for the current note to 0.
     */
    @Override
    void clearScrollTop() {
        PreviewNoteView view = getViewOrNull();
        if (view != null)
            AppConf.get().setTopScroll(view.getCurrentNoteId(), 0);
    }

    @Override
    ReminderObj getReminder() {
        String globalId = null;
        PreviewNoteView view = getViewOrNull();
        if (view != null) globalId = view.getCurrentNoteId();
        return reminderObjDao.get(globalId);
    }

    @Override
    void invertAutomaticOpenTodoState() {
        AppConf appConf = AppConf.get();
        boolean isNeedAutomaticOpenTodo = appConf.isNeedAutomaticOpenTodo();
        appConf.setNeedAutomaticOpenTodo(!isNeedAutomaticOpenTodo);
        ifViewAttachedWithLockCheck(PreviewNoteView::onAutomaticOpenTodoStateChanged);
    }

    @Override
    boolean isAutomaticOpenTodoStateEnabled() {
        return AppConf.get().isNeedAutomaticOpenTodo();
    }

    /**
     * The view and id are read inside map, and the update is skipped when either is missing; the
     * stream result is discarded.
     */
    @Override
    void updateNoteColor(String colorCode) {
        ObservableCompat.getAsync().map(integer -> {
            String globalId = null;
            PreviewNoteView view = getViewOrNull();
            if (view != null) globalId = view.getCurrentNoteId();
            if (globalId != null)
                noteObjDao.updateNoteColorI(globalId, colorCode);
            return true;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Skips the DAO call when there is no view or the view has no current note id.
     */
    @Override
    void addToFavorites() {
        ObservableCompat.getAsync().map(integer -> {
            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                String noteId = view.getCurrentNoteId();
                if (noteId != null) noteObjDao.addNoteToFavoritesI(noteId);
            }
            return true;
        }).subscribe();
    }

    /**
     * Same guards as addToFavorites: no view or no id means no change.
     */
    @Override
    void removeFromFavorites() {
        ObservableCompat.getAsync().map(integer -> {
            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                String noteId = view.getCurrentNoteId();
                if (noteId != null) noteObjDao.removeNoteFromFavoritesI(noteId);
            }
            return true;
        }).subscribe();
    }

    /**
     * True while an edited body is being saved; it is cleared 500 ms after the DAO write returns.
     * loadNote hands it to the note observable through isBlock().
     */
    private boolean isBlock;

    /**
     * The flag is raised before anything else, and the id is captured on the calling thread before
     * the async write, so the write targets the note shown when the save was requested.
     */
    @Override
    void updateNoteContent(String htmlContent) {
        isBlock = true;
        PreviewNoteView view = getViewOrNull();
        if (view != null) {
            String globalId = view.getCurrentNoteId();
            ObservableCompat.runAsync(() -> {
                noteObjDao.updateNoteContentFromPreviewI(globalId, htmlContent);
                HandlerUtils.postDelayed(() -> isBlock = false, 500);
            });
        }
    }

    /**
     * Returns the live map, not a copy; it is null until a build with an OCR search result has
     * run.
     */
    @Override
    @Nullable
    HashMap<String, String> getOriginalOcrImageLocalPaths() {
        return ocrAttachmentsMap;
    }

    /**
     * The first map runs on the main thread to show the start state, and the encryption runs on a
     * new thread. keyUuid is set before encryption so that isNoteReady and later loads treat the
     * note as unlocked. The finish callback is posted 25 ms after the main-thread emission.
     */
    @Override
    @SuppressLint("CheckResult")
    void encryptNote(KeyObj keyObj, String userPasswordMd5) {
        ObservableCompat.get()
                .observeOn(AndroidSchedulers.mainThread())
                .map(integer -> {
                    ifViewAttachedWithLockCheck(PreviewNoteView::onEncryptNoteStart);
                    return true;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .map(integer -> {
                    PreviewNoteView noteView = getViewOrNull();
                    if (noteView != null) {
                        setKeyUuid(keyObj.realmGet$uuid());
                        NoteCryptManager noteCryptManager = new NoteCryptManager();
                        noteCryptManager.encryptNote(noteView.getCurrentNoteId(), keyObj, userPasswordMd5);
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> HandlerUtils.postDelayed(() -> ifViewAttachedWithLockCheck(PreviewNoteView::onEncryptNoteFinish), 25L));

    }

    /**
     * Does nothing when no key with that uuid is stored.
     */
    private void encryptNote(String keyUUID, String userPasswordMd5) {
        KeyObj keyObj = DaoProvider.getKeyObjDao().getKeyObjByUUID(keyUUID);
        if (keyObj != null) {
            encryptNote(keyObj, userPasswordMd5);
        }
    }

    /**
     * The callback first tells the view the key result was handled, then encrypts with the
     * returned key uuid and password hash. It returns null because the callback type requires a
     * return value.
     */
    @Override
    void handleResultFromCreateCryptKey(Intent data) {
        CreateCryptKeyFragment.handleKeyUuidFromResult(data, (keyUUID, userPasswordMd5) -> {
            ifViewAttachedWithLockCheck(PreviewNoteView::onGetCryptKeyHandled);
            encryptNote(keyUUID, userPasswordMd5);
            return null;
        });
    }

    /**
     * keyUuid is cleared before decrypting, so the note is no longer counted as unlocked. Success
     * goes through DecryptNoteFinishedConsumer, and any error is sent to the view.
     */
    @Override
    @SuppressLint("CheckResult")
    void decryptNote(String password) {
        ObservableCompat.getAsync()
                .map(integer -> {
                    PreviewNoteView noteView = getViewOrNull();
                    if (noteView != null) {
                        setKeyUuid(null);
                        NoteCryptManager noteCryptManager = new NoteCryptManager();
                        noteCryptManager.decryptNote(noteView.getCurrentNoteId());
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DecryptNoteFinishedConsumer(this), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ifViewAttachedWithLockCheck(view -> view.onErrorReturn(throwable));
                    }
                });
    }

    /**
     * Clears the key so that the next note resolves its own key in loadNote instead of inheriting
     * the previous one.
     */
    @Override
    void callAfterNewNoteLoad() {
        setKeyUuid(null);
    }

    /**
     * Returns false without a view or id; otherwise it is the DAO's answer for the current note.
     */
    @Override
    boolean checkIfAllInNoteAttachmentsDownloaded() {
        PreviewNoteView view = getViewOrNull();
        String noteGlobalId = null;
        if (view != null) {
            noteGlobalId = view.getCurrentNoteId();
        }
        return noteGlobalId != null && attachmentObjDao.checkIfAllInNoteAttachmentsAreDownloaded(noteGlobalId);
    }

    /**
     * True only for an encrypted note that still has unencrypted attachments; the view is checked
     * before the DAO call.
     */
    @Override
    public boolean isNeedToEncryptNoteAttachments() {
        PreviewNoteView view = getViewOrNull();
        return checkIfNoteEncrypted()
                && view != null
                && attachmentObjDao.checkIfEncryptedNoteHasNotEncryptedAttachments(view.getCurrentNoteId());
    }

    @Override
    boolean checkIfAllNoteAttachmentsDownloaded() {
        PreviewNoteView view = getViewOrNull();
        String noteGlobalId = null;
        if (view != null) {
            noteGlobalId = view.getCurrentNoteId();
        }
        return noteGlobalId != null && attachmentObjDao.checkIfAllNoteAttachmentsAreDownloaded(noteGlobalId);
    }

    /**
     * The id is captured before the async work. The note record is updated only when the crypt
     * manager reports that it encrypted something.
     */
    @Override
    @SuppressLint("CheckResult")
    void encryptNoteNotEncryptedAttachments() {
        PreviewNoteView view = getViewOrNull();
        if (view != null) {
            String noteGlobalId = view.getCurrentNoteId();
            ObservableCompat.getAsync()
                    .map(integer -> {
                        NoteCryptManager noteCryptManager = new NoteCryptManager();
                        boolean isNeedUpdate = noteCryptManager.encryptNoteNotEncryptedAttachments(noteGlobalId);
                        if (isNeedUpdate) {
                            noteObjDao.updateNoteAfterAutomaticEncryptAttachmentsFromPreviewI(noteGlobalId);
                        }
                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> ifViewAttachedWithLockCheck(PreviewNoteView::onAutoEncryptNoteAttachmentsFinish));
        }
    }

    /**
     * Also called from destroy, so the crypt manager's quick cache is cleared when the presenter
     * ends.
     */
    @Override
    void cleanPreviewNoteCache() {
        NoteCryptManager.quickClean();
    }

    /**
     * Skipped entirely when autosync was turned off after a backup; otherwise the sync is started
     * inside an ObservableCompat.get stream.
     */
    @Override
    void autoSync() {
        if (!AppConf.get().isAutosyncDisabledAfterBackup())
            ObservableCompat.get()
                    .map(integer -> {
                        SyncManager.autoSync();
                        return true;
                    }).subscribe();
    }

    @Override
    boolean isPremiumAccount() {
        return NimbusSDK.getAccountManager().isPremiumActive();
    }

    @Override
    long getKeysCount() {
        return DaoProvider.getKeyObjDao().getUserAllKeysCount();
    }

    @Override
    boolean isOnlineAccount() {
        return !NimbusSDK.getAccountManager().isOfflineAccount();
    }

    /**
     * Returns false when no view is attached.
     */
    @Override
    boolean isNoteAllAttachementsInSizeLimit() {
        PreviewNoteView view = getViewOrNull();
        return view != null
                && attachmentObjDao.isNoteAttachmentsAreNotMoreThanCryptSizeLimit(view.getCurrentNoteId());
    }

    /**
     * Requires more than 250,000,000 free bytes in the app's external files directory. If looking
     * up the directory throws, for example because it is null, the check passes as true.
     */
    @Override
    boolean isHasFreeSpaceForEncryptOrDecryptNoteProcess() {
        boolean isHasFreeSpace = true;
        try {
            File file = new File(App.getGlobalAppContext().getExternalFilesDir(null).toString());
            isHasFreeSpace = file.getFreeSpace() > 250_000_000L;
        } catch (Exception e) {
        }

        return isHasFreeSpace;
    }

    /**
     * Dispatches on the field-name prefix. "phone" fields start a call, "email" and "skype" do
     * nothing, the listed social and "url" prefixes open a browser, and any other name is ignored.
     */
    @Override
    void handleCardFieldClick(final String fieldName, final String fieldValue) {
        if (fieldName.startsWith("phone")) {
            ifViewAttachedWithLockCheck(view -> view.callPhoneFromCardField(fieldValue));
        } else if (fieldName.startsWith("email")) {
            //nothing yet
        } else if (fieldName.startsWith("skype")) {
            //nothing yet
        } else if (fieldName.startsWith("twitter")
                || fieldName.startsWith("facebook")
                || fieldName.startsWith("vk")
                || fieldName.startsWith("url")
                || fieldName.startsWith("linkedin")
                || fieldName.startsWith("instagram")) {
            String prefix = "";
            if (!fieldValue.startsWith("https://") && !fieldValue.startsWith("http://")) {
                prefix = "https://";
            }
            String www = "";
            if (!prefix.isEmpty() && !fieldValue.contains("www.")) {
                www = "www.";
            }
            String modifFieldValue = prefix + www + fieldValue;
            ifViewAttachedWithLockCheck(view -> view.openUrlInBrowser(modifFieldValue));
        }
    }

    @Override
    boolean canEdit() {
        return WorkSpaceManager.canEdit();
    }

    /**
     * Passed as a method reference in loadNote, so the note observable reads the current
     * save-in-progress flag each time it asks.
     */
    private boolean isBlock() {
        return isBlock;
    }

    /**
     * Rebuilds the preview pipeline for the view's current note. isFromError marks a reload after
     * a download, which enables the empty-content check further down.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    void loadNote(boolean isFromError) {
        // Disposing the previous pipeline first keeps two loads from writing into the same view.
        if (noteLazyDisposable != null && !noteLazyDisposable.isDisposed())
            noteLazyDisposable.dispose();

        try {
            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                // The source emits NoteObjLazy wrappers for the current note, bound to the view's
                // lifecycle and given the isBlock supplier.
                noteLazyDisposable = LifecycleObservableCompat.create(new PreviewNoteObjRxLifecycleObservable(view, view.getCurrentNoteId(), this::isBlock))
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(noteObjRx -> (ObservableSource<NoteObjLazy>) observer -> {
                            PreviewNoteView currentView = getViewOrNull();
                            boolean isWasDeleted = false;
                            NoteObj noteObj = noteObjRx.getNoteObj();
                            if (noteObj == null || noteObj.realmGet$isMaybeInTrash() && !currentView.isNoteOpenFromTrash()) {
                                isWasDeleted = true;
                                currentView.onNoteDeleted();
                            } else if (!isNoteDownloaded(noteObj)) {
                                // Setting coldStart makes the later stages treat this as a full
                                // load, including the download check and content assembly.
                                noteObjRx.coldStart = true;
                                ifViewAttachedWithLockCheck(PreviewNoteView::onStartDownloadingNote);
                                observer.onNext(noteObjRx);
                            } else if (noteObjRx.coldStart || noteObjRx.isChangedInEditor()) {
                                // The record may be downloaded while attachments are not, so the
                                // indicator depends on the record flag: downloading when the
                                // record is missing, loading otherwise.
                                if (!noteObj.realmGet$isDownloaded()){
                                    ifViewAttachedWithLockCheck(PreviewNoteView::onStartDownloadingNote);
                                }else ifViewAttachedWithLockCheck(PreviewNoteView::onStartLoadingNote);
                                observer.onNext(noteObjRx);
                            }
                            if (!isWasDeleted)
                                ifViewAttachedWithLockCheck(PreviewNoteView::invalidateToolbar);
                        })
                        .flatMap(noteObjRx -> {
                            if (noteObjRx.coldStart || noteObjRx.isChangedInEditor()) {
                                NoteObj noteObj = noteObjRx.getNoteObj();
                                if (!isNoteDownloaded(noteObj) && ConnectionChecker.canConnect()) {
                                    String globalId = null;
                                    PreviewNoteView view2 = getViewOrNull();
                                    if (view2 != null)
                                        globalId = view2.getCurrentNoteId();
                                    if (globalId != null) throw new NoteNotDownloadedException(globalId);
                                }
                            }
                            return Observable.just(noteObjRx).subscribeOn(Schedulers.newThread());
                        })
                        .flatMap(noteObjRx -> (ObservableSource<NoteObjLazy>) observer -> {
                            NoteObj noteObj = noteObjRx.getNoteObj();
                            if (getKeyUuid() == null)
                                setKeyUuid(NoteCryptManager.quickGet(noteObj.realmGet$globalId()));
                            if (getKeyUuid() == null)
                                setKeyUuid(NoteCryptManager.checkIfNeedPassRequest(noteObj.realmGet$globalId()));
                            if (noteObj.realmGet$isEncrypted() == 1 && getKeyUuid() == null) {
                                PreviewNoteView view2 = getViewOrNull();
                                if (view2 != null) {
                                    if (getKeyUuid() == null) {
                                        HandlerUtils.post(view2::onShowNoteEcryptHolder);
                                    }
                                    if (noteObj.realmGet$isDownloaded())
                                        HandlerUtils.postDelayed(() -> {
                                            if (getKeyUuid() == null) {
                                                PreviewNoteView view3 = getViewOrNull();
                                                if (view3 != null && !view3.isShowingRequestEncryptPasswordForNoteDialog()) {
                                                    try {
                                                        view3.requestEncryptPasswordForNote(keyUUID -> {
                                                            // The key is stored both in the field and in the
                                                            // quick cache, so later loads of this note skip the
                                                            // prompt.
                                                            setKeyUuid(keyUUID);
                                                            NoteCryptManager.quickSet(noteObj.realmGet$globalId(), keyUUID);
                                                            view3.onStartLoadingNote();
                                                            observer.onNext(noteObjRx);
                                                        });
                                                    } catch (CryptKeyNotFoundException e) {
                                                        view3.onErrorReturn(e);
                                                    }
                                                }
                                            } else observer.onNext(noteObjRx);
                                        }, 1000L);
                                }
                            } else if (observer != null)
                                observer.onNext(noteObjRx);
                        })
                        .subscribeOn(Schedulers.newThread())
                        .flatMap(noteObjRx -> {
                            // A wrapper with neither flag set produces a one-element array of
                            // nulls, which the subscriber treats as a toolbar-only update.
                            if (!noteObjRx.isChangedInEditor() && !noteObjRx.coldStart) {
                                return Observable.just(new String[1]);
                            }
                            return noteObjRx.getNoteObj().getTextAsObservable()
                                    .flatMap((Function<String, ObservableSource<? extends String[]>>) text -> {
                                        NoteObj noteObj = noteObjRx.getNoteObj();
                                        String title = noteObj.getTitle();
                                        StringBuilder textStringBuilder = new StringBuilder();
                                        List<AttachmentObj> attachmentObjs = null;
                                        // For encrypted notes the crypt manager writes the plain
                                        // body into the builder and fills the attachment list.
                                        // Plain notes use the stored text as it is.
                                        if (noteObj.realmGet$isEncrypted() == 1) {
                                            NoteCryptManager noteCryptManager = new NoteCryptManager();
                                            attachmentObjs = new ArrayList<>();
                                            noteCryptManager.decryptNoteForOpen(noteObj.realmGet$globalId(), textStringBuilder, attachmentObjs);
                                        } else textStringBuilder.append(text);

                                        // An empty body on a reload after a download, with nothing
                                        // waiting to sync and internet available, throws
                                        // NoteContentIsEmptyException. That triggers downloadNote
                                        // with false, and loadNote(false) cannot throw this again,
                                        // so at most one extra download follows.
                                        if (TextUtils.isEmpty(textStringBuilder) && isFromError) {
                                            if ((!noteObj.realmGet$needSync() && ConnectionChecker.hasInternet())) {
                                                throw new NoteContentIsEmptyException(noteObj.realmGet$globalId());
                                            }
                                        }

                                        String noteGlobalId = null;
                                        SearchItem searchItem = null;
                                        String searchQuery = null;
                                        PreviewNoteView previewNoteView = getViewOrNull();
                                        if (previewNoteView != null) {
                                            noteGlobalId = previewNoteView.getCurrentNoteId();
                                            searchQuery = previewNoteView.getSearchQuery();
                                            searchItem = previewNoteView.getSearchItem();
                                        }
                                        // Decrypted attachments are used for encrypted notes;
                                        // otherwise the note's attachments are read from the DAO.
                                        // With no view the id is null.
                                        List<AttachmentObj> noteAttachments = attachmentObjs == null ? attachmentObjDao.getNoteAttachmentsInNote(noteGlobalId) : attachmentObjs;
                                        // Search markup is applied only on the first build that
                                        // has a search item.
                                        if (!isSearchHighlightsLoaded && searchItem != null) {
                                            boolean isAttachmentWithOcrAvailable = false;
                                            Set<String> matchedAttachmentGlobalIds = null;
                                            // OCR processing starts only when at least one search
                                            // attachment is flagged isOcr. In that case a fresh id
                                            // set and path map are created, replacing the previous
                                            // map.
                                            if (searchItem.attachments.size() > 0) {
                                                for (SearchItem.Attachment attachment : searchItem.attachments) {
                                                    if (attachment.isOcr) {
                                                        isAttachmentWithOcrAvailable = true;
                                                        break;
                                                    }
                                                }
                                                if (isAttachmentWithOcrAvailable) {
                                                    matchedAttachmentGlobalIds = new HashSet<>();
                                                    ocrAttachmentsMap = new HashMap<>();
                                                }
                                            }
                                            if (isAttachmentWithOcrAvailable) {
                                                // Blocks this worker thread until annotations are
                                                // filled, then replaces the search attachments with
                                                // the result.
                                                searchItem.attachments = NimbusSyncProvider.fillAttachmentAnnotations(searchQuery.toLowerCase(),
                                                        searchItem.attachments).blockingLast();
                                                for (SearchItem.Attachment attachment : searchItem.attachments) {
                                                    matchedAttachmentGlobalIds.add(attachment.attachmentGlobalId);
                                                }
                                                // Groups annotated search entries by attachment id,
                                                // so each attachment gets one marked image covering
                                                // all of its matches. A non-empty result path
                                                // replaces the attachment's local path, and the
                                                // original path is kept in ocrAttachmentsMap under
                                                // the new path.
                                                for (String matchedAttachmentGlobalId : matchedAttachmentGlobalIds) {
                                                    List<SearchItem.Attachment> matchedAttachments = new ArrayList<>();
                                                    for (SearchItem.Attachment attachment : searchItem.attachments) {
                                                        if (attachment.attachmentGlobalId.equals(matchedAttachmentGlobalId)) {
                                                            matchedAttachments.add(attachment);
                                                        }
                                                    }
                                                    if (matchedAttachments.size() > 0) {
                                                        String localPath = MarkTextOnImagePlugin
                                                                .exec(searchQuery.toLowerCase().trim(), matchedAttachmentGlobalId, matchedAttachments)
                                                                .blockingLast();
                                                        if (!StringUtils.isEmptyWithTrim(localPath)) {
                                                            for (AttachmentObj noteAttachment : noteAttachments) {
                                                                if (noteAttachment.realmGet$globalId().equals(matchedAttachmentGlobalId)) {
                                                                    ocrAttachmentsMap.put(localPath, noteAttachment.getLocalPath());
                                                                    noteAttachment.setLocalPath(localPath);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Replaces every "#attacheloc:<globalId>#" placeholder in
                                        // the body with that attachment's getLocalPathWithFile()
                                        // value. Marked OCR images are substituted here too.
                                        for (AttachmentObj obj : noteAttachments) {
                                            StringBuilderUtils.replaceAll(textStringBuilder,
                                                    "#attacheloc:" + obj.realmGet$globalId() + "#",
                                                    obj.getLocalPathWithFile());
                                        }
                                        StringBuilderUtils.replaceAll(textStringBuilder, "https://www.youtube", "//www.youtube");
                                        StringBuilderUtils.replaceAll(textStringBuilder, "//www.youtube", "https://www.youtube");
                                        String jsonMatches = null;
                                        // Matches are serialized to JSON only on the first search
                                        // build and only when there is at least one; otherwise the
                                        // third slot is null.
                                        if (!isSearchHighlightsLoaded && searchItem != null && searchItem.matches != null && searchItem.matches.length > 0) {
                                            jsonMatches = new Gson().toJson(searchItem.matches);
                                        }
                                        isSearchHighlightsLoaded = true;
                                        // The array layout is title, body, then match JSON, and
                                        // the subscriber reads it in that order.
                                        return Observable.just(new String[]{title, textStringBuilder.toString(), jsonMatches});
                                    });
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(contentArray -> ifViewAttachedWithLockCheck(view1 -> {
                            // A null title means the toolbar-only case from the fourth stage.
                            if (contentArray[0] == null) {
                                view1.invalidateToolbar();
                            } else {
                                view1.invalidateToolbar();
                                // An empty body is replaced by a single space before JavaScript
                                // escaping.
                                view1.onLoadNoteContent(contentArray[0],
                                        StringEscapeUtils.escapeJavaScript(StringUtils.isEmpty(contentArray[1]) ? " " : contentArray[1]),
                                        contentArray[2]);
                                // For a decrypt-only open, the view is asked right after loading
                                // to remove encryption from the note.
                                if (view1.isNeedDecryptOnly())
                                    view1.onNeedDissableEncryption(view.getCurrentNoteId());
                            }
                        }), (Throwable it) -> {
                            // An empty-content error retries the download without the error flag,
                            // and a not-downloaded error retries with it. Any other error goes to
                            // the view and to NimbusErrorHandler.
                            if (it instanceof NoteContentIsEmptyException) {
                                String noteGlobalId = ((NoteContentIsEmptyException) it).getNoteGlobalId();
                                downloadNote(noteGlobalId, false);
                            } else if (it instanceof NoteNotDownloadedException) {
                                String noteGlobalId = ((NoteNotDownloadedException) it).getNoteGlobalId();
                                downloadNote(noteGlobalId, true);
                            } else {
                                ifViewAttachedWithLockCheck(view12 -> view12.onErrorReturn(it));
                                NimbusErrorHandler.catchError(it);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the note into the account's current workspace and then reloads, passing isTryAgain
     * as loadNote's isFromError. A failure is reported to the view and the error handler, with no
     * further reload.
     */
    @SuppressLint("CheckResult")
    private void downloadNote(String noteGlobalId, boolean isTryAgain) {
        NimbusSyncProvider.downloadNote(noteGlobalId, NimbusSDK.getAccountManager().getCurrentWorkSpaceID())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> loadNote(isTryAgain), it -> {
                    ifViewAttachedWithLockCheck(view1 -> view1.onErrorReturn(it));
                    NimbusErrorHandler.catchError(it);
                });
    }

    /**
     * The base detach runs first, then the running load is disposed so it cannot call back into a
     * detached view.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (noteLazyDisposable != null && !noteLazyDisposable.isDisposed())
            noteLazyDisposable.dispose();
    }

    /**
     * Clears the crypt quick cache after the base teardown, so cached key uuids for notes do not
     * outlive the presenter.
     */
    @Override
    public void destroy() {
        super.destroy();
        cleanPreviewNoteCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent event) {
        ifViewAttachedWithLockCheck(view -> view.changeBasisVisibility(event.isVisible()));
    }

    /**
     * Progress for other notes is ignored; only events whose note id matches the view's current
     * note update it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadFullNoteProgressEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            if (event.getNoteGlobalId().equals(view.getCurrentNoteId())) {
                view.onDownloadingNoteProgressChanged(event.getCurrentProgress(), event.getMaxProgress());
            }
        });
    }

    /**
     * Attachment progress is matched by parent id, and its long counters are cast to int for the
     * shared progress callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadAttachProgressEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            if (event.getParentId().equals(view.getCurrentNoteId())) {
                view.onDownloadingNoteProgressChanged((int) event.getCurrentNote(), (int) event.getMaxNote());
            }
        });
    }
}
