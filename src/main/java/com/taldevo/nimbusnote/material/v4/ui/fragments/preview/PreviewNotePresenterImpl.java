/*
 * Drives the note preview screen: each action reads the current note id from the attached
 * PreviewNoteView, does the database or preference work through DAOs and AppConf, and reports back
 * to the view on the main thread. loadNote builds one reactive pipeline that reacts to note
 * changes, downloads the note when needed, substitutes local attachment paths and search
 * highlights, and hands the escaped content to the view. updateNoteContent,
 * invertWebViewOneColumnMode and loadNote share the isBlock and isSearchHighlightsLoaded flags,
 * and detachView disposes the pipeline so it stops once the view goes away. Event-bus handlers
 * forward download progress and basis visibility to the view.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.preview;

import ablack13.blackhole_core.bus.Bus;
import ablack13.blackhole_core.lifecycle.LifecycleObservableCompat;

import android.support.annotation.Nullable;

import com.getbase.floatingactionbutton.BasisChangedEvent;
import com.getbase.floatingactionbutton.CollapseFabMenuEvent;
import com.google.gson.Gson;
import com.taldevo.nimbusnote.material.v4.db.rx_observables.PreviewNoteObjRxLifecycleObservable;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.db.utils.TrashCheckerUtil;
import com.taldevo.nimbusnote.material.v4.events.NoteParentChangedEvent;
import co.lorretia.note.utils.event_bus.SelectionChangedEvent;
import com.taldevo.nimbusnote.material.v4.rx.plugins.MarkTextOnImagePlugin;
import com.taldevo.nimbusnote.material.v4.sync.ConnectionChecker;
import com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.event.DownloadAttachProgressEvent;
import com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.event.DownloadFullNoteProgressEvent;
import com.taldevo.nimbusnote.material.v4.sync.rx.NimbusSyncProvider;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.StringBuilderUtils;
import com.norneno.nimbussdk.net.exception.NoteIsEncryptedException;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class PreviewNotePresenterImpl extends PreviewNotePresenter {

    /**
     * Set by updateNoteContent while the preview's own write is in flight and cleared 500 ms after
     * it; loadNote hands it to the note observable through isBlock().
     */
    private boolean isBlock;

    /**
     * False means the next full build in loadNote may apply search matches and OCR marks; loadNote
     * sets it after each build, and invertWebViewOneColumnMode resets it when a search item is
     * present.
     */
    private boolean isSearchHighlightsLoaded;

    /**
     * Subscription of the current loadNote pipeline; disposed before a new one starts and in
     * detachView.
     */
    private Disposable noteLazyDisposable;

    /**
     * Maps each marked OCR image path to the attachment's original local path; null until loadNote
     * finds an OCR search attachment, and replaced with a fresh map each time it does.
     */
    @Nullable
    private HashMap<String, String> ocrAttachmentsMap;

    @Override
    @Nullable
    NoteObj getNote() {
        // A detached view yields a null id, which is passed to the DAO unchanged.
        PreviewNoteView view = getViewOrNull();
        String noteId = view != null ? view.getCurrentNoteId() : null;
        return noteObjDao.get(noteId);
    }

    @Override
    boolean checkIfNoteEncrypted() {
        PreviewNoteView view = getViewOrNull();
        String noteId = view != null ? view.getCurrentNoteId() : null;
        return noteObjDao.checkIfNoteIsEncrypted(noteId);
    }

    @Override
    void onPostResumeTrigger() {
        // Announces the current note as the selection on the bus after resume.
        ifViewAttachedWithLockCheck(view -> Bus.post(SelectionChangedEvent.getNoteEvent(view.getCurrentNoteId())));
    }

    @Override
    boolean checkIfNeedOpenTodos() {
        // array lets the lambda hand the result back
        boolean[] isNeedOpenTodos = {false};

        ifViewAttachedWithLockCheck(view -> isNeedOpenTodos[0] = view.isOpenTodosAutomatically()
                && getNote().getRole().equalsIgnoreCase("todo")
                && todoObjDao.getNoteActiveTodoCount(view.getCurrentNoteId()) > 0
                && !view.isTodosShowed());

        return isNeedOpenTodos[0];
    }

    @Override
    void changeNoteFolder(String newParentId) {
        // The folder change runs inside the map, and returning true only gives the chain a value
        // to pass on; the chain then waits 100 ms, and since delay emits on RxJava's computation
        // scheduler, observeOn moves the callback back to the main thread before the view is
        // touched.
        ObservableCompat.getAsync().map(i -> {

            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                noteObjDao.changeNoteFolderFromPreviewI(view.getCurrentNoteId(), newParentId);
            }

            return true;
        })
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> ifViewAttachedWithLockCheck(view -> {
                    view.onNoteParentFolderChanged();

                    // Only large-screen layouts get the NoteParentChangedEvent, carrying the
                    // current note id and the new parent id.
                    if (view.isLargeScreen()) {
                        Bus.post(new NoteParentChangedEvent(view.getCurrentNoteId(), newParentId));
                    }
                }));
    }

    @Override
    void shareNote() {
        // The link arrives asynchronously, so the view is checked again before
        // onGetFolderSharedLink receives it.
        ifViewAttachedWithLockCheck(view -> noteObjDao.sharedNote(view.getCurrentNoteId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> ifViewAttachedWithLockCheck(view1 -> view1.onGetFolderSharedLink(url))));
    }

    @Override
    void moveNoteToTrash() {
        // The id is read when the background step runs; with no view nothing is trashed, yet the
        // main-thread callback is still scheduled and goes through its own view check.
        ObservableCompat.getAsync().map(i -> {
            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                trashDao.moveNoteToTrashI(view.getCurrentNoteId());
            }
            return true;
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> ifViewAttachedWithLockCheck(PreviewNoteView::onNoteDeleted));
    }

    @Override
    void restoreNoteFromTrash(String destParentNoteId) {
        // Unlike the other trash actions, the id comes from the argument rather than from the
        // view, and it is passed to the DAO as given.
        ObservableCompat.getAsync().map(aLong -> {
            trashDao.restoreNoteFromTrashI(destParentNoteId);
            return true;
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> ifViewAttachedWithLockCheck(PreviewNoteView::onNoteRestoredFromTrash));
    }

    @Override
    void createShortcut() {
        ifViewAttachedWithLockCheck(view -> noteObjDao.createNoteShortcut(view.getCurrentNoteId()));
    }

    @Override
    void invertBasis() {
        // Posts CollapseFabMenuEvent and nothing more; no state here changes.
        Bus.post(new CollapseFabMenuEvent());
    }

    @Override
    boolean isNoteReady() {
        PreviewNoteView view = getViewOrNull();
        String noteId = view != null ? view.getCurrentNoteId() : null;
        // Ready means downloaded, not encrypted and not in trash, checked in that order so later
        // checks are skipped once one fails.
        return noteObjDao.isDownloaded(noteId) && !noteObjDao.checkIfNoteIsEncrypted(noteId) && !isNoteInTrash();
    }

    private boolean isNoteInTrash() {
        PreviewNoteView view = getViewOrNull();
        String noteId = view != null ? view.getCurrentNoteId() : null;
        return TrashCheckerUtil.isNoteInTrash(noteId);
    }

    @Override
    boolean isNoteDownloaded(NoteObj obj) {
        // Stays false for a null or not-downloaded note, or when no view supplies the id;
        // otherwise the result depends on the attachments too.
        boolean isDownloaded = false;

        if (obj != null && obj.isDownloaded()) {
            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                // The sync-type setting picks which attachment check decides: the header sync type
                // uses checkIfAllInNoteAttachmentsAreDownloaded, others
                // checkIfAllNoteAttachmentsAreDownloaded.
                isDownloaded = AppConf.get().isSyncTypeIsHeader()
                        ? attachmentObjDao.checkIfAllInNoteAttachmentsAreDownloaded(view.getCurrentNoteId())
                        : attachmentObjDao.checkIfAllNoteAttachmentsAreDownloaded(view.getCurrentNoteId());
            }
        }

        return isDownloaded;
    }

    @Override
    String getNoteParent() {
        // Reads the parent from getNote(), so it depends on the view supplying the current note
        // id.
        return getNote().getParentId();
    }

    @Override
    String getAvailableForRestoreNoteParentId() {
        String[] parentId = {null};
        // Returns null if the lambda does not run.
        ifViewAttachedWithLockCheck(view -> parentId[0] = trashDao.getAvailableForRestoreNoteParentId(view.getCurrentNoteId()));
        return parentId[0];
    }

    @Override
    void eraseNoteFromTrash() {
        // As with moving to trash, the note erased is the one the view shows when the background
        // step runs.
        ObservableCompat.getAsync().map(i -> {
            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                trashDao.eraseNoteFromTrashI(view.getCurrentNoteId());
            }

            return true;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> ifViewAttachedWithLockCheck(PreviewNoteView::onNoteErasedFromTrash));
    }

    @Override
    FolderObj getFolder(String globalId) {
        return folderObjDao.get(globalId);
    }

    @Override
    boolean isWebViewOneColumnMode() {
        return AppConf.get().isWebViewOneColumnView();
    }

    @Override
    void invertWebViewOneColumnMode() {
        PreviewNoteView noteView = getViewOrNull();

        if (noteView != null) {
            // Before toggling, the highlight flag is reset to false when a search item exists, so
            // the next loadNote build applies matches again; with no search item it is marked
            // done.
            isSearchHighlightsLoaded = noteView.getSearchItem() == null;
        }

        boolean webViewOneColumnView = AppConf.get().isWebViewOneColumnView();
        // Flips the stored global preference; the view then learns of the change.
        AppConf.get().setWebviewOneColumnView(!webViewOneColumnView);

        ifViewAttachedWithLockCheck(view -> view.onWebViewOneColumnModeChanged());
    }

    @Override
    boolean isNeedScaleImages() {
        return AppConf.get().isEditorScaleImagesEnabled();
    }

    @Override
    void saveScrollTop(int top) {
        PreviewNoteView view = getViewOrNull();

        if (view != null) {
            // Scroll positions are kept per note id in AppConf; without a view nothing is saved.
            AppConf.get().setTopScroll(view.getCurrentNoteId(), top);
        }
    }

    @Override
    int getScrollTop() {
        // Any exception while reading falls back to 0, the same value returned for a detached view
        // and passed to getTopScroll as its default.
        try {
            PreviewNoteView view = getViewOrNull();

            return view != null ? AppConf.get().getTopScroll(view.getCurrentNoteId(), 0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    void clearScrollTop() {
        PreviewNoteView view = getViewOrNull();
        if (view != null) {
            // Resets by writing 0 rather than removing the entry.
            AppConf.get().setTopScroll(view.getCurrentNoteId(), 0);
        }
    }

    @Override
    ReminderObj getReminder() {
        PreviewNoteView view = getViewOrNull();
        String noteId = view != null ? view.getCurrentNoteId() : null;
        return reminderObjDao.get(noteId);
    }

    @Override
    void invertAutomaticOpenTodoState() {
        AppConf appConf = AppConf.get();
        boolean needAutomaticOpenTodo = appConf.isNeedAutomaticOpenTodo();
        // Toggles the global preference, not a per-note setting, then informs the view.
        appConf.setNeedAutomaticOpenTodo(!needAutomaticOpenTodo);

        ifViewAttachedWithLockCheck(view -> view.onAutomaticOpenTodoStateChanged());
    }

    @Override
    boolean isAutomaticOpenTodoStateEnabled() {
        return AppConf.get().isNeedAutomaticOpenTodo();
    }

    @Override
    void updateNoteColor(String hexColor) {
        ObservableCompat.getAsync()
                .map(i -> {
                    // The id is read on the background step; with no view or no id the color write
                    // is skipped and the chain still emits true.
                    String noteId = null;

                    PreviewNoteView view = getViewOrNull();
                    if (view != null) {
                        noteId = view.getCurrentNoteId();
                    }

                    if (noteId != null) {
                        noteObjDao.updateNoteColorI(noteId, hexColor);
                    }

                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    void addToFavorites() {
        // Both favorites actions skip the DAO call when there is no view or no current id.
        ObservableCompat.runAsync(() -> {
            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                String noteId = view.getCurrentNoteId();
                if (noteId != null) {
                    noteObjDao.addNoteToFavoritesI(noteId);
                }
            }
        });
    }

    @Override
    void removeFromFavorites() {
        ObservableCompat.runAsync(() -> {
            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                String noteId = view.getCurrentNoteId();
                if (noteId != null) {
                    noteObjDao.removeNoteFromFavoritesI(noteId);
                }
            }
        });
    }

    @Override
    void updateNoteContent(String content) {
        // Raised before the write starts and lowered 500 ms after it finishes, so isBlock() covers
        // the write plus that short wait.
        isBlock = true;

        PreviewNoteView view = getViewOrNull();
        if (view != null) {
            // The id is captured now, so the content is saved to the note shown at call time even
            // if the view changes before the async write runs.
            String noteId = view.getCurrentNoteId();

            ObservableCompat.runAsync(() -> {
                noteObjDao.updateNoteContentFromPreviewI(noteId, content);
                HandlerUtils.postDelayed(() -> isBlock = false, 500);
            });
        }
    }

    @Override
    HashMap<String, String> getOriginalOcrImageLocalPaths() {
        // May be null; holds entries only after a search load found OCR attachments.
        return ocrAttachmentsMap;
    }

    /**
     * Passed as a method reference into the note observable in loadNote, so each read sees the
     * current flag value.
     */
    private boolean isBlock() {
        return isBlock;
    }

    @Override
    void loadNote() {
        // Cancels any earlier pipeline so only the newest one delivers content.
        if (noteLazyDisposable != null && !noteLazyDisposable.isDisposed()) {
            noteLazyDisposable.dispose();
        }

        try {
            PreviewNoteView view = getViewOrNull();
            if (view != null) {
                // Stage one: the lifecycle observable, built from the view, the current note id
                // and this::isBlock, emits a lazy wrapper for the note.
                noteLazyDisposable = LifecycleObservableCompat.create(new PreviewNoteObjRxLifecycleObservable(view, view.getCurrentNoteId(), this::isBlock))
                        .map(noteObjLazy -> {
                            PreviewNoteView noteView = getViewOrNull();
                            NoteObj noteObj = noteObjLazy.getObject();

                            // A missing note, or one that may be in trash while the preview was
                            // not opened from trash, is reported to the view as deleted.
                            if (noteObj == null || (noteObj.isMaybeInTrash() && !noteView.isNoteOpenFromTrash())) {
                                noteView.onNoteDeleted();
                            } else {
                                // Only a cold start or an editor change triggers the encryption
                                // check and the start callbacks; other emissions pass through
                                // untouched.
                                if (noteObjLazy.isColdStart() || noteObjLazy.isChangedInEditor()) {
                                    if (checkIfNoteEncrypted()) {
                                        // Throwing here ends the pipeline in the error callback
                                        // below, which notifies the view and NimbusErrorHandler.
                                        throw new NoteIsEncryptedException(noteObj.getGlobalId());
                                    }

                                    if (!noteObj.isDownloaded()) {
                                        ifViewAttachedWithLockCheck(PreviewNoteView::onStartDownloadingNote);
                                    } else {
                                        ifViewAttachedWithLockCheck(PreviewNoteView::onStartLoadingNote);
                                    }
                                }
                            }

                            return noteObjLazy;
                        })
                        .flatMap(noteObjLazy -> {
                            // Stage two: a download starts only for a cold start or editor change
                            // when the note or its attachments are not fully downloaded and a
                            // connection is available; the same wrapper is re-emitted for each
                            // item the download emits.
                            if (noteObjLazy.isColdStart() || noteObjLazy.isChangedInEditor()) {
                                NoteObj noteObj = noteObjLazy.getObject();
                                if (!isNoteDownloaded(noteObj) && ConnectionChecker.canConnect()) {
                                    PreviewNoteView noteView = getViewOrNull();
                                    String noteGlobalId = noteView != null ? noteView.getCurrentNoteId() : null;
                                    if (noteGlobalId != null) {
                                        return NimbusSyncProvider.downloadNoteFromServer(noteGlobalId)
                                                .subscribeOn(Schedulers.newThread())
                                                .map(o -> noteObjLazy);
                                    }
                                }
                            }

                            // Otherwise the wrapper is re-emitted on a new thread, so the next
                            // stage, which makes blocking calls, runs off the main thread either
                            // way.
                            return Observable.just(noteObjLazy).subscribeOn(Schedulers.newThread());
                        })
                        .map(noteObjLazy -> {
                            // Stage three builds {title, text, highlight JSON}; for any other
                            // emission it returns three nulls, which the subscriber treats as a
                            // toolbar-only refresh.
                            if (noteObjLazy.isChangedInEditor() || noteObjLazy.isColdStart()) {
                                NoteObj noteObj = noteObjLazy.getObject();

                                String absoluteNoteTitle = noteObj.getTitle();
                                StringBuilder absoluteNoteText = new StringBuilder(noteObj.getText());

                                String noteGlobalId = null;

                                PreviewNoteView noteView = getViewOrNull();
                                String query = null;
                                SearchItem searchItem = null;
                                if (noteView != null) {
                                    noteGlobalId = noteView.getCurrentNoteId();
                                    query = noteView.getSearchQuery();
                                    searchItem = noteView.getSearchItem();
                                }

                                // Attachments are loaded as objects so their local paths can be
                                // swapped for marked images before the text substitution below.
                                List<AttachmentObj> list = attachmentObjDao.getNoteAttachmentsInNote(noteGlobalId);

                                // OCR marking runs only on the first build of a search result, and
                                // only if at least one of the search item's attachments is OCR.
                                if (!isSearchHighlightsLoaded && searchItem != null) {
                                    boolean isOcrAttachmentAvailable = false;

                                    Set<String> globalIds = null;

                                    if (searchItem.attachments.size() > 0) {
                                        for (SearchItem.Attachment attachment : searchItem.attachments) {
                                            if (attachment.isOcr) {
                                                globalIds = new HashSet<>();
                                                // A fresh map replaces any earlier one, so paths
                                                // from a previous search do not carry over.
                                                ocrAttachmentsMap = new HashMap<>();
                                                isOcrAttachmentAvailable = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (isOcrAttachmentAvailable) {
                                        // Annotations are fetched for the lower-cased query and
                                        // awaited with blockingLast, taking the last emitted list.
                                        searchItem.attachments = NimbusSyncProvider.fillAttachmentAnnotations(query.toLowerCase(), searchItem.attachments).blockingLast();
                                        for (SearchItem.Attachment attachment : searchItem.attachments) {
                                            globalIds.add(attachment.attachmentGlobalId);
                                        }

                                        // The set dedupes attachment ids, so each image is marked
                                        // once even when several matches point to it; for example,
                                        // matches on ids a, a, b give two marking calls, the first
                                        // with two matches.
                                        for (String globalId : globalIds) {
                                            List<SearchItem.Attachment> attachments = new ArrayList<>();
                                            for (SearchItem.Attachment attachment : searchItem.attachments) {
                                                if (attachment.attachmentGlobalId.equals(globalId)) {
                                                    attachments.add(attachment);
                                                }
                                            }

                                            if (attachments.size() > 0) {
                                                // The plugin receives the trimmed lower-cased query
                                                // and all matches for this attachment; a blank
                                                // result leaves the attachment untouched.
                                                String localImagePath = MarkTextOnImagePlugin.exec(query.toLowerCase().trim(), globalId, attachments).blockingLast();
                                                if (!StringUtils.isEmptyWithTrim(localImagePath)) {
                                                    for (AttachmentObj attachmentObj : list) {
                                                        if (attachmentObj.getGlobalId().equals(globalId)) {
                                                            // Records marked path to original path, then points
                                                            // the in-memory attachment at the marked image so
                                                            // the placeholder below resolves to it.
                                                            ocrAttachmentsMap.put(localImagePath, attachmentObj.getLocalPath());
                                                            attachmentObj.setLocalPath(localImagePath);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Each placeholder of the form #attacheloc:<id># becomes the
                                // attachment's getLocalPathWithFile() value; for id a1 every
                                // #attacheloc:a1# is replaced. This must follow the OCR step to
                                // pick up marked paths.
                                for (AttachmentObj attachmentObj : list) {
                                    StringBuilderUtils.replaceAll(absoluteNoteText, "#attacheloc:" + attachmentObj.getGlobalId() + "#", attachmentObj.getLocalPathWithFile());
                                }

                                String highlightMatches = null;

                                // Search matches are sent as Gson JSON only when not yet applied
                                // and non-empty; otherwise the third slot stays null.
                                if (!isSearchHighlightsLoaded
                                        && searchItem != null
                                        && searchItem.matches != null
                                        && searchItem.matches.length > 0) {
                                    highlightMatches = new Gson().toJson(searchItem.matches);
                                }
                                // Set after every full build, so later reloads skip highlights
                                // until invertWebViewOneColumnMode resets the flag.
                                isSearchHighlightsLoaded = true;

                                return new String[]{absoluteNoteTitle, absoluteNoteText.toString(), highlightMatches};
                            } else {
                                return new String[3];
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> ifViewAttachedWithLockCheck(view1 -> {
                            String noteTitle = result[0];
                            String noteContent = result[1];
                            String highlightWords = result[2];

                            // A null title, as in the three-null result from stage three,
                            // refreshes only the toolbar.
                            if (noteTitle == null) {
                                view1.invalidateToolbar();
                            } else {
                                // Empty content becomes a single space before commons-lang
                                // escapeJavaScript escapes quotes, backslashes and control
                                // characters for use in a JavaScript string.
                                noteContent = StringUtils.isEmpty(noteContent) ? " " : noteContent;

                                view1.invalidateToolbar();
                                view1.onLoadNoteContent(noteTitle, StringEscapeUtils.escapeJavaScript(noteContent), highlightWords);
                            }
                        }), e -> {
                            // Errors from any stage, including NoteIsEncryptedException, reach the
                            // view first and are then passed to NimbusErrorHandler.
                            ifViewAttachedWithLockCheck(view1 -> view1.onErrorReturn(e));
                            NimbusErrorHandler.catchError(e);
                        });
            }
        } catch (Exception e) {
            // Only exceptions thrown while building or subscribing the pipeline land here; later
            // failures go to the error callback.
            e.printStackTrace();
        }
    }

    @Override
    public void detachView() {
        super.detachView();

        // Stops the note pipeline so it does not deliver to a detached view.
        if (noteLazyDisposable != null && !noteLazyDisposable.isDisposed()) {
            noteLazyDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent basisChangedEvent) {
        // Bus handlers run on the main thread through their ThreadMode.MAIN subscription.
        ifViewAttachedWithLockCheck(view -> view.changeBasisVisibility(basisChangedEvent.isVisible()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadFullNoteProgressEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            // Progress for other notes is ignored; only the note currently previewed updates the
            // progress display.
            if (event.getNoteGlobalId().equals(view.getCurrentNoteId())) {
                view.onDownloadingNoteProgressChanged(event.getCurrentProgress(), event.getMaxProgress());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadAttachProgressEvent event) {
        ifViewAttachedWithLockCheck(view -> {
            if (event.getParentId().equals(view.getCurrentNoteId())) {
                // Attachment progress is matched by parent id, and its counters are narrowed to
                // int before reaching the same progress callback.
                view.onDownloadingNoteProgressChanged((int) event.getCurrentNote(), (int) event.getMaxNote());
            }
        });
    }
}
