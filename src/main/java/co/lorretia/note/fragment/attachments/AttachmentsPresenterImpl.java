/*
 * Shows a note's attachments in an AttachmentsView and runs each change (rename, trash, erase,
 * restore, adding from camera, file, video or audio, download, decrypt for open) on a background
 * thread, then returns to the main thread to refresh the view. Most changes end in loadList, which
 * cancels any list query still running before starting a new one, so only the newest result
 * reaches the view. Two flags record unsaved changes: isAttachmentsChanged reports either one, and
 * updateNote writes the attachment count to the note and then clears both. Main-thread callbacks
 * re-check the view through ifViewAttachedWithLockCheck, because it may detach while work runs.
 */
package co.lorretia.note.fragment.attachments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import co.lorretia.core.plugin.PathAttachPlugin;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.nimbusnote.crypt.NoteCryptManager;
import co.lorretia.nimbusnote.crypt.rx.plugin.SaveAttachPlugin;
import co.lorretia.nimbusnote.exceptions.TooMuchAttachmentSizeException;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.RotateImagePlugin;
import co.lorretia.note.utils.attachment.AttachmentHubDownloader;
import co.lorretia.note.utils.attachment.AttachmentUtils;
import co.lorretia.note.utils.event_bus.DownloadAttachCancelEvent;
import co.lorretia.note.utils.event_bus.DownloadAttachProgressEvent;

import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttachmentsPresenterImpl extends AttachmentsPresenter {

    /**
     * Set by rename, erase and each add path, sometimes from a background thread; only
     * updateNote's main-thread callback clears it.
     */
    private boolean isAttachmentsChanged;
    /**
     * Set when an attachment is moved to trash; erase, restore and updateNote clear it.
     */
    private boolean isDeleteActionInProgress;
    /**
     * Last list query, kept so that loadList and detachView can cancel it.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Cancelling the previous query stops an older, slower result from overwriting a newer one
        // on the view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        ifViewAttachedWithLockCheck(view -> {
            loadListDisposable = ObservableCompat.getAsync().map(i -> {
                // The note id is read on the background thread, from the view captured when the
                // query started.
                String currentNoteId = view.getCurrentNoteId();
                return attachmentObjDao.getNoteAttachmentsInList(currentNoteId);
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(items -> {
                // The view is checked again because it may have detached while the query ran.
                ifViewAttachedWithLockCheck(view1 -> view1.onListDataLoaded(items));
            });
        });
    }

    @Override
    AttachmentObj getAttachment(String attachId) {
        return attachmentObjDao.get(attachId);
    }

    @Override
    boolean isAttachmentsChanged() {
        // Stays true after a trash move that was never erased or restored, even when nothing else
        // changed.
        return isAttachmentsChanged || isDeleteActionInProgress;
    }

    @Override
    @SuppressLint("CheckResult")
    void updateNote() {
        Logger.d("attachment_updateNote()", "updateNote");
        ObservableCompat.getAsync().map(i -> {
            AttachmentsView view = getViewOrNull();
            if (view != null) {
                String noteGlobalId = view.getCurrentNoteId();
                // Only attachments in the list are counted, and that count is written to the note.
                long attachmentsInListCount = attachmentObjDao.getNoteAttachmentsInListCount(noteGlobalId);
                noteObjDao.updateNoteFromAttachmentsI(noteGlobalId, attachmentsInListCount);
            }
            // Returns true even without a view, so the callback below still runs and clears both
            // flags.
            return true;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(i -> {
            ifViewAttachedWithLockCheck(AttachmentsView::onNoteUpdated);
            isAttachmentsChanged = false;
            isDeleteActionInProgress = false;
        });
    }

    @Override
    @SuppressLint("CheckResult")
    void renameAttach(String attachGlobalId, String title) {
        ObservableCompat.getAsync().map(i -> {
            // The flag is set on the background thread before the rename is stored.
            this.isAttachmentsChanged = true;
            attachmentObjDao.renameAttachmentI(attachGlobalId, title);
            return i;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(i -> {
            ifViewAttachedWithLockCheck(view -> {
                loadList();
            });
        });
    }

    @Override
    @SuppressLint("CheckResult")
    void eraseAttachFromTrash(String attachGlobalId) {
        ObservableCompat.getAsync().map(i -> {
            this.isAttachmentsChanged = true;
            // An erase is final, so it counts as a change and no longer as a pending delete.
            this.isDeleteActionInProgress = false;

            trashDao.eraseAttachFromTrashI(attachGlobalId);

            return true;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(i ->
                ifViewAttachedWithLockCheck(view -> loadList()));
    }

    @Override
    @SuppressLint("CheckResult")
    void moveAttachToTrash(String globalId) {
        ObservableCompat.getAsync().map(i -> {
            // Only the pending-delete flag is set here, yet isAttachmentsChanged() still reports
            // true until a restore, erase or updateNote.
            this.isDeleteActionInProgress = true;
            trashDao.moveAttachToTrashI(globalId);
            return true;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(i ->
                ifViewAttachedWithLockCheck(view -> loadList()));
    }

    @Override
    @SuppressLint("CheckResult")
    void restoreAttachFromTrash(String globalId) {
        ObservableCompat.getAsync().map(i -> {
            AttachmentsView view = getViewOrNull();
            if (view != null) {
                // The restore needs the current note id as its target; with no view attached,
                // nothing is restored and the flag stays set.
                isDeleteActionInProgress = false;
                trashDao.restoreAttachFromTrashI(globalId, view.getCurrentNoteId());
            }
            return true;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(i ->
                ifViewAttachedWithLockCheck(view -> loadList()));
    }

    @Override
    boolean isAttachDownloaded(String globalId) {
        return attachmentObjDao.checkIfAttachIsDownloaded(globalId);
    }

    @Override
    @SuppressLint("CheckResult")
    void handleCameraAttach(Uri cameraUri) {
        // The progress indicator has not been shown yet, so the error path does not hide it.
        if (cameraUri == null){
            ifViewAttachedWithLockCheck( view -> {
                view.onHandleAttachError(new RuntimeException("Attachments camera Uri == null"));
            });
            return;
        }
        ifViewAttachedWithLockCheck(AttachmentsView::showAddAttachmentProgress);

        // subscribeOn puts the whole chain on a new thread: the Uri is resolved to a path, the
        // image is rotated, then saved as "image" under the note id read at save time (null if the
        // view has detached).
        Observable.just(cameraUri)
                .subscribeOn(Schedulers.newThread())
                .flatMap(PathAttachPlugin::exec)
                .flatMap(RotateImagePlugin::exec)
                .flatMap(path -> {
                    String mainNoteId = null;
                    AttachmentsView view = getViewOrNull();
                    if (view != null) {
                        mainNoteId = view.getCurrentNoteId();
                    }

                    return SaveAttachPlugin.INSTANCE.exec(path, mainNoteId, true, "image");
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    // The flag is set before the view check, so the change is recorded even if the
                    // screen has closed.
                    isAttachmentsChanged = true;
                    ifViewAttachedWithLockCheck(view -> {
                        view.hideAddAttachmentProgress();
                        loadList();
                    });
                }, throwable -> {
                    // Errors from any of the three plugins arrive here and also hide the progress
                    // indicator.
                    ifViewAttachedWithLockCheck(view -> {
                        view.hideAddAttachmentProgress();
                        view.onHandleAttachError(throwable);
                    });
                });
    }

    @Override
    @SuppressLint("CheckResult")
    void handleFileAttach(Intent data) {
        if (data == null) {
            ifViewAttachedWithLockCheck( view -> {
                view.onHandleAttachError(new RuntimeException("Attachments file Intent == null"));
            });
            return;
        }

        // holder so the note id can be captured from inside the lambda
        final String[] noteGlobalId = {null};
        ifViewAttachedWithLockCheck(view -> {
            view.showAddAttachmentProgress();
            noteGlobalId[0] = view.getCurrentNoteId();
        });

        // A null id (no view attached, or the view has no note) stops here before any file work.
        if (noteGlobalId[0] == null)
            return;

        ObservableCompat.getAsync()
                .map(i -> {
                    // The returned global id of the new attachment is used below to look up its
                    // extension.
                    return AttachmentUtils.addAttachmentFile(data, noteGlobalId[0], false);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(globalId -> {
                    isAttachmentsChanged = true;
                    ifViewAttachedWithLockCheck(view -> {
                        view.hideAddAttachmentProgress();
                        loadList();

                        // The search-features dialog is shown only when the stored setting is on,
                        // the account is online and the new file's extension is a document type;
                        // invert then turns the setting off, so the dialog appears only once.
                        if (isNeedToShowSearchFeaturesAfterAddDocument()){
                            final AttachmentObj attachObj = attachmentObjDao.get(globalId);
                            if (attachObj != null && checkExtension(attachObj.extension)){
                                invertNeedToShowSearchFeaturesAfterAddDocument();
                                view.showSearchFeaturesinDocumentDialog();
                            }
                        }
                    });
        }, throwable -> {
            ifViewAttachedWithLockCheck(view -> {
                view.hideAddAttachmentProgress();
                view.onHandleAttachError(throwable);
            });
        });
    }

    private boolean checkExtension(String extension) {
        // The match is exact and case-sensitive, so "PDF" or "Docx" do not count as documents.
        final Set<String> set = new HashSet<>();
        set.add("pdf");
        set.add("doc");
        set.add("docx");
        set.add("xls");
        set.add("html");
        set.add("xml");
        set.add("txt");
        return extension != null && set.contains(extension);
    }

    private boolean isNeedToShowSearchFeaturesAfterAddDocument(){
        return AppConf.get().isNeedToShowSearchFeaturesAfterAddDocument() && isOnlineAccount();
    }

    private void invertNeedToShowSearchFeaturesAfterAddDocument(){
        // The stored value is the negation of the combined check, not of the stored setting alone:
        // from handleFileAttach the check is true, so false is stored.
        AppConf.get().setNeedToShowSearchFeaturesAfterAddDocument(!isNeedToShowSearchFeaturesAfterAddDocument());
    }

    @Override
    void handleAudioAttach() {
        // The audio is not saved here; this only records the change and reloads the list.
        this.isAttachmentsChanged = true;
        ifViewAttachedWithLockCheck( view -> {
            loadList();
        });
    }

    @Override
    @SuppressLint("CheckResult")
    void handleVideoAttach(Uri cameraUri) {
        if (cameraUri == null){
            ifViewAttachedWithLockCheck( view -> {
                view.onHandleAttachError(new RuntimeException("Attachments video Uri == null"));
            });
            return;
        }

        // Unlike handleFileAttach there is no null check, so with no view attached the save runs
        // with a null note id.
        final String[] noteGlobalId = new String[1];
        ifViewAttachedWithLockCheck(view -> {
            noteGlobalId[0] = view.getCurrentNoteId();
            view.showAddAttachmentProgress();
        });

        // Path resolution and saving run on the thread given by the first observeOn, and the video
        // is saved as "video" without rotation.
        Observable.just(cameraUri)
                .observeOn(Schedulers.newThread())
                .flatMap(PathAttachPlugin::exec)
                .flatMap(path -> SaveAttachPlugin.INSTANCE.exec(path, noteGlobalId[0], true, "video"))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    isAttachmentsChanged = true;
                    ifViewAttachedWithLockCheck(view -> {
                        view.hideAddAttachmentProgress();
                        loadList();
                    });
                }, throwable -> {
                    ifViewAttachedWithLockCheck(view -> {
                        view.hideAddAttachmentProgress();
                        view.onHandleAttachError(throwable);
                    });
        });
    }

    @Override
    @SuppressLint("CheckResult")
    void downloadAttachment(String attachmentGlobalId) {
        // The view is captured once; with no view attached nothing is downloaded, and the note id
        // is later read from this captured view on the background thread.
        AttachmentsView attachmentsView = getViewOrNull();
        if (attachmentsView != null){
            ObservableCompat
                    .get()
                    .map(i -> attachmentObjDao.isCanDownloadAttach(attachmentGlobalId))
                    .subscribeOn(Schedulers.newThread())
                    .map(i -> {
                        AttachmentObj attachmentObj = AttachmentHubDownloader
                                .getInstance()
                                .download(true, attachmentsView.getCurrentNoteId(), attachmentGlobalId);

                        // A null result leaves the database unchanged, but the list is still
                        // reloaded.
                        if (attachmentObj != null)
                            attachmentObjDao.updateAttachmentFromManualDownloadI(attachmentObj);

                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> {
                        ifViewAttachedWithLockCheck(view -> {
                            loadList();
                        });
                    }, e -> {
                        ifViewAttachedWithLockCheck(view -> {
                            // An oversized encrypted attachment gets its own message and a list
                            // reload; every other error goes to the general handler.
                            if(e instanceof TooMuchAttachmentSizeException){
                                view.onDownloadEncryptLargeFileAttachError();
                                loadList();
                            }else {
                                view.onHandleAttachError(e);
                            }
                        });
                    });
        }
    }

    @Override
    void stopDownloadAttachment(String attachmentGlobalId) {
        AttachmentHubDownloader.getInstance().stopDownload(attachmentGlobalId);
    }

    @Override
    boolean isPremiumAccount() {
        return NimbusSDK.getAccountManager().isPremiumActive();
    }

    @Override
    @SuppressLint("CheckResult")
    void prepareAttachmentForOpen(AttachmentObj item) {
        ObservableCompat.getAsync().map(i -> {
            // Decryption runs only for an encrypted item that has no local path yet; items already
            // decrypted go straight to opening.
            if (item.isInEncryption() && item.getLocalPath() == null){
                new NoteCryptManager().decryptAttachmentForOpen(item);
            }
            return item;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    ifViewAttachedWithLockCheck(view -> {
                        // The choice of opener follows the MIME type of the extension, e.g. "jpg"
                        // gives "image/jpeg", which contains "image", so it opens in the image
                        // viewer.
                        if (checkIfImageAttachment(item)){
                            view.onAtachmentReadyForOpenByImageViewer(item);
                        } else {
                            view.onAtachmentReadyForOpenByOtherApp(item);
                        }
                    });
                        });
    }

    @Override
    boolean canEdit() {
        return WorkSpaceManager.canEdit();
    }

    @Override
    ArrayList<String> getImageAttachments(String parentId) {
        // Runs on the caller's thread and returns the local paths of downloaded image attachments
        // in the order the DAO lists them; the list is empty if there are none.
        final ArrayList<String> imagePaths = new ArrayList<>();
        final List<AttachmentObj> noteAttachments = attachmentObjDao.getNoteAttachmentsInList(parentId);
        if (noteAttachments.size() > 0) {
            final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            for (AttachmentObj attachmentObj : noteAttachments) {
                if (attachmentObj.isDownloaded()) {
                    final String extension = attachmentObj.extension;
                    final String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                    if (mimeType != null && mimeType.contains("image")) {
                        imagePaths.add(attachmentObj.getLocalPath());
                    }
                }
            }
        }

        return imagePaths;
    }

    private boolean checkIfImageAttachment(AttachmentObj attachmentObj){
        final String extension = attachmentObj.extension;
        final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // An unknown or null extension has no MIME type and counts as not an image.
        final String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        if (mimeType != null && mimeType.contains("image"))
            return true;
        else return false;
    }

    private boolean isOnlineAccount() {
        return !NimbusSDK.getAccountManager().isOfflineAccount();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Cancelling the pending list query means no result is delivered after detach.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()){
            loadListDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadAttachProgressEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            // Progress events for other notes are ignored by comparing the event's parent id with
            // the current note.
            if (event.getParentId().equals(view.getCurrentNoteId())){
                view.onDownloadAttachProgressChanged(event.getAttachmentId(), event.getCurrentAttachment(),
                        event.getMaxAttachment());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadAttachCancelEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            // Cancel events are forwarded without checking which note they belong to.
            view.onDownloadAttachCancel(event.getAttachmentId());
        });
    }
}
