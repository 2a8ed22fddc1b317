/*
 * The editor screen is a view for EditNotePresenter and the listener for every event of the editor
 * page. loadContentData starts the page; the page reports ready through onEditorViewReady, the
 * presenter loads the note and hands it back through onNoteContentLoaded, and the page reports
 * onContentLoaded once it shows it. Saving runs back from the page through onSaveContent to the
 * presenter, which calls onAfterNoteSaveCallback to close the screen. Attachments leave through
 * startActivityForResult and come back in onActivityResult, routed by request code to a presenter
 * handler, which answers through the on…Handled callbacks. cameraOutputUri is the one piece of
 * state shared between starting a capture and handling its result.
 */
package co.lorretia.nimbusnote.fragment.editor

import ablack13.bulletor.android.IBulletorEditorWebView
import ablack13.bulletor.android.commands.Command
import ablack13.bulletor.android.commands.InsertImageCommand
import ablack13.bulletor.android.format.FormatPanelView
import ablack13.bulletor.android.widget.UndoRedoToolbarView
import ablack13.bulletor.xwalk.BulletorV14EditorWebView

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View

import co.lorretia.camera.ui.CameraExtra
import co.lorretia.camera.ui.activity.ContactInfoActivity
import co.lorretia.camera.ui.fragment.ContactInfoFragment
import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ext.snackbar
import co.lorretia.core.interaction.PermissionsAccessInteraction
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.utils.FileProviderCompat
import co.lorretia.nimbusnote.fragment.folders.ChoiceFolderFragment
import co.lorretia.nimbusnote.fragment.folders.ChoiceFolderOptions
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerView
import co.lorretia.nimbusnote.views.colorselector.ColorSelectorDialog
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.fragment.audio.AudioRecorderView
import co.lorretia.note.utils.permission.PERMISSION

import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R

import java.io.File

/**
 * The note editor (its change-folder request code, CHANGE_FOLDER_REQ_CODE, stays in
 * EditNoteFragment.kt): the note's title and body are edited in the editor page of
 * BulletorV14EditorWebView, styled through the format panel, and handed back by the page to
 * EditNotePresenter, which keeps them in the database. Leaving the screen saves a changed note and
 * discards a new note that was never changed.
 */
class EditNoteFragment : BasePanelKtFragment<EditNoteView, EditNotePresenter>(),
        EditNoteView,
        IBulletorEditorWebView.OnInitListener,
        IBulletorEditorWebView.OnContentLoadedListener,
        IBulletorEditorWebView.OnNoteChangeListener,
        IBulletorEditorWebView.OnSaveListener,
        IBulletorEditorWebView.OnImageActionListener,
        IBulletorEditorWebView.ScrollTopManager {

    companion object {
        /**
         * These keys serve both as intent extras and as fragment argument keys, since the activity
         * copies its extras into the arguments; NOTE_GLOBAL_ID_ARG also names the note id extra of
         * the result set in closeEditor.
         */
        const val NOTE_GLOBAL_ID_ARG = "note_global_id"
        const val IS_SHARED_ARG = "is_shared"
        const val TODO_EDIT_MODE_ARG = "todo_edit_mode"
        const val CARET_POS_ARG = "caret_pos"
        const val CARET_OFFSET_ARG = "caret_offset"
        const val NOTE_TEMP_TITLE_ARG = "note_temp_title"

        /**
         * onActivityResult routes by the request code alone, so each of these codes must differ
         * from the others and from the codes used by OpenFragmentManager and
         * CHANGE_FOLDER_REQ_CODE.
         */
        private const val GALLERY_REQUEST_CODE = 12124
        private const val CAMERA_REQUEST_CODE = 12125
        private const val PAINT_REQUEST_CODE = 12126
        private const val VIDEO_REQUEST_CODE = 12127
        private const val IMAGE_VIEWER_REQUEST_CODE = 12128
        private const val CARD_CAMERA_REQUEST_CODE = 12129
        private const val CARD_REQUEST_CODE = 12130
        /**
         * Passed to the contact info screen when a business card photo is handed over.
         */
        private const val CARD_MODE = 2
        /**
         * Bundle key under which cameraOutputUri survives the fragment being recreated while the
         * camera app is open.
         */
        private const val CAMERA_OUTPUT_URI_STATE = "camera_output_uri"

        /**
         * The activity copies its extras into this fragment's arguments.
         */
        @JvmStatic
        fun addExtrasToBaseIntent(intent: Intent,
                                  noteGlobalId: String,
                                  isShared: Boolean,
                                  todoEditMode: Boolean,
                                  caretPos: String?,
                                  caretOffset: Int?,
                                  noteTempTitle: String?) {
            intent.putExtra(NOTE_GLOBAL_ID_ARG, noteGlobalId)
            intent.putExtra(IS_SHARED_ARG, isShared)
            intent.putExtra(TODO_EDIT_MODE_ARG, todoEditMode)
            intent.putExtra(CARET_POS_ARG, caretPos)
            // The caret offset is added only when given, so a reader sees no extra rather than a
            // null one.
            caretOffset?.let { intent.putExtra(CARET_OFFSET_ARG, it) }
            intent.putExtra(NOTE_TEMP_TITLE_ARG, noteTempTitle)
        }
    }

    private var noteGlobalId = ""
    private var isSharedNote = false
    private var noteTempTitle: String? = null

    /**
     * The views are held only between initUI and onDestroyView, which sets them back to null.
     */
    private var editorView: BulletorV14EditorWebView? = null
    private var formatPanel: FormatPanelView? = null
    private var undoRedoToolbar: UndoRedoToolbarView? = null
    private var stubView: View? = null
    private var progressDialog: MaterialDialog? = null

    /**
     * The file the camera writes the photo or video into; the camera's result does not carry it.
     */
    private var cameraOutputUri: Uri? = null

    override fun getLayoutRes(): Int = R.layout.fragment_edit_note

    /**
     * The fragment is built anew with its view, so every field here is rebuilt from the arguments
     * and the saved state.
     */
    override fun isNeedRetainInstance(): Boolean = false

    override fun createPresenter(): EditNotePresenter = EditNotePresenterImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing note id leaves an empty string rather than null.
            noteGlobalId = it.getString(NOTE_GLOBAL_ID_ARG) ?: ""
            isSharedNote = it.getBoolean(IS_SHARED_ARG, false)
            noteTempTitle = it.getString(NOTE_TEMP_TITLE_ARG)
        }
        // The camera app may run while this fragment is recreated; restoring the uri here lets the
        // capture result find its file again.
        savedInstanceState?.getParcelable<Uri>(CAMERA_OUTPUT_URI_STATE)?.let { cameraOutputUri = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written when no capture was started, so the restore above then finds no
        // entry.
        cameraOutputUri?.let { outState.putParcelable(CAMERA_OUTPUT_URI_STATE, it) }
    }

    override fun initUI(rootView: View) {
        editorView = rootView.findViewById(R.id.editorView)
        formatPanel = rootView.findViewById(R.id.editorFormatPanel)
        undoRedoToolbar = rootView.findViewById(R.id.editorUndoRedoToolbar)
        stubView = rootView.findViewById(R.id.editorStubView)

        // If the editor view is missing, no listener is wired and the format panel and undo/redo
        // toolbar get no anchor.
        editorView?.let { editor ->
            editor.setDarkTheme(isThemeDark)
            editor.setScaleImagesEnabled(presenter.isNeedScaleImages())
            editor.setAutosaveOption(presenter.isNeedAutosaveInEditor())
            // An empty path is passed when the external files directory is unavailable.
            editor.setOutputHtmlExportPath(context?.getExternalFilesDir(null)?.absolutePath ?: "")
            editor.setScrollTopManager(this)
            editor.setOnSaveListener(this)
            editor.setOnNoteChangeListener(this)
            editor.setOnContentLoadedlistener(this)
            editor.setOnImageActionListener(this)
            formatPanel?.setAnchor(editor)
            undoRedoToolbar?.setAnchor(editor)
        }
        // Sets the format panel and the undo/redo toolbar to their opposite starting visibility
        // from the presenter's saved state.
        onFormatPanelStateChanged()
    }

    override fun loadToolbarsData() {
        super.loadToolbarsData()
        toolbar1?.setTitle("")
        // The done icon goes through the back press, so it follows the same save-or-discard path
        // as the system back button.
        toolbar1?.setNavigation(R.drawable.ic_actionbar_done) { activity?.onBackPressed() }
        toolbar1?.setMenu(R.menu.menu_edit_note) { onMenuItemClick(it) }
        // The favorite menu items exist only once setMenu has run, so their visibility is set
        // after it.
        onFavoriteStateChanged()
    }

    override fun loadContentData() {
        super.loadContentData()
        // Starts the page; onEditorViewReady answers once it is ready, and only then is the note
        // loaded.
        editorView?.initHtmlContainer(this)
    }

    private fun onMenuItemClick(item: MenuItem) {
        when (item.itemId) {
            R.id.menu_action_bar_add_to_favorite -> presenter.addToFavorites()
            R.id.menu_action_bar_remove_from_favorite -> presenter.removeFromFavorites()
            R.id.menu_action_bar_note_color -> showNoteColorDialog()
            R.id.menu_action_bar_change_folder -> showChangeFolderScreen()
            // The presenter flips the stored state and then calls onFormatPanelStateChanged to
            // update the panels.
            R.id.menu_action_bar_format_panel -> presenter.invertFormatPanelState()
            R.id.menu_action_bar_attach_gallery -> openGallery()
            // Until the new note's first change the camera takes a business card.
            R.id.menu_action_bar_attach_camera -> if (presenter.isBusinessCardModeDisable()) openCamera()
                    else startCameraForOutput(MediaStore.ACTION_IMAGE_CAPTURE, "card.jpg", CARD_CAMERA_REQUEST_CODE)
            R.id.menu_action_bar_attach_paint -> OpenFragmentManager.openPainter(this, PAINT_REQUEST_CODE)
            R.id.menu_action_bar_attach_video -> openVideoCamera()
            // The recorder opens only after the microphone permission is granted; its result comes
            // back under OpenFragmentManager.AUDIO_REQUEST_CODE.
            R.id.menu_action_bar_attach_audio -> permissionsInteraction.requestImportantPermission(PermissionsAccessInteraction.EndCallback {
                OpenFragmentManager.openAudioRecorder(this, noteGlobalId, AudioRecorderView.ACTION.EDIT_ADD_AUDIO) }, PERMISSION.MICROPHONE)
            // The presenter answers through onNoteContentDiscard, which reloads the stored note
            // or, for a new note, closes the screen.
            R.id.menu_action_bar_discard_changes -> presenter.discardChange()
        }
    }

    private fun showNoteColorDialog() {
        context?.let { ctx ->
            ColorSelectorDialog.getForNoteInstance(ctx, noteGlobalId) { color ->
                presenter.updateNoteColor(color)
            }.show()
        }
    }

    /**
     * The folder picker starts from the note's folder and answers under CHANGE_FOLDER_REQ_CODE.
     */
    private fun showChangeFolderScreen() {
        // Without a current workspace the folder picker is not opened.
        val workSpace = DaoProvider.getWorkSpaceDao().current ?: return
        val options = ChoiceFolderOptions.Builder(workSpace.globalId, presenter.getNoteParent()).build()
        OpenFragmentManager.openChoiceFolder(this, options, CHANGE_FOLDER_REQ_CODE)
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        // Several images can be picked at once; the presenter reads them from the result intent.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    private fun openCamera() {
        startCameraForOutput(MediaStore.ACTION_IMAGE_CAPTURE, "camera.jpg", CAMERA_REQUEST_CODE)
    }

    private fun openVideoCamera() {
        startCameraForOutput(MediaStore.ACTION_VIDEO_CAPTURE, "camera.mp4", VIDEO_REQUEST_CODE)
    }

    /**
     * The output file is chosen only after the camera permission is granted. Each kind of capture
     * reuses one fixed file name in the cache directory, so a new capture overwrites the previous
     * one, and cameraOutputUri always names the latest request.
     */
    private fun startCameraForOutput(action: String, fileName: String, requestCode: Int) {
        val ctx = context ?: return
        permissionsInteraction.requestImportantPermission(PermissionsAccessInteraction.EndCallback {
            val outputUri = FileProviderCompat.fromFile(ctx, "com.bvblogic.nimbusnote", File(ctx.cacheDir, fileName))
            cameraOutputUri = outputUri
            val intent = Intent(action)
            // The grant flags let the camera app read and write the file behind the content uri
            // given in EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            startActivityForResult(intent, requestCode)
        }, PERMISSION.CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK is dropped, including a cancelled capture; cameraOutputUri then
        // keeps its old value.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            GALLERY_REQUEST_CODE -> presenter.handleGalleryResult(data)
            // The system camera only writes the file; the presenter reads the photos from the
            // editor camera's list extra.
            CAMERA_REQUEST_CODE -> presenter.handleCameraResult(cameraOutputUri?.let {
                (data ?: Intent()).putParcelableArrayListExtra(CameraExtra.EXTRA_OUTPUT, arrayListOf(it))
            })
            // The painter's result intent goes to the presenter unchanged.
            PAINT_REQUEST_CODE -> presenter.handlePaintResult(data)
            // The video handler gets the output uri itself; the result intent is not used.
            VIDEO_REQUEST_CODE -> presenter.handleVideoResult(cameraOutputUri)
            // A card photo goes through the contact info screen first, and its result then arrives
            // under CARD_REQUEST_CODE and is handled like a camera result.
            CARD_CAMERA_REQUEST_CODE -> cameraOutputUri?.let { photo ->
                val intent = ContactInfoActivity.getStartIntent(requireContext())
                ContactInfoFragment.addExtrasToBaseIntent(intent, CARD_MODE, arrayListOf(photo), true)
                startActivityForResult(intent, CARD_REQUEST_CODE)
            }
            CARD_REQUEST_CODE -> presenter.handleCameraResult(data)
            OpenFragmentManager.AUDIO_REQUEST_CODE -> presenter.handleAudioResult()
            IMAGE_VIEWER_REQUEST_CODE -> presenter.handleImageViewerRusult(data)
            // A folder result without the folder id extra changes nothing.
            CHANGE_FOLDER_REQ_CODE -> data?.getStringExtra(ChoiceFolderFragment.RESULT_FOLDER_ID)?.let {
                presenter.changeNoteFolder(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        editorView?.onResumeTimers()
    }

    override fun onPause() {
        // The scroll position is saved before the timers stop, so onContentLoaded can restore it
        // when the page shows the note again.
        editorView?.saveScrollTop()
        editorView?.onPauseTimers()
        super.onPause()
    }

    override fun onDestroyView() {
        // The processing dialog is dismissed first, so it does not outlive the view.
        hideProccessingProgress()
        editorView?.onDestroy()
        editorView = null
        formatPanel = null
        undoRedoToolbar = null
        stubView = null
        super.onDestroyView()
    }

    /**
     * Leaving saves a changed note: the page hands its content to onSaveContent, and the screen
     * closes once the presenter has stored it. A new note that was never changed is discarded.
     */
    override fun onBackPressed(): Boolean {
        // With no editor view the back press is left to the default handling.
        val editor = editorView ?: return false
        // Only a loaded page is saved. Returning true keeps the screen open; it closes when the
        // presenter calls onAfterNoteSaveCallback after storing the content.
        if (editor.isContentLoaded && presenter.isNoteContentChanged()) {
            editor.doSave()
            return true
        }
        // A new note left unchanged is discarded; this method does not close the screen in that
        // case.
        if (presenter.getNote()?.isTemp == true) {
            presenter.discardChange()
            return true
        }
        closeEditor()
        return true
    }

    private fun closeEditor() {
        activity?.let {
            // The caller gets the edited note's id with the OK result.
            it.setResult(Activity.RESULT_OK, Intent().putExtra(NOTE_GLOBAL_ID_ARG, noteGlobalId))
            it.finish()
        }
    }

    // editor page callbacks

    override fun getStubView(): View? = stubView

    override fun onEditorViewReady() {
        // The temporary title from the arguments goes to the presenter with the load request.
        presenter.loadNote(noteTempTitle)
    }

    /**
     * The stub covering the page is hidden once the content is shown; onStartLoadingNote shows it
     * again for the next load.
     */
    override fun onContentLoaded() {
        stubView?.visibility = View.GONE
        editorView?.restoreScrollTop()
        editorView?.onResumeTimers()
        // A new photo or video note from the notes list opens the camera that its role names.
        val note = presenter.getNote()
        // Only a new note that has no changes yet opens the camera, so coming back to a changed
        // note does not open it again.
        if (note?.isTemp == true && !presenter.isNoteContentChanged()) {
            when (note.role) {
                NoteObj.ROLE_PICTURE -> openCamera()
                NoteObj.ROLE_VIDEO -> openVideoCamera()
            }
        }
    }

    override fun onNoteContentChanged() {
        presenter.onNoteChanged()
    }

    override fun onSaveContent(title: String, shortText: String, content: String, imageSrcs: Array<String>) {
        presenter.onSaveContent(title, shortText, content, imageSrcs)
    }

    override fun onAutosaveContent(title: String, shortText: String, content: String, imageSrcs: Array<String>) {
        presenter.onAutosaveContent(title, shortText, content, imageSrcs)
    }

    override fun onImageClick(path: String, allImages: List<String>) {
        OpenFragmentManager.openImageViewer(this, ImageViewerView.MODE.EDIT, noteGlobalId, path, allImages, null, IMAGE_VIEWER_REQUEST_CODE)
    }

    override fun saveScrollTop(scrollTop: Int) {
        presenter.saveScrollTop(scrollTop)
    }

    override fun getScrollTop(): Int = presenter.getScrollTop()

    override fun clearScrollTop() {
        presenter.clearScrollTop()
    }

    // EditNoteView

    override val currentNoteId: String
        get() = noteGlobalId

    override val isShared: Boolean
        get() = isSharedNote

    /**
     * False until the page has shown the note, and also when the editor view is gone.
     */
    override fun isEditorContentLoaded(): Boolean = editorView?.isContentLoaded == true

    override fun onStartLoadingNote() {
        stubView?.visibility = View.VISIBLE
    }

    /**
     * The page shows the title, the hint for an empty title and the note body, then calls
     * onContentLoaded.
     */
    override fun onNoteContentLoaded(title: String, titleHint: String, content: String) {
        editorView?.loadNoteContent(title, titleHint, content)
    }

    override fun onNoteContentDiscard(title: String, titleHint: String, content: String, isTemp: Boolean) {
        // A discarded new note is gone from the database, so there is nothing left to show.
        if (isTemp) {
            activity?.finish()
        } else {
            // A stored note is shown again as it was last saved.
            editorView?.loadNoteContent(title, titleHint, content)
        }
    }

    override fun onAfterNoteSaveCallback() {
        closeEditor()
    }

    override fun onFormatPanelStateChanged() {
        // The format panel and the undo/redo toolbar are never shown together: one is visible
        // exactly when the other is gone.
        val showPanel = presenter.isNeedToShowFormatPanel()
        formatPanel?.visibility = if (showPanel) View.VISIBLE else View.GONE
        undoRedoToolbar?.visibility = if (showPanel) View.GONE else View.VISIBLE
    }

    override fun onFavoriteStateChanged() {
        // Called before the toolbar has a menu, this does nothing.
        val menu = toolbar1?.menu ?: return
        val isFavorite = presenter.isNoteInFavorite()
        // Only one of the two favorite actions is visible, the one that changes the current state.
        menu.findItem(R.id.menu_action_bar_add_to_favorite)?.isVisible = !isFavorite
        menu.findItem(R.id.menu_action_bar_remove_from_favorite)?.isVisible = isFavorite
    }

    override fun onViewerImageHandled(command: Command) {
        editorView?.execCommand(command)
    }

    override fun onImageResultHandled(path: String) {
        // The presenter gives a local file path; the page gets it as a file uri.
        editorView?.execCommand(InsertImageCommand("file://$path"))
    }

    override fun onAfterImageResultHandled() {
        // An inserted image counts as a change, so leaving the screen saves the note.
        presenter.onNoteChanged()
    }

    override fun onAudioAttachHandled() {
        presenter.onNoteChanged()
        // An attached audio counts as a change; the attached video below only shows its message.
        snackbar(R.string.editor_audio_attached).show()
    }

    override fun onVideoAttachHandled() {
        snackbar(R.string.editor_video_attached).show()
    }

    /**
     * The note's role is set to business card, the card replaces the page content, and the change
     * is recorded so leaving saves it.
     */
    override fun onBusinessCardCreated(title: String, htmlBody: String) {
        presenter.updateNoteRole("business_card")
        editorView?.loadNoteContent(title, getString(R.string.hint_editor_title), htmlBody)
        presenter.onNoteChanged()
    }

    override fun onDisabledCreateBusinessCard() {
        // This screen's menu has no business-card entry to take away.
    }

    override fun showProcessingProgress() {
        // Any earlier dialog is dismissed first, so only one is shown and no shown dialog loses
        // its reference.
        hideProccessingProgress()
        progressDialog = BaseDialogCompat.getIntance(context)
                .content(R.string.editor_processing)
                .progress(true, 0)
                .show()
    }

    override fun hideProccessingProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun showSearchFeaturesDialogAfterAddImage() {
        val dialogBuilder = BaseDialogCompat.getIntance(context)
                .title(R.string.scan_text_from_images_dialog_title)
                .content(R.string.scan_text_from_images_dialog_text)
        // Premium accounts get only a thanks button; others also get an upgrade button that opens
        // the purchase screen.
        if (presenter.isPremiumAccount()) {
            dialogBuilder.positiveText(R.string.search_new_feature_dialog_ok_thanks)
        } else {
            dialogBuilder.positiveText(R.string.search_new_feature_dialog_upgrade_account)
                    .negativeText(R.string.search_new_feature_dialog_no_thanks)
                    .onPositive { _, _ -> OpenFragmentManager.openPurshase(this) }
        }
        dialogBuilder.show()
    }

    override fun onHandleError(e: Throwable) {
        hideProccessingProgress()
        // Errors without a message show a generic editor error text.
        snackbar(e.message ?: getString(R.string.editor_error)).show()
    }

    override fun onErrorReturn(throwable: Throwable) {
        // Handled the same way as onHandleError.
        onHandleError(throwable)
    }
}
