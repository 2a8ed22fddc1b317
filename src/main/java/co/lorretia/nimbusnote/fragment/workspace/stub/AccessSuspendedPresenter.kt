package co.lorretia.nimbusnote.fragment.workspace.stub

import co.lorretia.core.mvp.BasePresenter
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.utils.event_bus.WorkSpaceChangeEvent
import co.lorretia.note.utils.event_bus.WorkSpaceRefreshEvent
import co.lorretia.note.utils.sync.SyncManager

import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.workspace.CurrentWorkSpaceSuspendError

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Watches the current workspace while its access is suspended: the view is told as soon as access
 * is back, and whether a sync (which brings the workspace's new state) can be asked for.
 */
class AccessSuspendedPresenter : BasePresenter<AccessSuspendedView>() {

    override fun attachView(view: AccessSuspendedView) {
        super.attachView(view)
        view.onSync(NimbusSDK.getAccountManager().isAuthorized)
        checkAccess()
    }

    fun sync() {
        ifViewAttachedWithLockCheck { it.onSync(false) }
        SyncManager.sync()
    }

    /**
     * Leaves the suspended workspace for the user's own one.
     */
    fun openOwnWorkSpace() {
        DaoProvider.getWorkSpaceDao().getDefault()?.let {
            WorkSpaceManager.changeWorkSpace(false, it.globalId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkSpaceChangeEvent) {
        ifViewAttachedWithLockCheck { it.onSync(NimbusSDK.getAccountManager().isAuthorized) }
        checkAccess()
    }

    /**
     * A sync posts this once it has stored the workspaces' new state, or this error when access is
     * still suspended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkSpaceRefreshEvent) = onEvent(WorkSpaceChangeEvent())

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CurrentWorkSpaceSuspendError) = onEvent(WorkSpaceChangeEvent())

    private fun checkAccess() {
        WorkSpaceManager.isAccessGranted { granted ->
            if (granted) {
                ifViewAttachedWithLockCheck { it.onAccessGranted() }
            }
        }
    }
}
