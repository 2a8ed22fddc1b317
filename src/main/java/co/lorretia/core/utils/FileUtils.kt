package co.lorretia.core.utils

import android.content.Context
import co.lorretia.core.application.BaseBHApplication
import java.io.File

/**
 * Scratch files (camera and video output, downloads before they are moved) in the "files" folder
 * of the app's cache, which is emptied at each start of the app.
 */
object FileUtils {

    private const val CACHE_STORAGE_FOLDER = "files"

    private fun cacheStorage(context: Context): File = File(context.cacheDir, CACHE_STORAGE_FOLDER)

    /**
     * A file of that name in the scratch folder (created when missing); with removeExisting an old
     * file of the same name is deleted first.
     */
    @JvmStatic
    @JvmOverloads
    fun getCacheStorageFile(fileName: String, removeExisting: Boolean = true): File {
        val folder = cacheStorage(BaseBHApplication.getBaseBHContext())
        if (!folder.isDirectory) folder.mkdirs()
        val file = File(folder, fileName)
        if (removeExisting && file.exists()) file.delete()
        return file
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    @JvmStatic
    fun removeFile(file: File, context: Context): Boolean = file.deleteRecursively()

    /**
     * Empties the scratch folder.
     */
    @JvmStatic
    fun clearCache(context: Context) {
        cacheStorage(context).listFiles()?.forEach { it.deleteRecursively() }
    }
}
