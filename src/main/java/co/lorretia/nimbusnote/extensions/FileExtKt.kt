@file:JvmName("FileExtKt")

package co.lorretia.nimbusnote.extensions

import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

fun File.mimeType(): String {
    return (MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension()) ?: "").toLowerCase().ifEmpty { "*/*" }
}

fun File.extension(): String {
    // Read from the file URI. It can be empty.
    return MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(absoluteFile).toString())
}

/**
 * The file's bytes as Base64 on one line.
 */
fun File.toBase64(): String {
    return android.util.Base64.encodeToString(readBytes(), android.util.Base64.NO_WRAP)
}
