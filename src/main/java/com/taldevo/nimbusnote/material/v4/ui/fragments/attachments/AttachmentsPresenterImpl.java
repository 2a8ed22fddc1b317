/*
 * Presents the attachments of the note whose id the attached view reports. Database and file work
 * runs on background threads, and results come back on the Android main thread, where the view is
 * touched only through ifViewAttachedWithLockCheck. Rename, trash, restore, erase and the camera,
 * video, file and audio imports each set or clear two flags and then reload the list through
 * loadList. Those flags make isAttachmentsChanged report pending work until updateNote stores the
 * attachment count on the note and clears both. Download progress and cancel events arrive through
 * EventBus subscriptions and are forwarded to the view.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.attachments;

import ablack13.blackhole_core.utils.Logger;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.rx.plugins.PathAttachPlugin;
import com.taldevo.nimbusnote.material.v4.rx.plugins.RotateImagePlugin;
import com.taldevo.nimbusnote.material.v4.rx.plugins.SaveAttachPlugin;
import com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.AttachmentHubDownloader;
import com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.event.DownloadAttachCancelEvent;
import com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.event.DownloadAttachProgressEvent;
import com.taldevo.nimbusnote.material.v4.utils.AttachmentUtils;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.AppConf;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttachmentsPresenterImpl extends AttachmentsPresenter {

    /**
     * Set by successful edits and imports; cleared only when updateNote completes.
     */
    private boolean isAttachmentsChanged;
    /**
     * Set after moveAttachToTrash; cleared by restore, erase or updateNote.
     */
    private boolean isDeleteActionInProgress;

    /**
     * Holds the latest list load so that a newer load or detachView can cancel it.
     */
    private Disposable loadListDisposable;

    /**
     * Any running load is cancelled first, so only the newest query delivers items: two quick
     * renames start two loads, and only the second reaches onListDataLoaded. The note id is read
     * from the view inside the background step.
     */
    @Override
    void loadList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
        ifViewAttachedWithLockCheck(view ->
                loadListDisposable = ObservableCompat.getAsync()
                        .map(i -> attachmentObjDao.getNoteAttachmentsInList(view.getCurrentNoteId()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(items -> ifViewAttachedWithLockCheck(view1 -> view1.onListDataLoaded(items)))
        );
    }

    @Override
    AttachmentObj getAttachment(String attachId) {
        return attachmentObjDao.get(attachId);
    }

    /**
     * True while either flag is set, so a trash move counts as a change even though it never sets
     * isAttachmentsChanged.
     */
    @Override
    boolean isAttachmentsChanged() {
        return isAttachmentsChanged || isDeleteActionInProgress;
    }

    /**
     * Counts the attachments shown in the list for the current note and stores that count on the
     * note in the background. If no view is attached, nothing is written, but both flags are still
     * cleared on the main thread.
     */
    @Override
    void updateNote() {
        Logger.d("attachment_updateNote()", "updateNote");
        ObservableCompat.getAsync()
                .map(i -> {
                    AttachmentsView view = getViewOrNull();
                    if (view != null) {
                        String noteGlobalId = view.getCurrentNoteId();
                        long attachmentsInListCount = attachmentObjDao.getNoteAttachmentsInListCount(noteGlobalId);
                        noteObjDao.updateNoteFromAttachmentsI(noteGlobalId, attachmentsInListCount);
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    ifViewAttachedWithLockCheck(AttachmentsView::onNoteUpdated);
                    isAttachmentsChanged = false;
                    isDeleteActionInProgress = false;
                });
    }

    /**
     * The changed flag is set in the background step before the rename is written. The list
     * reloads afterwards only if a view is still attached.
     */
    @Override
    void renameAttach(String attachGlobalId, String title) {
        ObservableCompat.getAsync()
                .map(i -> {
                    isAttachmentsChanged = true;
                    attachmentObjDao.renameAttachmentI(attachGlobalId, title);
                    return i;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> ifViewAttachedWithLockCheck(view -> loadList()));
    }

    /**
     * Permanent removal counts as a change and ends the pending-delete state.
     */
    @Override
    void eraseAttachFromTrash(String attachGlobalId) {
        ObservableCompat.getAsync()
                .map(i -> {
                    isAttachmentsChanged = true;
                    isDeleteActionInProgress = false;
                    trashDao.eraseAttachFromTrashI(attachGlobalId);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> ifViewAttachedWithLockCheck(view -> loadList()));
    }

    /**
     * Marks only a delete in progress, not a change; isAttachmentsChanged still reports true
     * through that flag.
     */
    @Override
    void moveAttachToTrash(String globalId) {
        ObservableCompat.getAsync()
                .map(i -> {
                    isDeleteActionInProgress = true;
                    trashDao.moveAttachToTrashI(globalId);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> ifViewAttachedWithLockCheck(new MvpBasePresenter.ViewAction<AttachmentsView>() {
                    @Override
                    public void run(@NonNull AttachmentsView view) {
                        loadList();
                    }
                }));
    }

    /**
     * Restoring needs the current note id, so without an attached view the flag is not cleared and
     * no restore is performed.
     */
    @Override
    void restoreAttachFromTrash(String globalId) {
        ObservableCompat.getAsync()
                .map(i -> {
                    AttachmentsView view = getViewOrNull();
                    if (view != null) {
                        isDeleteActionInProgress = false;
                        trashDao.restoreAttachFromTrashI(globalId, view.getCurrentNoteId());
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> ifViewAttachedWithLockCheck(view -> loadList()));
    }

    @Override
    boolean isAttachDownloaded(String globalId) {
        return attachmentObjDao.checkIfAttachIsDownloaded(globalId);
    }

    /**
     * A null uri reports an error. Otherwise progress is shown and the photo passes through three
     * plugins in order: resolving a path, rotating the image, and saving it as an "image"
     * attachment.
     */
    @Override
    void handleCameraAttach(Uri cameraUri) {
        if (cameraUri == null)
            ifViewAttachedWithLockCheck(AttachmentsView::onHandleAttachError);
        else {
            ifViewAttachedWithLockCheck(AttachmentsView::showAddAttachmentProgress);

            Observable.just(cameraUri)
                    .subscribeOn(Schedulers.newThread())
                    .flatMap(PathAttachPlugin::exec)
                    .flatMap(RotateImagePlugin::exec)
                    .flatMap(path -> {
                        // If the view detached in the meantime, a null note id is passed to the
                        // save step.
                        AttachmentsView view = getViewOrNull();
                        String globalId = null;
                        if (view != null) {
                            globalId = view.getCurrentNoteId();
                        }
                        return SaveAttachPlugin.exec(path, globalId, true, "image");
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> {
                        isAttachmentsChanged = true;
                        ifViewAttachedWithLockCheck(view -> {
                            view.hideAddAttachmentProgress();
                            loadList();
                        });
                    });
        }
    }

    /**
     * Imports a picked file for the current note; the id is captured while the view is attached
     * and reused on the background thread.
     */
    @Override
    void handleFileAttach(Intent data) {
        if (data == null)
            ifViewAttachedWithLockCheck(AttachmentsView::onHandleAttachError);
        else {
            AttachmentsView viewOrNull = getViewOrNull();
            final String[] noteGlobalId = {null};
            ifViewAttachedWithLockCheck(new MvpBasePresenter.ViewAction<AttachmentsView>() {
                @Override
                public void run(@NonNull AttachmentsView view) {
                    view.showAddAttachmentProgress();
                    noteGlobalId[0] = view.getCurrentNoteId();
                }
            });
            // The id stays null unless the view action above filled it, and in that case no import
            // runs.
            if (noteGlobalId[0] != null) {
                ObservableCompat.getAsync()
                        .map(i -> AttachmentUtils.addAttachmentFile(data, noteGlobalId[0], false))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(globalId -> {
                            isAttachmentsChanged = true;
                            ifViewAttachedWithLockCheck(view -> {
                                view.hideAddAttachmentProgress();
                                loadList();

                                //Offer document search once a searchable document has been added
                                if (isNeedToShowSearchFeaturesAfterAddDocument()) {
                                    AttachmentObj attachmentObj = attachmentObjDao.get(globalId);
                                    if (attachmentObj != null) {
                                        String extension = attachmentObj.realmGet$extension();
                                        if (checkExtension(extension)) {
                                            invertNeedToShowSearchFeaturesAfterAddDocument();
                                            view.showSearchFeaturesinDocumentDialog();
                                        }
                                    }
                                }
                            });
                        });
            }
        }
    }

    /**
     * Exact, case-sensitive match against seven lowercase extensions, so "PDF" is not matched; a
     * null extension yields false.
     */
    private boolean checkExtension(String extension) {
        Set<String> set = new HashSet<>();
        set.add("pdf");
        set.add("doc");
        set.add("docx");
        set.add("xls");
        set.add("html");
        set.add("xml");
        set.add("txt");
        return extension != null && set.contains(extension);
    }

    /**
     * Both the stored setting and an online account are required.
     */
    private boolean isNeedToShowSearchFeaturesAfterAddDocument() {
        return AppConf.get().isNeedToShowSearchFeaturesAfterAddDocument() && isOnlineAccount();
    }

    /**
     * Writes the negation of the combined check. When called from handleFileAttach both parts are
     * true, so false is stored and the dialog is not offered again.
     */
    private void invertNeedToShowSearchFeaturesAfterAddDocument() {
        AppConf.get().setNeedToShowSearchFeaturesAfterAddDocument(!isNeedToShowSearchFeaturesAfterAddDocument());
    }

    /**
     * Only marks the change and reloads; nothing is saved here.
     */
    @Override
    void handleAudioAttach() {
        isAttachmentsChanged = true;
        ifViewAttachedWithLockCheck(view -> loadList());
    }

    /**
     * Follows the photo import without rotation and saves the result as "video". The note id is
     * captured before the chain starts and stays null if no view was attached.
     */
    @Override
    void handleVideoAttach(Uri cameraUri) {
        if (cameraUri == null)
            ifViewAttachedWithLockCheck(AttachmentsView::onHandleAttachError);
        else {
            final String[] noteGlobalId = new String[1];
            ifViewAttachedWithLockCheck(view -> {
                        noteGlobalId[0] = view.getCurrentNoteId();
                        view.showAddAttachmentProgress();
                    }
            );

            // The path and save steps run on a new thread, not on the caller's thread.
            Observable.just(cameraUri)
                    .observeOn(Schedulers.newThread())
                    .flatMap(PathAttachPlugin::exec)
                    .flatMap(path -> SaveAttachPlugin.exec(path, noteGlobalId[0], true, "video"))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> {
                        isAttachmentsChanged = true;
                        ifViewAttachedWithLockCheck(view -> {
                            view.hideAddAttachmentProgress();
                            loadList();
                        });
                    });
        }
    }

    /**
     * Downloads on a background thread through the shared downloader singleton; a non-null result
     * is written back to the database and the list reloads. Nothing happens when no view supplies
     * a note id.
     */
    @Override
    void downloadAttachment(String attachmentGlobalId) {
        final String[] noteGlobalId = {null};
        ifViewAttachedWithLockCheck(view -> noteGlobalId[0] = view.getCurrentNoteId());
        if (noteGlobalId[0] != null)
            ObservableCompat.getAsync()
                    .map(i -> {
                        AttachmentObj attachmentObj = AttachmentHubDownloader.getInstance().download(true, noteGlobalId[0], attachmentGlobalId);
                        if (attachmentObj != null) {
                            attachmentObjDao.updateAttachmentFromManualDownloadI(attachmentObj);
                        }

                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> ifViewAttachedWithLockCheck(view -> loadList()));
    }

    /**
     * Delegates to the same downloader singleton, keyed by attachment id.
     */
    @Override
    void stopDownloadAttachment(String attachmentGlobalId) {
        AttachmentHubDownloader.getInstance().stopDownload(attachmentGlobalId);
    }

    @Override
    boolean isPremiumAccount() {
        return NimbusSDK.getAccountManager().isPremiumActive();
    }

    private boolean isOnlineAccount() {
        return !NimbusSDK.getAccountManager().isOfflineAccount();
    }

    /**
     * Also cancels the pending list load.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
    }

    /**
     * Progress is forwarded only when the event's parent id matches the note the view currently
     * shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DownloadAttachProgressEvent event) {
        ifViewAttachedWithLockCheck(view -> {
                    if (event.getParentId().equals(view.getCurrentNoteId()))
                        view.onDownloadAttachProgressChanged(event.getAttachmentId(), event.getCurrentAttachment(), event.getMaxAttachment());
                }
        );
    }

    /**
     * Cancel events are forwarded without checking which note they belong to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadAttachCancelEvent event) {
        ifViewAttachedWithLockCheck(view -> view.onDownloadAttachCancel(event.getAttachmentId()));
    }

}
