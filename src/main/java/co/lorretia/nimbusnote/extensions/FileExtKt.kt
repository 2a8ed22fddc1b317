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
