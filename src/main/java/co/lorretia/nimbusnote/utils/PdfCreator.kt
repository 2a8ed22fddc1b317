/*
 * Renders a WebView's content into an A4 PDF with no margins, saved in the public storage folder
 * given by AccountCompat plus "PDF/". Progress is reported through Callback: onStart before
 * printing begins, then either onSuccessful with a content URI for the written file, or onError.
 * The print resolution is the screen size in density-independent pixels.
 */
package co.lorretia.nimbusnote.utils

import android.net.Uri
import android.os.Environment
import android.print.PdfPrint
import android.print.PrintAttributes
import androidx.annotation.RequiresApi
import android.util.DisplayMetrics
import android.webkit.WebView

import co.lorretia.core.common.AccountCompat
import co.lorretia.core.utils.FileProviderCompat
import co.lorretia.note.app.App

import com.mukesh.R

import java.io.File

class PdfCreator {
    @RequiresApi(21)
    fun print(webView: WebView, noteTitle: String, callback: Callback?) {
        var noteTitle = noteTitle
        // A slash would be read as a directory separator in the file name, so each one becomes a
        // dash. Titles longer than 30 characters are cut to their first 29, so a 40-character
        // title yields 29 characters.
        noteTitle = noteTitle.replace("/", "-")

        if (noteTitle.length > 30) {
            noteTitle = noteTitle.substring(0, 29)
        }

        val displayMetrics = DisplayMetrics()
        webView.display.getRealMetrics(displayMetrics)


        val jobName = App.resources().getString(R.string.app_name) + " Document"

        val attr = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(PrintAttributes.Resolution("pdf", "pdf", (displayMetrics.widthPixels / displayMetrics.density).toInt(), (displayMetrics.heightPixels / displayMetrics.density).toInt()))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
        val path = Environment.getExternalStoragePublicDirectory(AccountCompat.getNimbusNoteFolderPath() + "PDF/")

        val pdfPrint = PdfPrint(attr)

        callback?.onStart()

        val finalNoteTitle = noteTitle

        pdfPrint.print(webView.createPrintDocumentAdapter(jobName), path, "$noteTitle.pdf", object : PdfPrint.Callback {
            override fun onSuccessful() {
                // The URI is built from the same folder and cleaned title that were passed to
                // print, so it points at the file just written.
                val uri = FileProviderCompat.fromFile(webView.context, "com.bvblogic.nimbusnote", File(path, "$finalNoteTitle.pdf"))
                callback?.onSuccessful(uri)
            }

            override fun onError() {
                callback?.onError()
            }
        })
    }

    interface Callback {

        fun onStart()

        fun onSuccessful(fileUri: Uri)

        fun onError()
    }
}
