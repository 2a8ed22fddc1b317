/*
 * Lets the painter presenter fetch the drawing bitmap and cache directory, and report save
 * results.
 */
package co.lorretia.nimbusnote.fragment.painter

import android.graphics.Bitmap

import co.lorretia.core.mvp.BaseView

import java.io.File

interface PainterView : BaseView {
    fun getDrawBitmapCache(): Bitmap
    fun onSaveSuccessful(path: String)
    fun onSaveCancelled()
    fun getExternalCacheDir(): File?
}
