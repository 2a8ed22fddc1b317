/*
 * Provides a lifecycle-bound signal that emits true whenever the note noteID in workspace
 * workSpaceID changes. The constructor subscribes a BlockingResultChangeListener to that note's
 * DAO query. When the listener fires its filter, update waits 100 ms on a new thread and then sets
 * true on the main thread. A change arriving during that wait disposes the pending one, so a burst
 * of changes yields one value. onDestroy cancels any wait and unsubscribes the listener.
 */
package co.lorretia.note.db.rx_observables

import co.lorretia.core.lifecycle.DataProvider
import co.lorretia.core.lifecycle.LifecycleOwner
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.db.dao.DaoGetRequest
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

class SingleNoteObjRxLifecycleObservable(owner: LifecycleOwner?,
                                         val workSpaceID: String,
                                         val noteID: String) : DataProvider<Boolean>(owner) {

    private var disposable: Disposable? = null
    private val notesListener: BlockingResultChangeListener<NoteObj>

    init {

        val filter = object : BlockingResultChangeListener.Filter(false) {

            // Runs for each change the listener passes on and restarts the delay each time.
            override fun fire() {
                update()
            }
        }

        notesListener = BlockingResultChangeListener(filter, "NOTES_SOURCE")

        DaoProvider.getNoteObjDao(workSpaceID)
                .subscribeOnChanges(DaoGetRequest().equalTo("globalId", noteID), notesListener)

        notesListener.request(false)
    }

    private fun update() {

        cancelRequest()

        disposable = Completable
                .create {
                    Thread.sleep(100)
                    // If the wait was cancelled during the sleep, the code skips completion, so a
                    // cancelled delay never reaches setValue.
                    if (!it.isDisposed) {
                        it.onComplete()
                    }
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action { setValue(true) }) { throwable -> setError(throwable) }
    }

    override fun load() {
        notesListener.request(true)
    }

    private fun cancelRequest() {

        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    override fun onDestroy() {
        // Cancelling first stops a pending delay from setting a value after destruction. The same
        // workspace DAO is then used to remove the listener added in init.
        cancelRequest()
        DaoProvider.getNoteObjDao(workSpaceID).unSubscribeOnChanges(notesListener)
        super.onDestroy()
    }


}
