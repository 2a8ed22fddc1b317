/*
 * Acts as the presenter behind a note editor: it reads the current note through the DAOs, loads
 * and discards its text, turns camera, gallery, paint, video and image-viewer results into
 * attachments, saves content, and reads or flips editor preferences in AppConf. Most operations
 * start from an ObservableCompat source, do their work off the main thread, switch back with
 * observeOn, and report success or failure to the view as an action passed to
 * ifViewAttachedWithLockCheck. State shared between methods is the lazily cached note, the
 * original title and content that discardChange restores, and the change flags. onNoteChanged sets
 * the content flag and switches business card mode off the first time it runs.
 */
package co.lorretia.nimbusnote.fragment.editor

import ablack13.bulletor.android.commands.Command

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri

import co.lorretia.camera.ui.CameraExtractHelper
import co.lorretia.camera.ui.utils.generator.CardResult
import co.lorretia.core.plugin.PathAttachPlugin
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.nimbusnote.extensions.log
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerView
import co.lorretia.nimbusnote.plugins.EditorDeleteTempNotePlugin
import co.lorretia.nimbusnote.plugins.EditorSaveNotePlugin
import co.lorretia.note.app.App
import co.lorretia.note.db.tables.FolderObj
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.fragment.BasePanelPresenter
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.ImagePickerResultGetter
import co.lorretia.note.utils.UpdateAttachNotePlugin

import com.selvotro.cropper.R
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.EncryptionError
import com.norneno.nimbussdk.net.exception.NoteIsInTrashException

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditNotePresenterImpl : EditNotePresenter() {
    /**
     * Filled lazily by getNoteObj and never cleared in this class, so later reads return the first
     * note fetched even if currentNoteId changes.
     */
    private var noteObj: NoteObj? = null
    /**
     * The original title and content are what discardChange puts back in the editor; a null value
     * is treated as an empty string there.
     */
    internal var noteTitleOriginal: String? = null
    internal var noteContentOriginal: String? = null
    /**
     * A null value counts as false when discardChange deletes the temporary note.
     */
    internal var isNoteTemp: Boolean? = null
    internal var keyUUID: String? = null

    /**
     * Queries the DAO only while the cache is null; a null result is not cached, so the next call
     * queries again, and a detached view passes a null id.
     */
    internal fun getNoteObj(): NoteObj? {
        if (noteObj == null) {
            noteObj = BasePanelPresenter.noteObjDao.get(viewOrNull?.currentNoteId)
        }

        return noteObj
    }
    override fun changeNoteFolder(newParentId: String) {
        ifViewAttachedWithLockCheck(ChangeNoteFolderAction(newParentId))
    }

    /**
     * Read synchronously from the folder DAO on the calling thread.
     */
    override fun getRootFolders(): List<FolderObj> {
        return BasePanelPresenter.folderObjDao.rootFolders
    }

    @SuppressLint("CheckResult")
    override fun discardChange() {
        // Deletes the temporary note on a new thread, then builds (title, hint, content) from the
        // saved originals; DiscardChangeConsumer receives the triple on the main thread.
        ObservableCompat.get()
                .subscribeOn(Schedulers.newThread())
                .flatMap {
                    EditorDeleteTempNotePlugin(viewOrNull?.currentNoteId, isNoteTemp ?: false).exec()
                }.map {
                    val title = noteTitleOriginal ?: ""
                    val titleHint = noteTitleHint()
                    // For example, a null original becomes "", which the check below replaces with
                    // "&nbsp".
                    var content = if (noteContentOriginal == null) "" else noteContentOriginal
                    // the editor is never handed an empty body
                    if (content!!.isEmpty()) {
                        content = "&nbsp"
                    }
                    Triple(title, titleHint, content)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(DiscardChangeConsumer(this),
                        { error -> ifViewAttachedWithLockCheck(DiscardChangeErrorAction(error)) })
    }

    @SuppressLint("CheckResult")
    override fun loadNote(noteTempName: String?) {
        // subscribeOn applies to the whole upstream chain, so this first map also runs on the new
        // thread, and LoadingStartedAction is dispatched from there.
        ObservableCompat.get()
                .map {
                    // The throw skips NoteTextBuilder and reaches the error handler, which shows
                    // LoadNoteErrorAction.
                    if (checkIfNoteInTrash()) throw NoteIsInTrashException(getNoteObj()?.globalId)
                    ifViewAttachedWithLockCheck(LoadingStartedAction());
                    true
                }.subscribeOn(Schedulers.newThread())
                .map(NoteTextBuilder(this, noteTempName))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { triple -> ifViewAttachedWithLockCheck(NoteContentLoadedAction(triple.first, triple.second, triple.third)) },
                        { error -> ifViewAttachedWithLockCheck(LoadNoteErrorAction(error)) })
    }


    /**
     * Returns false when no view is attached; otherwise asks the DAO about the current note id.
     */
    override fun hasReminder(): Boolean {
        val view = viewOrNull ?: return false

        return BasePanelPresenter.noteObjDao.isNoteReminderExist(view.currentNoteId)
    }

    override fun handleCameraResult(data: Intent?) {
        // These local constants give the mode values returned by CameraExtractHelper; mode 0 is
        // handled the same as document mode.
        val DOC_MODE = 1
        val CARD_MODE = 2

        // The progress action is shown before the data is checked, so the missing-data action has
        // to follow it.
        ifViewAttachedWithLockCheck(ShowProcessingProgressAction)

        if (data == null) {
            ifViewAttachedWithLockCheck(CameraResultMissingDataAction)
            return
        }

        val mode = CameraExtractHelper.handleModeFromCamera(data)
        if (mode == DOC_MODE || mode == 0) {
            // Each output URI becomes a path, is rotated and then saved. delay shifts every
            // emission by 100 ms, and the consumer handles each image separately. With no view or
            // no output list, nothing is subscribed.
            viewOrNull?.let { view ->
                CameraExtractHelper.handleOutputFromPhotoDocModeCamera(data)?.let { outputList ->
                    Observable.fromIterable(outputList)
                        .subscribeOn(Schedulers.io())
                        .flatMap(CameraUriToPathFunction)
                        .flatMap(CameraPathRotateFunction)
                        .flatMap(CameraSaveFunction(view, this, data))
                        .delay(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(CameraImageResultConsumer(view, this, data), CameraErrorConsumer(view, this, data))
                }
            }
        } else if (mode == CARD_MODE) {
            // A null card result dispatches nothing.
            val holder: CardResult? = CameraExtractHelper.handleOutputFromPhotoCardModeCamera(data)
            if (holder != null) {
                ifViewAttachedWithLockCheck(BusinessCardAction(holder, this))
            }
        }
        // Runs for any non-null intent, including unknown modes and document results whose
        // processing was skipped.
        onNoteChanged()
    }

    internal val isNeedToShowSearchFeaturesAfterAddImage: Boolean
        get() {
            // Returns true only when the preference is on and the account is not offline.
            val appConf = AppConf.get()
            return appConf.isNeedToShowSearchFeaturesAfterAddImage && isOnlineAccount()
        }

    /**
     * This negates the getter, not the stored preference. For an offline account with the
     * preference off, the getter is false, so the preference is stored as true.
     */
    internal fun invertNeedToShowSearchFeaturesAfterAddImage() {
        val appConf = AppConf.get()
        appConf.isNeedToShowSearchFeaturesAfterAddImage = !isNeedToShowSearchFeaturesAfterAddImage
    }

    override fun handleGalleryResult(data: Intent?) {
        // Unlike the paint handler, this one marks the note changed before processing, as soon as
        // the intent is non-null.
        ifViewAttachedWithLockCheck(GalleryProgressViewAction)

        if (data == null) {
            ifViewAttachedWithLockCheck(GalleryMissingDataViewAction)
            return
        }
        onNoteChanged()
        val view = viewOrNull
        if (view != null) {
            // The chain is picker result, then URI list, then paths, then saving; all results
            // arrive 150 ms late on the main thread for GalleryResultConsumer.
            ObservableCompat.getAsync()
                    .map {
                        ImagePickerResultGetter.handleResult(data)
                    }.flatMap(GalleryUrisToListFunction).flatMap(GalleryUriToPathFunction).flatMap(GalleryPathSaveFunction(view)).delay(150, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(GalleryResultConsumer(this, data),
                            { error -> ifViewAttachedWithLockCheck(GalleryErrorViewAction(error)) })
        }
    }

    /**
     * This handler never calls onNoteChanged, so a paint result alone leaves the change flags as
     * they were.
     */
    override fun handlePaintResult(data: Intent?) {
        ifViewAttachedWithLockCheck(PaintProgressViewAction)
        if (data == null) {
            // The missing-data action is wrapped in a lambda that checks the view again before
            // dispatching.
            ifViewAttachedWithLockCheck({ ifViewAttachedWithLockCheck(PaintMissingDataViewAction) })
            return
        }
        val view = viewOrNull
        if (view != null) {
            ObservableCompat.getAsync()
                    .map { ImagePickerResultGetter.handleResult(data) }
                    .flatMap(PaintUrisToPathFunction).flatMap(PaintPathRotateFunction).flatMap(PaintPathSaveFunction(view)).delay(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { result -> ifViewAttachedWithLockCheck(PaintResultViewAction(result)) },
                            { error -> ifViewAttachedWithLockCheck(PaintErrorViewAction(error)) })
        }
    }

    override fun handleVideoResult(cameraOutputUri: Uri?) {
        ifViewAttachedWithLockCheck(VideoProgressViewAction)
        if (cameraOutputUri == null) {
            ifViewAttachedWithLockCheck({ ifViewAttachedWithLockCheck(VideoResultErrorAction) })
            return
        }
        onNoteChanged()
        val view = viewOrNull
        if (view != null) {
            // The URI is turned into an attachment path, saved through VideoAttachSaver, and then
            // UpdateAttachNotePlugin runs with the note id read at that moment.
            ObservableCompat.getAsync().flatMap { PathAttachPlugin.exec(cameraOutputUri) }
                    .flatMap (VideoAttachSaver(view))
                    .flatMap { UpdateAttachNotePlugin.exec(viewOrNull?.currentNoteId) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(VideoResultConsumer(this, cameraOutputUri),
                            { error -> ifViewAttachedWithLockCheck(VideoErrorViewAction(error)) })
        }
    }

    override fun handleAudioResult() {
        ifViewAttachedWithLockCheck(AudioAttachHandledAction)
    }

    /**
     * Set by onNoteChanged and after a successful autosave; the business card check reads it.
     */
    internal var isNoteContentChanged: Boolean = false
    private var isNoteTitleChanged: Boolean = false

    override fun isNoteContentChanged(): Boolean {
        return isNoteContentChanged
    }

    internal fun noteTitle(): String {
        val noteObj = getNoteObj()
        // Returns an empty string when no note is found.
        return noteObj?.title ?: ""
    }

    internal fun noteTitleHint(): String {
        return App.resources().getString(R.string.hint_editor_title)
    }

    override fun isNoteTitleChnaged(): Boolean {
        return isNoteTitleChanged
    }

    override fun onNoteChanged() {
        // After the first call, isCanBusinessCardMode stays false, so BusinessCardDisabledAction
        // is dispatched only once.
        isNoteContentChanged = true
        if (isCanBusinessCardMode) {
            isCanBusinessCardMode = false
            ifViewAttachedWithLockCheck(BusinessCardDisabledAction())
        }
    }

    @SuppressLint("CheckResult")
    override fun onSaveContent(title: String, shortText: String, content: String, imageSrcs: Array<String>) {
        // The plugin's emitted values are discarded and only completion matters; shared status
        // falls back to false when no view is attached.
        ObservableCompat.getAsync().flatMapCompletable {
            EditorSaveNotePlugin(viewOrNull?.currentNoteId,
                    title,
                    shortText,
                    content,
                    viewOrNull?.isShared ?: false,
                    imageSrcs).exec().ignoreElements()
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(SaveContentAction(this),
                        { error -> ifViewAttachedWithLockCheck(SaveContentErrorAction(error)) })
    }

    @SuppressLint("CheckResult")
    override fun onAutosaveContent(title: String, shortText: String, content: String, imageSrcs: Array<String>) {
        // Uses the same save plugin as onSaveContent, but on success it sets isNoteContentChanged
        // to true instead of clearing it.
        ObservableCompat.getAsync()
                .flatMapCompletable {
                EditorSaveNotePlugin(viewOrNull?.currentNoteId,
                        title,
                        shortText,
                        content,
                        viewOrNull?.isShared ?: false,
                        imageSrcs)
                        .exec().ignoreElements()
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action { isNoteContentChanged = true },
                        { error -> ifViewAttachedWithLockCheck(AutosaveErrorAction(error)) })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(error: EncryptionError) {
        ifViewAttachedWithLockCheck(EncryptionErrorAction(error))
    }

    @SuppressLint("CheckResult")
    override fun handleImageViewerRusult(data: Intent?) {
        // A null intent returns here without a progress or error action.
        if (data == null) return

        onNoteChanged()
        // The cast expects the extra to be present; a null value would throw here.
        val commands = data.getSerializableExtra(ImageViewerView.COMMANDS) as ArrayList<Command>
        ifViewAttachedWithLockCheck(ImageViewerProgressViewAction)
        // delay runs on RxJava's computation scheduler by default, so each command's action is
        // dispatched 150 ms later from a background thread.
        Observable.fromIterable(commands).delay(150, TimeUnit.MILLISECONDS)
                .subscribe({ result: Command -> ifViewAttachedWithLockCheck(ImageViewerResultViewAction(result)) },
                        { error: Throwable -> ifViewAttachedWithLockCheck(ImageViewerErrorViewAction(error)) })
        log("data::" + false)
    }

    override fun updateNoteRole(role: String) {
        // Runs in the background, and no completion or error is reported to the view.
        ObservableCompat.runAsync(Runnable { BasePanelPresenter.noteObjDao.updateNoteRoleOnlyI(viewOrNull?.currentNoteId, role) })
    }

    override fun saveScrollTop(scrollTop: Int) {
        // Scroll offsets are stored per note id, and clearScrollTop resets the value to 0.
        AppConf.get().setTopScroll(viewOrNull?.currentNoteId, scrollTop)
    }

    override fun getScrollTop(): Int {
       return AppConf.get().getTopScroll(viewOrNull?.currentNoteId, 0)
    }

    override fun clearScrollTop() {
        AppConf.get().setTopScroll(viewOrNull?.currentNoteId, 0)
    }


    /**
     * Checks whether the note is in the trash by its parent folder id, not its own id.
     */
    private fun checkIfNoteInTrash(): Boolean {
        return BasePanelPresenter.noteObjDao.checkIfNoteInTrash(getNoteObj()?.parentId)
    }

    private fun checkIfNoteEncrypted(): Boolean {
        return BasePanelPresenter.noteObjDao.checkIfNoteIsEncrypted(viewOrNull?.currentNoteId)
    }

    override fun isShowedAudioTooltip(): Boolean {
        return AppConf.get().isShowedAudioTooltip
    }

    override fun isShowedVideoTooltip(): Boolean {
        return AppConf.get().isShowedVideoTooltip
    }

    override fun setAudioTooltipAsShowed() {
        AppConf.get().setShowedAudioTooltip(true)
    }

    override fun setVideoTooltipAsShowed() {
        AppConf.get().setShowedVideoTooltip(true)
    }

    override fun isNeedAutosaveInEditor(): Boolean {
        return AppConf.get().isNeedAutosaveInEditor;
    }

    override fun isNeedScaleImages(): Boolean {
        return AppConf.get().isEditorScaleImagesEnabled
    }

    override fun getNoteParent(): String {
        // Returns "default" when no view is attached or the note has no parent.
        return BasePanelPresenter.noteObjDao.get(viewOrNull?.currentNoteId)?.parentId ?: "default"
    }

    override fun invertFormatPanelState() {
        val conf = AppConf.get()
        // Reads the flag, stores its negation, then tells the view to redraw the format panel.
        val state = conf.isShowFormatPanel
        AppConf.get().setShowFormatPanel(!state)
        ifViewAttachedWithLockCheck(FormatPanelToggleAction())
    }

    override fun isNeedToShowFormatPanel(): Boolean {
        return AppConf.get().isShowFormatPanel
    }

    override fun getNoteBodyAttachmentCount(): Long {
        return BasePanelPresenter.attachmentObjDao.getNoteAttachmentsInBodyCount(viewOrNull?.currentNoteId)
    }

    /**
     * Reads the DAO on every call, so it can differ from the cached getNoteObj.
     */
    override fun getNote(): NoteObj? {
        return BasePanelPresenter.noteObjDao.get(viewOrNull?.currentNoteId)
    }

    @SuppressLint("CheckResult")
    override fun updateNoteColor(color: String?) {
        // The DAO update runs only if a view is attached on the worker thread; NoteColorConsumer
        // gets the map's result in either case.
        ObservableCompat.getAsync().map {
            val view = viewOrNull
            if (view != null) {
                val currentNoteId = view.currentNoteId
                BasePanelPresenter.noteObjDao.updateNoteColorI(currentNoteId, color)
            }
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoteColorConsumer,
                        { error -> ifViewAttachedWithLockCheck(NoteColorErrorAction(error)) })
    }

    @SuppressLint("CheckResult")
    override fun addToFavorites() {
        ObservableCompat.getAsync()
                .map {
                    // With no view attached, nothing is written, yet the subscriber still sends
                    // FavoriteStateChangedAction.
                    viewOrNull?.let { view ->
                        val noteId = view.currentNoteId
                        BasePanelPresenter.noteObjDao.addNoteToFavoritesI(noteId)
                    }

                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ifViewAttachedWithLockCheck(FavoriteStateChangedAction) },
                        { error -> ifViewAttachedWithLockCheck(AddToFavoritesErrorAction(error)) })

    }

    @SuppressLint("CheckResult")
    override fun removeFromFavorites() {
        ObservableCompat.getAsync()
                .map {
                    // Same pattern as addToFavorites: without a view nothing is removed, but the
                    // state-changed action is still sent.
                    viewOrNull?.let { view ->
                        val noteId = view.currentNoteId
                        BasePanelPresenter.noteObjDao.removeNoteFromFavoritesI(noteId)
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ifViewAttachedWithLockCheck(FavoriteStateChangedAction) },
                        { error -> ifViewAttachedWithLockCheck(RemoveFavoriteErrorAction(error)) })
    }

    override fun isNoteInFavorite(): Boolean {
        // Returns false when no view is attached.
        var isNoteInFavorite = false
        viewOrNull?.let {
            val noteId = it.currentNoteId
            isNoteInFavorite = BasePanelPresenter.noteObjDao.isNoteInFavorite(noteId)
        }
        return isNoteInFavorite
    }

    override fun isBusinessCardModeDisable(): Boolean {
        // The method returns false (mode allowed) only for an authorized account whose note is
        // missing or temporary and has no content changes. For example, a fresh temporary note
        // returns false, and after onNoteChanged it returns true.
        val authorized = NimbusSDK.getAccountManager().isAuthorized
        if (authorized) {
            val note = getNote()
            if ((note == null || note.isTemp) && !isNoteContentChanged()) {
                return false
            }
        }
        return true
    }

    override fun isBusinessCard(): Boolean {
        // A missing note or role gives false.
        return getNote()?.role == "business_card"
    }

    override fun isOnlineAccount(): Boolean {
        // Any account that is not offline counts as online.
        return NimbusSDK.getAccountManager().isOfflineAccount.not()
    }

    override fun isPremiumAccount(): Boolean {
        return NimbusSDK.getAccountManager().isPremiumActive()
    }

    /**
     * Starts true, and only onNoteChanged sets it to false.
     */
    private var isCanBusinessCardMode: Boolean = true
}
