/*
 * Compresses the view's drawing bitmap to a JPEG in its external cache directory at the configured
 * quality, then passes the path to the attached view; cancelling only notifies the view.
 */
package co.lorretia.nimbusnote.fragment.painter

import android.graphics.Bitmap

import co.lorretia.note.utils.AppConf

import java.io.File
import java.io.FileOutputStream

class PainterPresenterImpl : PainterPresenter() {

    override fun cancelSave() {
        ifViewAttachedWithLockCheck {
            it.onSaveCancelled()
        }
    }

    override fun save() {

        val conf = AppConf.get()
        val compressedLevel = conf.editorImageQualityLevel

        val file = File(getViewOrNull()?.getExternalCacheDir(), "paint.jpg")
        val bitmap = getViewOrNull()?.getDrawBitmapCache()
        file.createNewFile()
        // Append is false and the file name is fixed, so each save overwrites the previous image.
        val oFile = FileOutputStream(file, false)
        bitmap?.compress(Bitmap.CompressFormat.JPEG, compressedLevel, oFile)
        oFile.flush()
        oFile.close()

        ifViewAttachedWithLockCheck {
            it.onSaveSuccessful(file.absolutePath)
        }
    }
}
