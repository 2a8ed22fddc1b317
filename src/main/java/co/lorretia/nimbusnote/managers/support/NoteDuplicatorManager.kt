/*
 * Runs note duplication jobs one at a time on a Goro queue, each as an Rx chain that checks
 * connectivity and pending attachment uploads, asks the server to copy the note, downloads the
 * copy and reports the result. duplicateNote schedules a job and records it in queueIDs under its
 * Option.ID. The entry is removed when the future finishes or when cancel drops it, and the map's
 * size drives the service notification counter. Losing connectivity cancels every entry, running
 * ones included. Registered listeners receive start, success and failure events from inside each
 * job's chain.
 */
package co.lorretia.nimbusnote.managers.support

import android.content.Intent
import co.lorretia.core.R
import co.lorretia.nimbusnote.db.table.IWorkSpace
import co.lorretia.nimbusnote.extensions.postDelay
import co.lorretia.nimbusnote.fragment.collaborate.CollaborativeEditingNoteFragment
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxAttachUploader
import co.lorretia.nimbusnote.notification.NoteDuplicatorServiceNotificationManager
import co.lorretia.nimbusnote.notification.OtherNotificationManager
import co.lorretia.nimbusnote.utils.GlobalCollaborativeEditorOption
import co.lorretia.nimbusnote.utils.InternetConnectionObserver
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.exception.NoteDuplicationError
import co.lorretia.note.exception.QuotaLimitException
import co.lorretia.note.utils.ConnectionChecker
import co.lorretia.note.utils.sync.NimbusSyncProvider
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusException
import com.stanfy.enroscar.goro.FutureObserver
import com.stanfy.enroscar.goro.Goro
import com.stanfy.enroscar.goro.GoroListener
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

object NoteDuplicatorManager {

    /**
     * The delegate executor has a single thread, so jobs run strictly in scheduling order and
     * never overlap.
     */
    private val queue: Goro by lazy {
        Goro.createWithDelegate(
                Executors.newSingleThreadExecutor()
        )
    }

    private val listeners by lazy { ArrayList<Listener>() }
    /**
     * Maps Option.ID to the job's option and future; its size is the pending count shown in the
     * service notification.
     */
    private val queueIDs: HashMap<String, Pair<Option, Future<*>>> by lazy { HashMap<String, Pair<Option, Future<*>>>() }

    init {
        InternetConnectionObserver.getInstance(App.getGlobalAppContext()).addListener(object : InternetConnectionObserver.ConnectionListener {
            override fun onConnectionStateChanged(state: InternetConnectionObserver.ConnectionState) {
                // Only DISCONNECTED reacts, and cancel(true) also interrupts a job that is already
                // running.
                if (state == InternetConnectionObserver.ConnectionState.DISCONNECTED) {
                    cancel(true)
                }
            }
        })

        // Schedule, error, finish and cancel events refresh the notification; start does not,
        // since the pending count is unchanged.
        queue.addTaskListener(object : GoroListener {
            override fun onTaskSchedule(task: Callable<*>, id: String) {
                updateNotification()
            }

            override fun onTaskError(task: Callable<*>?, error: Throwable?) {
                updateNotification()
            }

            override fun onTaskFinish(task: Callable<*>?, result: Any?) {
                updateNotification()
            }

            override fun onTaskCancel(task: Callable<*>?) {
                updateNotification()
            }

            override fun onTaskStart(task: Callable<*>?) {

            }
        })
    }

    private fun updateNotification() {
        // The size is read when the runnable fires 100 ms after the queue event; zero removes the
        // notification, while for example three entries show a counter of 3.
        postDelay(Runnable {
            if (queueIDs.size == 0) {
                NoteDuplicatorServiceNotificationManager.removeNotifications()
            } else {
                NoteDuplicatorServiceNotificationManager.updateCounter(queueIDs.size)
            }
        }, 100)
    }

    /**
     * Cancels queued tasks. A task that is already running is cancelled only when cancelRunningTask is true.
     */
    fun cancel(cancelRunningTask: Boolean = true) {
        val it = queueIDs.iterator()
        while (it.hasNext()) {
            val entry = it.next()

            // With cancel(false), one running job and two waiting ones, only the two waiting jobs
            // are cancelled and the running entry stays in the map.
            if (!entry.value.first.isRunning || cancelRunningTask) {
                // Cancels the future with interruption, drops the task from the Goro queue by its
                // id, and removes the entry through the iterator so the map is not modified behind
                // the loop.
                entry.value.second.cancel(true)

                queue.clear(entry.key)
                it.remove()
            }
        }
    }

    fun duplicateNote(noteID: String, workSpaceID: String, downloadFullNoteAfter: Boolean, notifyOnSuccess: Boolean) {
        // The creation time is part of the ID, so duplicating the same note twice gives distinct
        // keys such as "ws1|n1|1000" and "ws1|n1|1005".
        val option = Option(workSpaceID, noteID, downloadFullNote = downloadFullNoteAfter, notifyOnSuccess = notifyOnSuccess)
        val future = queue.schedule(option.ID, Callable {
            // The flag lets cancel(false) skip this job. blockingAwait holds the queue thread
            // until the chain ends; on failure it rethrows, so the future reports the error to
            // onError.
            option.isRunning = true

            getTask(option).blockingAwait()

            option.isRunning = false
        })

        queueIDs[option.ID] = Pair(option, future)

        // Either outcome removes the entry, so finished jobs stop counting toward the
        // notification.
        future.subscribe(object : FutureObserver<Unit> {
            override fun onSuccess(value: Unit) {
                queueIDs.remove(option.ID)
            }

            override fun onError(error: Throwable?) {
                queueIDs.remove(option.ID)
            }
        });
    }

    internal fun getTask(option: Option): Completable {
	    // The connectivity check runs before the upload check, and a failure in either stops the
	    // chain before the server is called.
	    return  Completable
			    .concatArray(
					    continueWithNetwork(),
				        continueWithoutUploadSync(option)
		        )
			    .doOnComplete {
				    // Before the server call, the service notification shows the original note's
				    // title and the current queue size.
				    val noteDao = DaoProvider.getNoteObjDao(option.workSpaceID)
				    noteDao.getUserModel(option.noteID, {
					    NoteDuplicatorServiceNotificationManager.showServiceNotification(it!!.title, queueIDs.size)
				    })

				    listeners.forEach { it.onDuplicateStart(option.workSpaceID, option.noteID) }
			    }
			    .andThen(
					    NimbusSDK.getApi().duplicateNote(
							    option.noteID,
							    option.workSpaceID,
							    App.getGlobalAppContext().getString(R.string.copy)
					    )
			    )
			    .onErrorResumeNext {
				    // For server error code -20, the key picks the quota type. "too_many_notes"
				    // uses the workspace's note limit and "attachment_too_large" uses its
				    // attachment size limit. Any other key, a missing workspace or any other error
				    // passes through unchanged.
				    if (it is NimbusException && it.error.errorCode == -20) {
					    val key = it.key
					    val workSpace = DaoProvider.getWorkSpaceDao().get(option.workSpaceID)
					    val isPersonal = workSpace?.isUserWorkSpace ?: false

					    if (workSpace != null && key == "too_many_notes") {
						    val res = QuotaLimitException(
								    QuotaLimitException.TYPE.NOTES,
								    workSpace.limitNotesCount,
								    isPersonal
						    )
						    Single.error(res)
					    } else if (workSpace != null && key == "attachment_too_large") {
						    val res = QuotaLimitException(
								    QuotaLimitException.TYPE.ATTACHMENTS,
								    workSpace.limitAttachmentSize,
								    isPersonal
						    )
						    Single.error(res)
					    } else {
						    Single.error(it)
					    }
				    } else {
					    Single.error(it)
				    }
			    }
			    .flatMapObservable {
				    // The server's result is the new note's id; after the chosen download
				    // completes, the chain emits the pair of that id and the workspace id.
				    if (option.downloadFullNote) {
					    NimbusSyncProvider
							    .downloadFullNote(it, option.workSpaceID)
							    .andThen(Observable.just(it to option.workSpaceID))
				    } else {
					    NimbusSyncProvider
							    .downloadNote(it, option.workSpaceID)
							    .andThen(Observable.just(it to option.workSpaceID))
				    }
			    }
			    .doOnNext {
				    if (option.notifyOnSuccess) {
					    // The current time truncated to Int is the notification id, so successive
					    // success notifications do not replace each other.
					    val id = System.currentTimeMillis().toInt()

					    val duplicatedNote = DaoProvider
							    .getNoteObjDao(option.workSpaceID)
							    .getUserModel(it.first)

					    // A notification is posted only when the copy is found locally and its
					    // workspace exists. The intent opens the editor with
					    // FLAG_ACTIVITY_NEW_TASK because it is started from the application
					    // context.
					    if (duplicatedNote != null) {
						    val workSpace: IWorkSpace? = DaoProvider.getWorkSpaceDao().get (option.workSpaceID)
						    if (workSpace != null) {
							    OtherNotificationManager.showNotification(
									    duplicatedNote.title,
									    App.getGlobalAppContext().getString(R.string.duplicating_success),
									    CollaborativeEditingNoteFragment.getIntent(
											    App.getGlobalAppContext(),
											    GlobalCollaborativeEditorOption(
													    duplicatedNote.globalId,
													    workSpace
											    ).build(),
											    Intent.FLAG_ACTIVITY_NEW_TASK
									    ),
									    id
							    )
						    }
					    }
				    }

				    // Listeners get the old and new ids whether or not notifyOnSuccess was set.
				    listeners.forEach { listener -> listener.onDuplicateSuccess(option.workSpaceID, option.noteID, it.first) }
			    }
			    .doOnError { error ->
				    listeners.forEach { it.onDuplicateFailed(option.workSpaceID, option.noteID, error) }
			    }
			    .flatMapCompletable {
				    // The pair is discarded so the result is a plain Completable. Errors from any
				    // earlier step reach onDuplicateFailed, so the two checks can report failure
				    // without onDuplicateStart having fired.
				    Completable.complete()
			    }
    }

    /**
     * Fails when there is no internet connection.
     */
    private fun continueWithNetwork(): Completable {
        // The check runs at subscription, not when the Completable is built, and nothing is
        // signalled if the emitter is already disposed.
        return Completable.create { emitter ->
            if (!emitter.isDisposed) {
                if (!ConnectionChecker.hasConnection(true)) {
                    emitter.onError(NoteDuplicationError(App.getGlobalAppContext().getString(R.string.duplication_available_internet_alert)))
                } else {
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Fails while the attachment uploader is still processing the note.
     */
    private fun continueWithoutUploadSync(option: Option): Completable {
        return Completable.create { emitter ->
            if (!emitter.isDisposed) {
                // The check uses the original note's id, so duplication is refused while its
                // attachments are still being processed.
                if (RxAttachUploader.getInstance().hasNoteProcess(option.noteID)) {
                    emitter.onError(NoteDuplicationError(App.getGlobalAppContext().getString(R.string.action_during_sync_error)))
                } else {
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * No duplicate check: registering the same listener twice delivers each event twice.
     */
    fun registerListener(convertListener: Listener) {
        listeners.add(convertListener)
    }

    fun unRegisterListener(convertListener: Listener) {
        // Removes every entry equal to the given listener, undoing repeated registrations in one
        // call.
        val it = listeners.iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (next == convertListener) {
                it.remove()
            }
        }
    }

    public interface Listener {
        fun onDuplicateStart(workSpaceID: String, noteID: String)
        fun onDuplicateSuccess(workSpaceID: String, oldNoteID: String, newNoteID: String)
        fun onDuplicateFailed(workSpaceID: String, noteID: String, throwable: Throwable)
    }

    class Option @JvmOverloads constructor(
            val workSpaceID: String,
            val noteID: String,
            val showProgress: Boolean = true,

            val downloadFullNote: Boolean = false,
            val notifyOnSuccess: Boolean = false,

            var isRunning: Boolean = false,

            val time: Long = System.currentTimeMillis()
    ) {
        /**
         * Recomputed on each access from immutable fields, so it stays stable for the option's
         * lifetime.
         */
        val ID: String
            get () = "$workSpaceID|$noteID|$time"
    }
}
