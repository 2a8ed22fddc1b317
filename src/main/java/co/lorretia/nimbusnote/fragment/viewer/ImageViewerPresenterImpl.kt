/*
 * Acts as the presenter behind an image viewer, answering questions about the note and account and
 * running RxJava pipelines for OCR, rotation, editing and replacing the shown image. Each pipeline
 * reads the current image path and note id from the view, does file and storage work on a
 * background scheduler, then switches to the main thread. Results go back to the view through
 * ifViewAttachedWithLockCheck, usually as an old path and a new path. Errors go to
 * NimbusErrorHandler, except OCR's not-found case. Paint results take the same route as gallery
 * results.
 */
package co.lorretia.nimbusnote.fragment.viewer

import android.content.Intent
import android.net.Uri
import co.lorretia.core.R
import co.lorretia.core.plugin.PathAttachPlugin
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.utils.ImagePickerResultGetter
import co.lorretia.note.utils.RotateImagePlugin
import co.lorretia.note.utils.sync.NimbusSyncProvider
import co.lorretia.nimbusnote.crypt.rx.plugin.SaveAttachPlugin
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusError
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import com.norneno.nimbussdk.net.exception.common.NimbusException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ImageViewerPresenterImpl : ImageViewerPresenter() {

    override fun isNoteEncrypted(): Boolean {
        // With no view attached the note id is unknown, so the answer falls back to false rather
        // than querying the DAO.
        var isNoteEncrypted = false
        if (viewOrNull != null) {
            isNoteEncrypted = noteObjDao.checkIfNoteIsEncrypted(viewOrNull!!.getNoteId())
        }
        return isNoteEncrypted
    }

    override fun isPremiumAccount(): Boolean {
        return NimbusSDK.getAccountManager().isPremiumActive()
    }

    override fun processOcrFromImage() {
        // Without a current image path the method does nothing and sends no callback to the view.
        viewOrNull?.getCurrImagePath()?.let { currImagePath ->
            val attachmentGlobalId = DaoProvider.getAttachmentObjDao().getAttachmentGlobalIdByLocalPath(viewOrNull?.getOcrImageLocalPaths()?.let {
                // The lookup path is switched only when the view's OCR path map has the current
                // path as a key. For example, with the map {"/a.jpg" to "/b.jpg"} and current
                // "/a.jpg", the global id is looked up by "/b.jpg". In every other case the
                // current path itself is used.
                if (it.isNotEmpty() && it.containsKey(currImagePath)) {
                    "${it[currImagePath]}"
                } else {
                    currImagePath
                }
            } ?: currImagePath)


            // If no attachment record matches the global id, the view gets no callback at all, not
            // even the progress view.
            DaoProvider.getAttachmentObjDao().get(attachmentGlobalId)?.let { attachmentObject ->
                // OCR is only possible for an attachment that is stored or attached to the note
                if (attachmentObject.location != null || attachmentObject.tempName != null || attachmentObject.isAttachedToNote) {
                    ifViewAttachedWithLockCheck {
                        it.showOcrProgressView(R.string.text_please_wait)
                    }

                    // The progress view is shown before the request starts, and every outcome
                    // below replaces it with onOcrFinished, onOcrTextNotFound or onOcrFailed.
                    NimbusSyncProvider.getAttachmentAnnotation(attachmentGlobalId)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<String> { text ->
                                ifViewAttachedWithLockCheck {
                                    it.onOcrFinished(text)
                                }
                            }, Consumer<Throwable> { e ->
                                var isNoTextInImage = false
                                if (e is NimbusException) {
                                    if (e.error == NimbusError.NOT_FOUND) {
                                        isNoTextInImage = true
                                        ifViewAttachedWithLockCheck {
                                            it.onOcrTextNotFound()
                                        }
                                    }
                                }
                                // Any other error, including exceptions that are not Nimbus ones,
                                // is reported both as an OCR failure and to the global error
                                // handler.
                                if (!isNoTextInImage) {
                                    ifViewAttachedWithLockCheck {
                                        it.onOcrFailed()
                                    }
                                    NimbusErrorHandler.catchError(e)
                                }
                            })


                } else {
                    // The attachment has no location, no tempName and is not attached to the note,
                    // so the server cannot be asked for its text.
                    ifViewAttachedWithLockCheck {
                        it.onOcrAttachmentNotUploaded()
                    }
                }
            }
        }
    }

    /**
     * The displayed file is first saved as an image attachment of the note, and the 90-degree
     * rotation is applied to the saved copy, not the original path.
     */
    override fun rotatePhoto() {
        viewOrNull?.let { view ->
            view.getCurrImagePath()?.let { imagePath ->

                ObservableCompat.just(imagePath)
                        .subscribeOn(Schedulers.io())
                        .flatMap { filePath ->
                            return@flatMap SaveAttachPlugin.exec(filePath, view.getNoteId(), false, "image", null, false)
                        }
                        .flatMap { imageLocalPath ->
                            return@flatMap RotateImagePlugin.exec90Right(imageLocalPath)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ imagePath ->
                            ifViewAttachedWithLockCheck {
                                // The old path is read from the view again when the rotation
                                // finishes, not taken from the path captured when it began.
                                it.onImageRotated(viewOrNull?.getCurrImagePath() as String, imagePath)
                            }
                        }, { e -> NimbusErrorHandler.catchError(e) })

            }
        }
    }

    override fun handleEditResult(data: Intent?) {
        // A null intent, such as a cancelled editor, ends the call with no callback.
        data ?: return
        viewOrNull?.let { view ->
            ObservableCompat.getAsync()
                    .flatMap {
                        // The picker result is parsed inside the async chain. The filter below
                        // then drops an empty list, so nothing is saved and the view is not
                        // notified.
                        return@flatMap Observable.just(ImagePickerResultGetter.handleResult(data))
                    }
                    .filter { filePaths -> filePaths.size > 0 }
                    .flatMap { filePaths ->
                        return@flatMap PathAttachPlugin.exec(filePaths[0])
                    }
                    .flatMap { imagePath ->
                        return@flatMap SaveAttachPlugin.exec(imagePath, view.getNoteId(), false, "image")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ newImagePath ->
                        ifViewAttachedWithLockCheck {
                            // Only the first returned path is used. It is resolved and saved as a
                            // new image attachment of the note before the view swaps the old path
                            // for it.
                            it.onImageEdited(it.getCurrImagePath(), newImagePath)
                        }
                    }, { e -> NimbusErrorHandler.catchError(e) })
        }
    }

    override fun handleReplaceCameraResult(cameraOutputUri: Uri?) {
        // A null camera URI ends the call silently, as with a null intent.
        cameraOutputUri ?: return
        viewOrNull?.let { view ->
            Observable.just(cameraOutputUri)
                    .subscribeOn(Schedulers.io())
                    .flatMap { uri ->
                        return@flatMap PathAttachPlugin.exec(uri)
                    }
                    .flatMap { path ->
                        return@flatMap RotateImagePlugin.exec(path)
                    }
                    .flatMap { path ->
                        return@flatMap SaveAttachPlugin.exec(path, view.getNoteId(), false, "image")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ newImagePath ->
                        ifViewAttachedWithLockCheck {
                            it.onImageReplaced(it.getCurrImagePath(), newImagePath)
                        }
                    }, { e -> NimbusErrorHandler.catchError(e) })
        }
    }

    /**
     * This follows the same steps as the edit result but ends in onImageReplaced.
     */
    override fun handleReplaceGalleryResult(data: Intent?) {
        data ?: return
        viewOrNull?.let { view ->
            ObservableCompat.getAsync()
                    .map { ImagePickerResultGetter.handleResult(data) }
                    .filter { filePaths -> filePaths.size > 0 }
                    .flatMap { filePaths ->
                        return@flatMap PathAttachPlugin.exec(filePaths[0])
                    }
                    .flatMap { path ->
                        return@flatMap SaveAttachPlugin.exec(path, view.getNoteId(), false, "image")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ newImagePath ->
                        ifViewAttachedWithLockCheck {
                            it.onImageReplaced(it.getCurrImagePath(), newImagePath)
                        }
                    }, { e -> NimbusErrorHandler.catchError(e) })
        }
    }

    override fun handleReplacePaintResult(data: Intent?) {
        // Paint output is treated as a gallery pick, so the view gets onImageReplaced.
        handleReplaceGalleryResult(data)
    }
}
