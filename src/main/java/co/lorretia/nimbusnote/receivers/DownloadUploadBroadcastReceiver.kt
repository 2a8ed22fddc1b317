/*
 * Cancels an attachment transfer from a notification's cancel action, keyed by the ids the
 * notification's intent carried.
 */
package co.lorretia.nimbusnote.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import co.lorretia.nimbusnote.fragment.collaborate.utils.DownloadProgressNotificationManager
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxAttachDownloader
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxAttachUploader

/**
 * The cancel action of the download and upload notifications: stops that attachment's job.
 */
class DownloadUploadBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // All three ids must be present or nothing is cancelled, even for an upload, which uses
        // only the attachment id.
        val workSpaceID = intent.getStringExtra("WORK_SPACE_ID") ?: return
        val noteID = intent.getStringExtra("NOTE_ID") ?: return
        val attachmentID = intent.getStringExtra("ATTACHMENT_ID") ?: return
        when (intent.action) {
            "co.lorretia.note.ACTION_CANCEL_DOWNLOAD" -> {
                // The downloader is keyed by the ID an Option builds from the workspace, note and
                // attachment ids; this branch also hides the progress notification, while the
                // upload branch hides none.
                RxAttachDownloader.getInstance().cancel(RxAttachDownloader.Option(workSpaceID, noteID, attachmentID).ID)
                DownloadProgressNotificationManager.getInstance().hideNotification(attachmentID)
            }
            "co.lorretia.note.ACTION_CANCEL_UPLOAD" -> RxAttachUploader.getInstance().cancelByAttachmentID(attachmentID)
        }
    }
}
