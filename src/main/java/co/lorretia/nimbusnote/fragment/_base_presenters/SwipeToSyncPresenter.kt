/*
 * Makes a pull start SyncManager.sync(), and on setup shows the spinner whenever App reports a
 * running sync; implementers must also handle onSync(isEnabled).
 */
package co.lorretia.nimbusnote.fragment._base_presenters

import co.lorretia.note.app.App
import co.lorretia.note.utils.sync.SyncManager

interface SwipeToSyncPresenter : SwipeToRefreshPresenter {

    override fun configSwipeToRefresh() {
        super.configSwipeToRefresh()

        if(App.getRunningSyncType() != App.SYNC_TYPES.NONE){
            showSwipeRefreshLayout()
        } else{
            hideSwipeRefreshLayout()
        }
    }

    override fun onSwipeToRefresh() {
        SyncManager.sync()
    }

    fun onSync(isEnabled:Boolean)
}
