/*
 * Queues the conversion of one note in a workspace on the converter scheduler and reports the
 * outcome to registered listeners. convertNote submits an Option to exec, waits on the result and
 * passes the new note ID to listeners. getExecObservable checks connectivity first, then signals
 * start and calls the convertNoteToV2 API. It then downloads the converted note, fully or not, and
 * emits one finished Progress. All callbacks go through the same shared listener list.
 */
package co.lorretia.nimbusnote.managers.support

import co.lorretia.core.R
import co.lorretia.nimbusnote.fragment.collaborate.utils.ObserverList
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxQueueEngine
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxQueueSynchronizer
import co.lorretia.note.app.App
import co.lorretia.note.exception.NoteDuplicationError
import co.lorretia.note.utils.ConnectionChecker
import co.lorretia.note.utils.sync.NimbusSyncProvider
import com.norneno.nimbussdk.net.NimbusSDK
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object NoteConverterManager : RxQueueEngine<Pair<String, String>, NoteConverterManager.Option>() {

    private val listeners by lazy {
        arrayListOf<Listener>()
    }

    interface Listener {
        fun onConvertStart(workSpaceID: String, noteID: String)
        fun onConvertSuccess(workSpaceID: String, oldNoteID: String, newNoteID: String)
        fun onConvertFailed(workSpaceID: String, noteID: String, throwable: Throwable)
    }

    fun registerListener(convertListener: Listener) {
        listeners.add(convertListener)
    }

    fun unRegisterListener(convertListener: Listener) {
        // Removes every entry equal to the listener, so a listener registered twice is fully
        // dropped.
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next == convertListener) {
                iterator.remove()
            }
        }
    }

    override fun getScheduler(): Scheduler = RxQueueSynchronizer.noteConverterScheduler

    fun convertNote(noteID: String, workSpaceID: String, downloadFullNoteAfter: Boolean) {
        // delay shifts the emission and completion by three seconds, while an error passes through
        // without delay. lastOrError fails if the queue emits nothing, and obj!! fails on a
        // Progress without a payload. Both errors reach onConvertFailed.
        exec(Option(workSpaceID, noteID, false, downloadFullNoteAfter))
                .subscribeOn(Schedulers.newThread())
                .delay(3, TimeUnit.SECONDS)
                .lastOrError()
                .map { it.obj!! }
                .subscribe({ result ->
                    listeners.forEach {
                        // result.first is the ID returned by the conversion call, reported next to
                        // the original noteID.
                        it.onConvertSuccess(workSpaceID, noteID, result.first)
                    }
                }, { err ->
                    listeners.forEach {
                        it.onConvertFailed(workSpaceID, noteID, err)
                    }
                })
    }

    override fun getExecObservable(option: Option): Observable<Progress<Pair<String, String>, Option>> =
            continueWithNetwork()
                    .doOnComplete {
                        // Runs only after the connectivity check completes, so an offline attempt
                        // gets onConvertFailed without onConvertStart.
                        listeners.forEach {
                            it.onConvertStart(option.workSpaceID, option.noteID)
                        }
                    }
                    .andThen(NimbusSDK.getApi().convertNoteToV2(option.noteID, option.workSpaceID))
                    .flatMapObservable {
                        // Either branch emits its Progress only after the download completes.
                        // current and total are both 100, and obj is the new note ID paired with
                        // the workspace ID.
                        if (option.downloadFullNote)
                            NimbusSyncProvider.downloadFullNote(it, option.workSpaceID)
                                    .andThen(Observable.just(Progress(option, 100L, 100L, 0L, it to option.workSpaceID)))
                        else
                            NimbusSyncProvider.downloadNote(it, option.workSpaceID)
                                    .andThen(Observable.just(Progress(option, 100L, 100L, 0L, it to option.workSpaceID)))
                    }

    private fun continueWithNetwork() =
            Completable.create { e ->
                if (!e.isDisposed) {
                    if (!ConnectionChecker.hasConnection(true))
                        // Being offline surfaces as a NoteDuplicationError carrying the localized
                        // alert text.
                        e.onError(NoteDuplicationError(App.getGlobalAppContext().getString(R.string.convert_available_internet_alert)))
                    else
                        e.onComplete()
                }
            }

    class Option @JvmOverloads constructor(workSpaceID: String, noteID: String, showProgress: Boolean = false, val downloadFullNote: Boolean = false) : RxQueueEngine.Option(workSpaceID, noteID, showProgress), ObserverList.IdKey {
        /**
         * Joins both IDs with a bar; workspace "w1" and note "n7" give "w1|n7".
         */
        override val ID: String get() = workSpaceID + "|" + noteID
    }
}
