/*
 * Produces what the image viewer shows and does with an attachment: OCR text in a dialog that
 * offers share or copy, a path to the image with highlight polygons drawn on it, and sharing of
 * the attachment file. A highlighted image is built in order: look up the attachment, check the
 * cache file, and only if that is missing decode, draw and write a JPEG into the app cache
 * directory. Cache files are named from the workspace, the attachment and the match's hashCode, so
 * a later call with an equal key reuses the same file. The OCR and share flows run their work on a
 * new thread and show dialogs on the main thread.
 */
package co.lorretia.nimbusnote.fragment.image_viewer

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import co.lorretia.core.R
import co.lorretia.core.mvp.BasePresenter
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.utils.FileProviderCompat
import co.lorretia.nimbusnote.extensions.mimeType
import co.lorretia.note.app.App
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.tables.AttachmentObj
import co.lorretia.note.dialog.FullLimitDialog
import co.lorretia.note.exception.QuotaLimitException
import co.lorretia.note.utils.sync.NimbusSyncProvider
import com.norrero.colabotareeditor.beans.HighlightMatches
import com.norrero.colabotareeditor.beans.HighlightMatches.ImageMatch
import com.norneno.nimbussdk.net.exception.OsrTextNotFoundException
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class ImageViewerPresenter : BasePresenter<ImageViewerView>() {

    /**
     * Images wider or taller than this many pixels are decoded with a larger sample size to limit
     * memory.
     */
    private val UPSCALE_SIZE_THRESHOLD = 2048

    fun ocrFromAttachment(activity: Activity?, workSpaceID: String, attachmentID: String) {
        if (activity == null) return

        // The OCR request runs only inside this callback, so whether OCR is allowed is decided
        // before anything is loaded.
        WorkSpaceManager.canUseOCR { canUse ->
            if (canUse) {
                val attachmentObj = DaoProvider.getAttachmentObjDao(workSpaceID).getUserModel(attachmentID)

                // Server-side annotation exists only for uploaded attachments, so a missing or
                // local-only attachment gets an explanation dialog instead of a request.
                if (attachmentObj == null || !attachmentObj.isUploadedOnServer) {
                    BaseDialogCompat
                            .getInstance(activity)
                            .title(R.string.ocr_text_from_image)
                            .content(R.string.ocr_attachment_not_uploaded_on_server_yet)
                            .positiveText(R.string.text_ok_change_tags_activity)
                            .show()
                    return@canUseOCR
                }

                // The progress dialog is dismissed in both the success and error branches, and
                // only if it is still showing.
                val loadingDialog = BaseDialogCompat.getInstance(activity).title(R.string.text_please_wait).progress(true, 0).show()

                // The annotation request runs on a new thread, and its result is observed on the
                // main thread because it opens dialogs there.
                NimbusSyncProvider.getAttachmentAnnotation(attachmentID)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ annotation ->
                            if (loadingDialog.isShowing) loadingDialog.dismiss()

                            BaseDialogCompat.getInstance(activity)
                                    .title(R.string.ocr_text_from_image)
                                    .content(annotation)
                                    .canceledOnTouchOutside(false)
                                    .positiveText(R.string.text_share)
                                    .negativeText(R.string.text_copy)
                                    .onPositive { _,_ -> shareText(activity, annotation) }
                                    .onNegative { _,_ -> copyToClipboard(activity, annotation) }
                                    .show()

                        }, { e ->
                            if (loadingDialog.isShowing) loadingDialog.dismiss()

                            // Missing OCR text is an expected outcome and gets its own dialog,
                            // while every other error goes to the shared error handler.
                            if (e is OsrTextNotFoundException) {
                                BaseDialogCompat
                                        .getInstance(activity)
                                        .title(R.string.ocr_text_from_image)
                                        .content(R.string.ocr_text_not_found)
                                        .positiveText(R.string.text_ok_change_tags_activity)
                                        .show()
                            } else {
                                NimbusErrorHandler.catchError(e)
                            }
                        })

            } else {
                // If the workspace record can't be found, no limit dialog is shown and the call
                // ends silently.
                DaoProvider.getWorkSpaceDao()[workSpaceID]?.let {
                    FullLimitDialog.ocrLimitDialog(activity, QuotaLimitException(QuotaLimitException.TYPE.OCR,1, it.isUserWorkSpace))
                }

            }
        }


    }

    /**
     * Without highlight matches this emits the attachment's own local path. With matches it emits
     * a cached path on a hit, or draws and caches on a miss. No scheduler is set here, so the
     * subscriber decides which thread does the file and bitmap work.
     */
    fun getProceedImagePath(workSpaceID: String, attachmentID: String, highlightMatches: HighlightMatches.ImageMatch?): Single<String> {
        return Single.create<AttachmentObj> { it ->
            val attachmentObj = DaoProvider.getAttachmentObjDao(workSpaceID).getUserModel(attachmentID)

            if (attachmentObj == null) {
                // Emitting only while not disposed keeps results away from a subscriber that has
                // already gone.
                if (!it.isDisposed) it.onError(Throwable("Can't find attachment"))
                return@create
            }

            if (!it.isDisposed) it.onSuccess(attachmentObj)
        }
                .flatMap {
                    if (highlightMatches == null) {
                        Single.just(it.localPath)
                    } else {
                        // proceedDraw is called while the chain is built, but its Single.create
                        // body runs only on subscription, so decoding and drawing happen only when
                        // pullCache completes empty.
                        pullCache(workSpaceID, attachmentID, highlightMatches)
                                .switchIfEmpty(proceedDraw(it, highlightMatches).flatMap { proceedBitmap ->
                                    pushCache(proceedBitmap, workSpaceID, attachmentID, highlightMatches)
                                })
                    }
                }
    }

    fun shareAttachment(activity: Activity?, workSpaceID: String, attachmentID: String) {
        if (activity == null) return

        Single.create<AttachmentObj> {
            try {
                val attachmentObj = DaoProvider.getAttachmentObjDao(workSpaceID).getUserModel(attachmentID)

                // An attachment with no parentId is treated the same as a missing one and is not
                // shared.
                if (attachmentObj == null || attachmentObj.parentId.isNullOrEmpty()) {
                    it.onError(RuntimeException("Can't get attachment"))
                } else {
                    it.onSuccess(attachmentObj)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }
        }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val file = File(it.localPath)
                    shareFile(activity, file, file.mimeType())
                }, {
                    // Sharing is silently skipped when the attachment can't be loaded
                })
    }


    /**
     * Decodes the local file with a sample size from getBitmapSetting, then draws the markers
     * scaled by that same sample size. Decode failures and exceptions become errors of the
     * returned Single.
     */
    internal fun proceedDraw(attachmentObj: AttachmentObj, highlightMatches: HighlightMatches.ImageMatch?): Single<Bitmap> {
        return Single.create { emitter ->
            var fileInputStream: FileInputStream? = null
            var bufferedInputStream: BufferedInputStream? = null
            try {

                val imageFile = File(attachmentObj.localPath)
                fileInputStream = FileInputStream(imageFile)
                bufferedInputStream = BufferedInputStream(fileInputStream)
                // Bounds are read through a separate decodeFile pass, so the stream opened above
                // is consumed only once, by the real decode.
                val bitmapSettings = getBitmapSetting(imageFile.path)
                val bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, bitmapSettings)

                if (bitmap != null) {
                    // The match coordinates refer to the full-size image, so the sample size is
                    // passed along to scale them down to the decoded bitmap.
                    val markedBitmap = drawMarkerOnBitmap(bitmap, bitmapSettings.inSampleSize, highlightMatches)

                    if (!emitter.isDisposed) emitter.onSuccess(markedBitmap)
                } else {
                    if (!emitter.isDisposed) emitter.onError(Throwable("Bitmap loading error"))
                }

            } catch (e: Exception) {
                if (!emitter.isDisposed) emitter.onError(Throwable("Error reading file", e))
            } finally {
                try {
                    fileInputStream?.close()
                    bufferedInputStream?.close()
                } catch (_: Exception) {}
            }
        }
    }


    // Picks a sample size that keeps the decoded image around the threshold in its larger dimension
    private fun getBitmapSetting(path: String): BitmapFactory.Options {
        val bitmapOptions = BitmapFactory.Options()
        var inSampleSize: Int = 1

        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        bitmapOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bitmapOptions)
        val bitmapHeight = bitmapOptions.outHeight
        val bitmapWidth = bitmapOptions.outWidth

        if (bitmapHeight > UPSCALE_SIZE_THRESHOLD || bitmapWidth > UPSCALE_SIZE_THRESHOLD) {
            // The ratios use integer division, so an image of 5000x3000 gives 2 and 1, and the
            // larger one, 2, is used. Any dimension from 2049 to 4095 still gives 1, so no
            // downsampling happens.
            val maxHeight = bitmapHeight / UPSCALE_SIZE_THRESHOLD
            val maxWidth = bitmapWidth / UPSCALE_SIZE_THRESHOLD
            inSampleSize = if (maxHeight > maxWidth) {
                maxHeight
            } else {
                maxWidth
            }
        }

        val decodeOptions = BitmapFactory.Options()
        decodeOptions.inJustDecodeBounds = false
        // Rounding down to a power of two gives the decoder an exact factor: a ratio of 3 (for
        // example 7000 pixels) becomes 2, and 4 stays 4.
        decodeOptions.inSampleSize = Integer.highestOneBit(inSampleSize)

        return decodeOptions
    }

    /**
     * Writes the bitmap as JPEG at quality 80 and emits the file path. The bitmap is recycled
     * afterwards, so the caller must not use it once this Single has run.
     */
    internal fun pushCache(bitmap: Bitmap, workSpaceID: String, attachmentID: String, tag: ImageMatch): Single<String> {
        return Single.create { emitter ->
            val filename = getFileName(workSpaceID, attachmentID, tag)
            val cacheFile = File(App.getGlobalAppContext().cacheDir, filename)
            var stream: FileOutputStream? = null
            try {
                stream = FileOutputStream(cacheFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                if (!emitter.isDisposed) emitter.onSuccess(cacheFile.path)
            } catch (e: Exception) {
                if (!emitter.isDisposed) emitter.onError(e)
            } finally {
                try {
                    stream!!.close()
                    bitmap.recycle()
                } catch (e: Throwable) {
                    if (!emitter.isDisposed) emitter.onError(e)
                }
            }
        }
    }

    internal fun pullCache(workSpaceID: String, attachmentID: String, tag: ImageMatch): Maybe<String> {
        // Completing empty on a missing file is what lets switchIfEmpty in getProceedImagePath
        // fall through to drawing.
        return Maybe.create { emitter ->
            val filename = getFileName(workSpaceID, attachmentID, tag)
            val cacheFile = File(App.getGlobalAppContext().cacheDir, filename)

            if (!cacheFile.exists()) {
                emitter.onComplete()
                return@create
            }

            emitter.onSuccess(cacheFile.path)
        }
    }

    private fun getFileName(workSpaceID: String, attachmentID: String, tag: ImageMatch): String {
        // The name depends on tag.hashCode(), so a cache hit needs a match whose hashCode equals
        // the one used when the file was written.
        return "osr_${workSpaceID}_${attachmentID}_${tag.hashCode()}.jpg"
    }

    internal fun copyToClipboard(activity: Activity, text: String) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is the platform's OK string, and the copied text is the clip's content.
        clipboard.setPrimaryClip(ClipData.newPlainText(activity.resources.getString(android.R.string.ok), text))
    }

    /**
     * The file is shared through a content URI from FileProviderCompat with its detected MIME
     * type. If no activity can be started, it retries once with a wildcard type, and retryOnError
     * false stops further retries.
     */
    private fun shareFile(activity: Activity, file: File, type: String, retryOnError: Boolean = true) {
        val fileUri = FileProviderCompat.fromFile(activity, file)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        shareIntent.type = type

        try {
            activity.startActivity(shareIntent)
        } catch (e: Exception) {
            if (retryOnError) shareFile(activity, file, "*/*", false)
        }
    }

    internal fun shareText(activity: Activity, text: String) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)
        sendIntent.type = "text/plain"
        activity.startActivity(sendIntent)
    }



    private fun drawMarkerOnBitmap(bitmap: Bitmap, inSampleSize: Int, highlightMatches: ImageMatch?): Bitmap {
        // Drawing needs a mutable bitmap, so the decoded image is copied into a mutable ARGB_8888
        // one and the markers are painted on the copy.
        val mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(mutableBitmap)
        val paint = Paint()
        paint.apply {
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            color = App.resources().getColor(R.color.marker)
        }
        // Each match's polygon is filled with the marker color, and FILL closes the path
        // implicitly.
        if (highlightMatches != null && highlightMatches.details != null) {
            for (match in highlightMatches.details) {
                val path = Path()
                // Each polygon needs at least one point. Coordinates are divided by the sample
                // size, so a point at x 1200 lands at 600 when the sample size is 2.
                path.moveTo((match.poly[0].x / inSampleSize).toFloat(), (match.poly[0].y / inSampleSize).toFloat())
                // The loop starts again from the first point, so the first lineTo is zero-length
                // and the remaining points trace the outline.
                for (matchPoly in match.poly) {
                    path.lineTo((matchPoly.x / inSampleSize).toFloat(), (matchPoly.y / inSampleSize).toFloat())
                }
                canvas.drawPath(path, paint)
            }
        }
        return mutableBitmap
    }

}
