/*
 * Ties one load tag, WORKSPACES_TAG, to a workspace list source and to a listener. loadWorkSpaces
 * calls loadData with that tag, and getLiveCycleObservable and getProviderListener both match on
 * it. The listener adds the current workspace id to each result before it passes the result to the
 * view.
 */
package co.lorretia.nimbusnote.fragment.workspace.list

import co.lorretia.core.lifecycle.DataProvider
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.rx_observables.WorkSpacesListRxLifecycleObservable
import co.lorretia.note.fragment.BasePanelPresenter
import co.lorretia.nimbusnote.db.table.IWorkSpace

/**
 * Loads the user's workspaces (kept up to date while the screen lives) and switches to one.
 */
class WorkSpacesPresenter : BasePanelPresenter<WorkSpacesView>() {

    private val WORKSPACES_TAG = "WORKSPACES"

    /**
     * Any tag other than WORKSPACES_TAG throws, so a new load tag needs a branch here and in
     * getProviderListener.
     */
    override fun getLiveCycleObservable(tag: String, view: WorkSpacesView): DataProvider<*> {
        return when (tag) {
            WORKSPACES_TAG -> WorkSpacesListRxLifecycleObservable(view)
            else -> throw RuntimeException("Can't find any tag")
        }
    }

    override fun getProviderListener(tag: String): OnDataListener<*> {
        return when (tag) {
            WORKSPACES_TAG -> object : OnDataListener<List<IWorkSpace>> {
                override fun onLoadSuccess(data: List<IWorkSpace>) {
                    // The current id is read from the DAO each time data arrives, so every update
                    // carries the workspace that is current at that moment. It is null when there
                    // is no current workspace.
                    val currentId = DaoProvider.getWorkSpaceDao().current?.globalId
                    ifViewAttachedWithLockCheck { it.onWorkSpacesLoaded(currentId, data) }
                }

                override fun onLoadFail(e: Throwable) {
                    e.printStackTrace()
                    // On failure the view gets a null id and an empty list, which empties the
                    // screen and makes WorkSpacesFragment ignore choices.
                    ifViewAttachedWithLockCheck { it.onWorkSpacesLoaded(null, emptyList()) }
                }
            }
            else -> throw RuntimeException("Can't find any tag")
        }
    }

    fun loadWorkSpaces() {
        loadData(WORKSPACES_TAG)
    }

    fun changeWorkSpace(workSpaceGlobalId: String) {
        WorkSpaceManager.changeWorkSpace(true, workSpaceGlobalId)
    }
}
