package co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine

import co.lorretia.nimbusnote.fragment.collaborate.utils.ObserverList
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs one job per option ID on the engine's scheduler. A second exec for an ID that is still
 * running joins the running job instead of starting another, and the job's last progress can be
 * read while it runs.
 */
abstract class RxQueueEngine<T, O : RxQueueEngine.Option> {

    private val running = ConcurrentHashMap<String, Observable<Progress<T, O>>>()
    private val progresses = ConcurrentHashMap<String, Progress<T, O>>()
    private val cancels = ConcurrentHashMap<String, PublishSubject<Unit>>()

    abstract fun getScheduler(): Scheduler

    abstract fun getExecObservable(option: O): Observable<Progress<T, O>>

    fun exec(option: O): Observable<Progress<T, O>> =
            running.getOrPut(option.ID) {
                getExecObservable(option)
                        .subscribeOn(getScheduler())
                        .takeUntil(cancels.getOrPut(option.ID) { PublishSubject.create() })
                        .doOnNext { progresses[option.ID] = it }
                        .doFinally {
                            running.remove(option.ID)
                            progresses.remove(option.ID)
                            cancels.remove(option.ID)
                        }
                        .replay(1)
                        .refCount()
            }

    /**
     * The last progress of the job for this option's ID, or null when none is running.
     */
    fun getProgress(option: O): Progress<T, O>? = progresses[option.ID]

    /**
     * Stops the running job of this option ID (its observers complete); nothing when none runs.
     */
    fun cancel(id: String) {
        cancels[id]?.onNext(Unit)
    }

    open class Option(val workSpaceID: String, val noteID: String, val showProgress: Boolean = false) : ObserverList.IdKey {
        override val ID: String
            get() = "$workSpaceID|$noteID"
    }

    /**
     * progress and total count the same unit (bytes for files); difference is what this step
     * added. obj is the job's result, set on its last progress.
     */
    open class Progress<T, O>(val option: O, val progress: Long, val total: Long, val difference: Long, val obj: T? = null) {
        /**
         * Percent of total, e.g. 512 of 2048 gives 25; null while the total is unknown.
         */
        val percentProgress: Int?
            get() = if (total > 0) (progress * 100 / total).toInt() else null
    }
}
