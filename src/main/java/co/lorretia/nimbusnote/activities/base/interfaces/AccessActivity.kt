package co.lorretia.nimbusnote.activities.base.interfaces

import co.lorretia.core.R
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.utils.event_bus.WorkSpaceChangeEvent
import com.norneno.nimbussdk.net.exception.workspace.CurrentWorkSpaceSuspendError
import com.norneno.nimbussdk.net.exception.workspace.WorkSpaceSuspendError
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
 * Handles workspace access errors for an activity.
 * */
interface AccessActivity {

    fun getBaseActivity(): BaseActivity
    fun isActivityFocused(): Boolean

    /**
     * Checks the access status of the current workspace while the activity is focused
     * and calls [onAccessSuspend] when access is not granted.
     */
    fun checkAccess() {
        // Events that arrive while the activity is unfocused are dropped, and nothing here repeats
        // the check once focus returns.
        if (isActivityFocused()) {
            WorkSpaceManager.isAccessGranted { status: Boolean ->
                if (!status) {
                    onAccessSuspend()
                }
            }
        }
    }

    /**
     * Method calls when current WorkSpace access is suspended.
     */
    fun onAccessSuspend()

    /**
     * @param event - WorkSpace change
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkSpaceChangeEvent) {
        checkAccess()
    }

    /**
     * @param event - CurrentWorkSpace Access Error
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CurrentWorkSpaceSuspendError) {
        // This error shows no message of its own. It re-queries access, so onAccessSuspend runs
        // only if the manager reports access denied.
        checkAccess()
    }

    /**
     * Shows the common access suspended error message.
     *
     * @param event another WS access Error
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkSpaceSuspendError) {
        // Unlike checkAccess, this path ignores focus and shows the message for every such event.
        val errorMessage = getBaseActivity().getString(R.string.error_access_suspended_common)
        showErrorMessage(errorMessage)
    }

    /**
     * Method to show the error message in the side of implementation class
     */
    fun showErrorMessage(error: String)
}
