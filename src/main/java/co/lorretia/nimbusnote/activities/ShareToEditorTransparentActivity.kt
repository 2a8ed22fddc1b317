/*
 * Turns content shared from other apps into a new note: a plain-text, CREATE_NOTE or SEND intent
 * yields a note with text, an image or a file, and SEND_MULTIPLE yields one note holding several
 * images or files. Work starts in onCreate, or is deferred to onEnterPasswordSuccessful when a
 * password is required. handleResultAndStartEditor checks the workspace, then picks a
 * createTempNote method from the intent's action and MIME type. Each of those methods creates a
 * note in the default folder, saves the attachments through Rx chains off the main thread, and
 * then calls startEditor on the main thread, which opens the editor or shows a toast and finishes.
 * The progress dialog field is shared by every attachment path.
 */
package co.lorretia.nimbusnote.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import co.lorretia.core.plugin.PathAttachPlugin
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.nimbusnote.activities.base.NimbusActivity
import co.lorretia.nimbusnote.crypt.rx.plugin.SaveAttachPlugin
import co.lorretia.nimbusnote.db.table.IWorkSpace
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.DateTime
import co.lorretia.note.utils.attachment.AttachmentDisplayNameHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class ShareToEditorTransparentActivity : NimbusActivity() {

    /**
     * The single progress dialog shared by showProgressBar and hideProgressBar; the field keeps
     * only the latest one, so each new dialog first dismisses the old one.
     */
    private var dialog: MaterialDialog? = null

    /**
     * Compared with intent.action, and its branch is handled exactly like ACTION_SEND.
     */
    private val CREATE_NOTE_INTENT = "com.google.android.gms.actions.CREATE_NOTE"
    var noteDao: NoteObjDao = DaoProvider.getNoteObjDao()

    override fun isTranslucentActivity(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_to_editor)
        // When a password is required, nothing is processed here; the flow resumes in
        // onEnterPasswordSuccessful, or onEnterPasswordCanceled closes the activity.
        if (!isEnterPasswordRequired) {
            handleResultAndStartEditor()
        }
    }

    override fun onEnterPasswordSuccessful() {
        super.onEnterPasswordSuccessful()
        handleResultAndStartEditor()
    }

    override fun onEnterPasswordCanceled() {
        super.onEnterPasswordCanceled()
        finish()
    }

    /**
     * Ensures there is a workspace to write into, then routes the intent by action and type; an
     * action matching none of the three branches creates nothing and leaves the activity open.
     */
    private fun handleResultAndStartEditor() {
        val workSpaceDao = DaoProvider.getWorkSpaceDao()
        val currentWorkSpace: IWorkSpace? = workSpaceDao.current
        // No current workspace means nothing can be stored, so the user gets a toast and the
        // activity closes.
        if (currentWorkSpace == null) {
            Toast.makeText(this, com.selvotro.cropper.R.string.first_you_need_make_sync, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // A read-only current workspace is only left if a default workspace exists; otherwise the
        // share is refused the same way as above.
        if (!currentWorkSpace.canEdit()) {
            val defWorkSpace = DaoProvider.getWorkSpaceDao().getDefault()
            if (defWorkSpace == null) {
                Toast.makeText(this, com.selvotro.cropper.R.string.first_you_need_make_sync, Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            WorkSpaceManager.changeWorkSpace(false, "")
        }
        // Anything thrown synchronously while dispatching, such as a null EXTRA_STREAM or a null
        // type hitting a !!, lands in the catch below; errors inside the Rx chains go to their own
        // error callbacks instead.
        try {
            if (intent.action == CREATE_NOTE_INTENT) {
                if (intent.type == "text/plain") {

                    // let returns Unit from createTempNoteWithAnyFile, so the result is non-null
                    // exactly when a stream Uri is present. A text/plain share carrying a stream
                    // becomes a file note, and otherwise EXTRA_TEXT is used, or an empty string if
                    // it is missing.
                    val isFile = (intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.let {
                        createTempNoteWithAnyFile(it)
                    } != null
                    if (!isFile) {
                        createTempNoteWithText(intent.getStringExtra(Intent.EXTRA_TEXT) ?: "")
                    }
                } else if (intent.type!!.startsWith("image/")) {
                    val uriImage = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    createTempNoteWithImage(uriImage!!)
                } else {
                    val uriImage = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    createTempNoteWithAnyFile(uriImage!!)
                }
            } else if (intent.action == Intent.ACTION_SEND) {
                if (intent.type == "text/plain") {

                    val isFile = (intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.let {
                        createTempNoteWithAnyFile(it)
                    } != null
                    if (!isFile) {
                        createTempNoteWithText(intent.getStringExtra(Intent.EXTRA_TEXT) ?: "")
                    }
                } else if (intent.type!!.startsWith("image/")) {
                    val uriImage = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    createTempNoteWithImage(uriImage!!)
                } else {
                    val uriImage = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    createTempNoteWithAnyFile(uriImage!!)
                }
            } else if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
                // A null or non-image type goes to the files branch, so mixed or unknown types are
                // stored as plain file attachments.
                if (intent.type != null && intent.type!!.startsWith("image/")) {
                    val uriImageList: ArrayList<Uri>? = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                    createTempNoteWithMultipleImages(uriImageList!!)
                } else {
                    val uriImageList: ArrayList<Uri>? = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                    createTempNoteWithMultipleFiles(uriImageList!!)
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, com.selvotro.cropper.R.string.image_share_error, Toast.LENGTH_SHORT).show()
            // Finishing is delayed by 100 ms via HandlerUtils, after the toast has been shown.
            HandlerUtils.postDelayed(Runnable { finish() }, 100)
        }

    }

    /**
     * Note creation and saving run inside the async map, so the database work stays off the main
     * thread until observeOn switches back for startEditor.
     */
    @SuppressLint("CheckResult")
    private fun createTempNoteWithText(text: String) {
        ObservableCompat.getAsync().map {
            val conf = AppConf.get()
            val defaultParent = conf.defaultFolder
            val note = noteDao.createTempTextNote(defaultParent, null)
            // Escaping runs before the newline replacement so the inserted <br> tags are not
            // escaped themselves, e.g. "a<b\nc" becomes "a&lt;b<br>c".
            note.text = TextUtils.htmlEncode(text).replace("\n", "<br>")
            noteDao.updateNoteFromShareI(note, true)
            note
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ note -> HandlerUtils.postDelayed(Runnable { this.startEditor(note.globalId) }, 10) }, {
                    Toast.makeText(this, com.selvotro.cropper.R.string.text_some_error, Toast.LENGTH_SHORT).show()
                    finish()
                })
    }

    /**
     * Unlike the text path, the note is created and saved on the calling thread before the chain
     * starts, so its globalId is available to SaveAttachPlugin and to startEditor.
     */
    @SuppressLint("CheckResult")
    private fun createTempNoteWithImage(image: Uri) {
        showProgressBar()
        val conf = AppConf.get()
        val defaultParent = conf.defaultFolder
        val note = noteDao.createTempTextNote(defaultParent, null)
        note.title = AttachmentDisplayNameHelper.getName("image", null)
        noteDao.updateNoteFromShareI(note, true)
        // PathAttachPlugin.exec resolves the Uri, SaveAttachPlugin.exec stores the attachment
        // under the note, and the emitted string s is then used as a local path.
        ObservableCompat.getAsync()
                .flatMap { PathAttachPlugin.exec(image) }
                .flatMap { SaveAttachPlugin.exec(it, note.globalId, false, "image") }
                .doOnNext { s ->
                    note.firstImage = "file://$s"
                    // If the editor will open, the image points at the local file; otherwise it
                    // gets a placeholder built from the attachment's globalId, looked up by that
                    // path.
                    note.text = if (isNeedToOpenNoteInEditorAfterShared)
                        "<div><img src=\"file://$s\"/><br/><br/></div>"
                    else {
                        val attachGlobalId = DaoProvider.getAttachmentObjDao().getAttachmentGlobalIdByLocalPath(s)
                        "<div><img src=\"#attacheloc:$attachGlobalId#\"/><br/><br/></div>"
                    }
                    noteDao.updateNoteFromShareI(note, true)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressBar()
                    HandlerUtils.postDelayed(Runnable { startEditor(note.globalId, note.title) }, 10)
                }, {
                    hideProgressBar()
                    Toast.makeText(this, com.selvotro.cropper.R.string.text_some_error, Toast.LENGTH_SHORT).show()
                    finish()
                })
    }

    /**
     * Any failure while resolving or saving the Uri goes to the error callback, which hides the
     * progress dialog, shows a toast and finishes.
     */
    @SuppressLint("CheckResult")
    private fun createTempNoteWithAnyFile(image: Uri) {
        showProgressBar()
        val conf = AppConf.get()
        val defaultParent = conf.defaultFolder
        val note = noteDao.createTempTextNote(defaultParent, null)

        // Slashes in the formatted current date are replaced with dashes, so a value like a/b/c
        // yields the title "Note with file a-b-c".
        val dateTimeNameSufix = DateTime.getDateFormatInstance(this).format(System.currentTimeMillis()).replace("/", "-")
        note.title = "Note with file $dateTimeNameSufix"
        noteDao.updateNoteFromShareI(note, true)
        ObservableCompat.getAsync()
                .flatMap { PathAttachPlugin.exec(image) }
                .flatMap { SaveAttachPlugin.exec(it, note.globalId, true, "file") }
                .map {
                    // The note is saved again, with the flag false, once the attachment has been
                    // stored.
                    noteDao.updateNoteFromShareI(note, false)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressBar()
                    HandlerUtils.postDelayed(Runnable { this.startEditor(note.globalId) }, 10)
                }, {
                    hideProgressBar()
                    Toast.makeText(this, com.selvotro.cropper.R.string.text_some_error, Toast.LENGTH_SHORT).show()
                    finish()
                })
    }

    /**
     * Each Uri goes through the same resolve-and-save steps as a single image, on a new thread.
     */
    @SuppressLint("CheckResult")
    private fun createTempNoteWithMultipleImages(imageUris: ArrayList<Uri>) {
        showProgressBar()
        val conf = AppConf.get()
        val defaultParent = conf.defaultFolder
        val note = noteDao.createTempTextNote(defaultParent, null)
        note.title = AttachmentDisplayNameHelper.getName("image", null)
        noteDao.updateNoteFromShareI(note, true)
        // Collects the markup of every shared image into the note text
        val textBuilder = StringBuilder()
        // The markup follows the order in which saves complete, not necessarily the order of the
        // input list, because flatMap may interleave.
        Observable.fromIterable(imageUris).subscribeOn(Schedulers.newThread())
                .flatMap { PathAttachPlugin.exec(it) }
                .flatMap { SaveAttachPlugin.exec(it, note.globalId, false, "image") }
                .map { s ->
                    if (note.firstImage == null) {
                        note.firstImage = "file://$s"
                    }
                    val txt = if (isNeedToOpenNoteInEditorAfterShared)
                        "<div><img src=\"file://$s\"/><br/><br/></div>"
                    else {
                        val attachGlobalId = DaoProvider.getAttachmentObjDao().getAttachmentGlobalIdByLocalPath(s)
                        "<div><img src=\"#attacheloc:$attachGlobalId#\"/><br/><br/></div>"
                    }
                    textBuilder.append(txt)
                    // The whole builder is written back each time, so after two images the text
                    // holds both divs, and the note is saved after every image.
                    note.text = textBuilder.toString()
                    noteDao.updateNoteFromShareI(note, true)
                }.toList().toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressBar()
                    HandlerUtils.postDelayed(Runnable { this.startEditor(note.globalId) }, 10)
                }, {
                    hideProgressBar()
                    Toast.makeText(this, com.selvotro.cropper.R.string.text_some_error, Toast.LENGTH_SHORT).show()
                    finish()
                })
    }

    /**
     * Same structure as the multiple-images path, but no markup is built: the files are only
     * attached, and the note is saved once before and once after all of them.
     */
    @SuppressLint("CheckResult")
    private fun createTempNoteWithMultipleFiles(imageUris: ArrayList<Uri>) {
        showProgressBar()
        val conf = AppConf.get()
        val defaultParent = conf.defaultFolder
        val note = noteDao.createTempTextNote(defaultParent, null)

        val dateTimeNameSufix = DateTime.getDateFormatInstance(this).format(System.currentTimeMillis()).replace("/", "-")
        note.title = "Note with files $dateTimeNameSufix"
        // The first save uses false here, while the single-file path first saves with true.
        noteDao.updateNoteFromShareI(note, false)
        Observable.fromIterable(imageUris).subscribeOn(Schedulers.newThread())
                .flatMap { PathAttachPlugin.exec(it) }
                .flatMap { SaveAttachPlugin.exec(it, note.globalId, true, "file") }
                .toList().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe({

                    noteDao.updateNoteFromShareI(note, false)
                    hideProgressBar()
                    HandlerUtils.postDelayed(Runnable { this@ShareToEditorTransparentActivity.startEditor(note.globalId) }, 10)
                }, {
                    hideProgressBar()
                    Toast.makeText(this, com.selvotro.cropper.R.string.text_some_error, Toast.LENGTH_SHORT).show()
                    finish()
                })
    }

    /**
     * Overload with no temporary title; only the single-image path passes one.
     */
    fun startEditor(globalId: String) {
        startEditor(globalId, null)
    }

    /**
     * The note opens in the editor, or a toast is shown, depending on the preference; in both
     * cases the activity finishes 100 ms later.
     */
    fun startEditor(globalId: String, noteTempTitle: String?) {
        if (isNeedToOpenNoteInEditorAfterShared) {
            OpenFragmentManager.openEditor(this, globalId, true, noteTempTitle)
        } else {
            Toast.makeText(this, "Saved in Nimbus Note", Toast.LENGTH_LONG).show()
        }
        HandlerUtils.postDelayed(Runnable { finish() }, 100)
    }

    /**
     * A dialog that is still showing is dismissed before the new one replaces the field, so the
     * old dialog is not left orphaned on screen.
     */
    private fun showProgressBar() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        // The indeterminate progress dialog is titled with the same "Saved in Nimbus Note" text
        // used by the toast in startEditor.
        dialog = BaseDialogCompat.getIntance(this@ShareToEditorTransparentActivity).title("Saved in Nimbus Note").progress(true, 0).show()
    }

    fun hideProgressBar() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * Dismisses the dialog when the window detaches, so it is not left attached to a window that
     * is going away.
     */
    override fun onDetachedFromWindow() {
        hideProgressBar()
        super.onDetachedFromWindow()
    }

    /**
     * Read from AppConf on each access, so changing the preference applies to the next share
     * without restarting.
     */
    private val isNeedToOpenNoteInEditorAfterShared: Boolean
        get() {
            val conf = AppConf.get()
            return conf.isOpenAppAfterSharedInEditor
        }
}
