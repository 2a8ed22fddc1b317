/*
 * An Rx Action that, when run, queues SaveContentViewAction through the presenter's
 * ifViewAttachedWithLockCheck.
 */
package co.lorretia.nimbusnote.fragment.editor

import io.reactivex.functions.Action

class SaveContentAction(val presenter: EditNotePresenterImpl) : Action {

    override fun run() {
        presenter.ifViewAttachedWithLockCheck(SaveContentViewAction(this))
    }
}
