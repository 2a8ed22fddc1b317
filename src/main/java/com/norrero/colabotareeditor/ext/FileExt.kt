/*
 * Works out a file's MIME type, a coarse category and an MD5 hex digest. mimeType and type both
 * take the extension from the file's URI through MimeTypeMap. type checks private extension lists
 * before falling back to the top-level part of the MIME type. MD5 streams the file into a digest
 * and formats the bytes with convertHashToString.
 */
package com.norrero.colabotareeditor.ext

import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest

fun File.mimeType(): String {
    val extension: String = MimeTypeMap.getFileExtensionFromUrl(
        Uri.fromFile(this.absoluteFile).toString()
    )

    return (MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "")
        .lowercase()
        .ifEmpty { "*/*" }
}

fun File.type(): String {
    val extension: String = MimeTypeMap.getFileExtensionFromUrl(
        Uri.fromFile(this.absoluteFile).toString()
    )

    return when {
        // With no extension found, returns the path's tail from its last dot, dot included, or an
        // empty string when there is no dot.
        extension.isEmpty() -> {
            if (this.path.contains(".")) {
                this.path.substring(this.path.lastIndexOf("."))
            } else {
                ""
            }
        }
        // Lowercasing makes the list checks case-insensitive, and the first matching branch
        // decides.
        extension.lowercase().isUnsupported() -> "file"
        extension.lowercase().isDoc() -> "doc"
        extension.lowercase().isArchive() -> "archive"
        else -> {
            val mimeTypeString = (MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension.lowercase()
            ) ?: "").lowercase().ifEmpty { "file" }
            // Keep only the top-level media type, e.g. "image" of "image/png"
            val mainType = if (mimeTypeString.contains("/")) {
                mimeTypeString.split("/".toRegex())[0]
            } else mimeTypeString
            // Application types fall back to "file", so "video/mp4" gives "video" but
            // "application/json" gives "file".
            mainType.takeIf { it != "application" } ?: "file"
        }
    }
}

fun File.MD5(): String {
    var inputStream: InputStream? = null
    // Any failure while opening or reading yields an empty string instead of a digest.
    return try {
        inputStream = FileInputStream(this.absolutePath)
        val buffer = ByteArray(1024)
        val digest = MessageDigest.getInstance("MD5")
        var numRead = 0
        // Reads 1024-byte chunks until read returns -1, feeding only the bytes actually read.
        while (numRead != -1) {
            numRead = inputStream.read(buffer)
            if (numRead > 0) digest.update(buffer, 0, numRead)
        }
        val md5Bytes = digest.digest()
        convertHashToString(md5Bytes)
    } catch (e: Exception) {
        ""
    } finally {
        // Closing is tried whether or not hashing succeeded, and errors on close are swallowed.
        try {
            inputStream?.close()
        } catch (ex: Exception) {
            // ignore
        }
    }
}

private fun convertHashToString(md5Bytes: ByteArray): String {
    var returnVal = ""
    var i = 0
    while (i < md5Bytes.size) {
        // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: byte
        // 0x0a becomes "10a", then "0a".
        returnVal += ((md5Bytes[i].toInt() and 0xff) + 0x100).toString(16).substring(1)
        i++
    }
    return returnVal
}

private fun String.isDoc(): Boolean =
    this == "txt"
        || this == "doc"
        || this == "xml"
        || this == "docx"
        || this == "pdf"
        || this == "html"
        || this == "htm"
        || this == "odt"
        || this == "xls"
        || this == "xlsx"
        || this == "ods"
        || this == "ppt"
        || this == "pptx"
        || this == "ppt"

private fun String.isArchive(): Boolean =
    this == "7z"
        || this == "arj"
        || this == "deb"
        || this == "pkg"
        || this == "rar"
        || this == "rpm"
        || this == "gz"
        || this == "xz"
        || this == "z"
        || this == "zip"

private fun String.isUnsupported(): Boolean = false
