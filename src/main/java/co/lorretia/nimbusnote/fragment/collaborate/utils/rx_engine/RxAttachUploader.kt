package co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine

import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.tables.AttachmentObj
import com.norneno.nimbussdk.net.NimbusSDK
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.ConcurrentHashMap

/**
 * Uploads attachments of notes one after the other: the file goes up as a temp file and the
 * attachment keeps the temp name the server gave it. The sync waits for the queue to be empty
 * before it downloads the notes structure; a note that is deleted cancels its uploads.
 */
class RxAttachUploader private constructor() : RxQueueEngine<AttachmentObj, RxAttachUploader.Option>() {

    private val queued = ConcurrentHashMap<String, Option>()
    private val queueSize = BehaviorSubject.createDefault(0)

    override fun getScheduler(): Scheduler = Schedulers.single()

    override fun getExecObservable(option: Option): Observable<RxQueueEngine.Progress<AttachmentObj, Option>> =
            Observable.fromCallable {
                val dao = DaoProvider.getAttachmentObjDao(option.workSpaceID)
                val attachmentObj = dao.getUserModel(option.attachmentID)
                        ?: throw IllegalStateException("No attachment ${option.attachmentID}")
                val path = if (attachmentObj.isInEncryption) attachmentObj.encryptedLocalPath else attachmentObj.localPath
                val tempName = NimbusSDK.getApi().uploadFile(path, attachmentObj.extension).blockingGet()
                attachmentObj.tempName = tempName
                dao.upSert(attachmentObj, null)
                val size = attachmentObj.size
                RxQueueEngine.Progress(option, size, size, size, attachmentObj)
            }
                    .doOnSubscribe { queued[option.ID] = option; queueSize.onNext(queued.size) }
                    .doFinally { queued.remove(option.ID); queueSize.onNext(queued.size) }

    fun hasProcess(attachmentID: String): Boolean = queued.values.any { it.attachmentID == attachmentID }

    fun hasNoteProcess(noteID: String): Boolean = queued.values.any { it.noteID == noteID }

    fun cancelByNoteID(noteID: String) {
        queued.values.filter { it.noteID == noteID }.forEach { cancel(it.ID) }
    }

    fun cancelByAttachmentID(attachmentID: String) {
        queued.values.filter { it.attachmentID == attachmentID }.forEach { cancel(it.ID) }
    }

    /**
     * Completes as soon as no upload runs (at once when the queue is empty).
     */
    fun waitForEmptyQueue(): Completable = queueSize.filter { it == 0 }.firstOrError().ignoreElement()

    class Option(workSpaceID: String, noteID: String, val attachmentID: String) : RxQueueEngine.Option(workSpaceID, noteID) {
        override val ID: String
            get() = "$workSpaceID|$noteID|$attachmentID"
    }

    companion object {
        private val uploader by lazy { RxAttachUploader() }

        fun getInstance(): RxAttachUploader = uploader
    }
}
