package co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine

import co.lorretia.core.common.AccountCompat
import co.lorretia.nimbusnote.utils.rx_picker.RxDownloadFile
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.tables.AttachmentObj
import co.lorretia.note.utils.attachment.AttachmentHubDownloader
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * Downloads one attachment of a note from the server into the attachment folder and stores it.
 * The last progress carries the stored attachment. Fails with NoAvailableSpaceOnDevice when the
 * device is (nearly) full.
 */
class RxAttachDownloader private constructor() : RxQueueEngine<AttachmentObj, RxAttachDownloader.Option>() {

    override fun getScheduler(): Scheduler = Schedulers.io()

    fun download(option: Option): Observable<RxQueueEngine.Progress<AttachmentObj, Option>> = exec(option)

    override fun getExecObservable(option: Option): Observable<RxQueueEngine.Progress<AttachmentObj, Option>> =
            Observable.fromCallable {
                RxDownloadFile.checkAvailableSpace(AccountCompat.getAttachementFolderPath())
                val attachmentObj = AttachmentHubDownloader.getInstance(option.workSpaceID)
                        .download(option.isFullDownload, option.noteID, option.attachmentID, true)
                if (attachmentObj != null) {
                    DaoProvider.getAttachmentObjDao(option.workSpaceID).updateAttachmentFromManualDownloadI(attachmentObj)
                }
                val size = attachmentObj?.size ?: 0L
                RxQueueEngine.Progress(option, size, size, size, attachmentObj)
            }

    /**
     * isFullDownload false leaves an attachment shown in the note's list (in_list) on the server
     * until it is opened.
     */
    class Option @JvmOverloads constructor(workSpaceID: String, noteID: String, val attachmentID: String,
                                           val isFullDownload: Boolean = true) : RxQueueEngine.Option(workSpaceID, noteID) {
        override val ID: String
            get() = "$workSpaceID|$noteID|$attachmentID"
    }

    companion object {
        private val downloader by lazy { RxAttachDownloader() }

        fun getInstance(): RxAttachDownloader = downloader
    }
}
