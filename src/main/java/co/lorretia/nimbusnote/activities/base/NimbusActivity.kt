/*
 * Base screen that joins the error, protection, access and permission interfaces into one
 * activity. Each @Subscribe method takes an error or workspace event from EventBus and passes it
 * to the default body in ErrorActivity or AccessActivity. Subclasses inherit these handlers and
 * need none of their own. On each resume the protection and access checks run. Activity results go
 * from onActivityResult to onProtectionActivityResult, and a result with request code 12311 ends
 * in one of the two password hooks.
 */
package co.lorretia.nimbusnote.activities.base

import android.content.Intent
import android.os.NetworkOnMainThreadException

import androidx.fragment.app.FragmentActivity

import co.lorretia.core.ext.showError
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.nimbusnote.activities.base.interfaces.AccessActivity
import co.lorretia.nimbusnote.activities.base.interfaces.ErrorActivity
import co.lorretia.nimbusnote.activities.base.interfaces.PermissionActivity
import co.lorretia.nimbusnote.activities.base.interfaces.ProtectionActivity
import co.lorretia.nimbusnote.fragment.workspace.stub.AccessSuspendedFragment
import co.lorretia.nimbusnote.utils.rx_picker.RxDownloadFile
import co.lorretia.note.exception.DownloadAttachmentException
import co.lorretia.note.exception.NoConnectionException
import co.lorretia.note.exception.NoteDuplicationError
import co.lorretia.note.exception.QuotaLimitException
import co.lorretia.note.utils.event_bus.WorkSpaceChangeEvent
import co.lorretia.note.utils.event_bus.WorkSpaceForceRemovedEvent
import co.lorretia.note.utils.reminders.daemon.common.IDaemonListener

import com.norrero.colabotareeditor.sync.CollaborateSyncService
import com.norneno.nimbussdk.net.exception.ChallengeException
import com.norneno.nimbussdk.net.exception.ChromeOSLimitException
import com.norneno.nimbussdk.net.exception.DevicePermissionError
import com.norneno.nimbussdk.net.exception.NoteIsNotDownloadedException
import com.norneno.nimbussdk.net.exception.common.NimbusException
import com.norneno.nimbussdk.net.exception.workspace.BusinessOrganizationLimitError
import com.norneno.nimbussdk.net.exception.workspace.CurrentWorkSpaceSuspendError
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectAttachmentSizeLimitError
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectNotFoundError
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectNotesCountSizeLimitError
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacePermissionError
import com.norneno.nimbussdk.net.exception.workspace.WorkSpaceResendInviteQuotaExceed
import com.norneno.nimbussdk.net.exception.workspace.WorkSpaceSendInviteQuotaExceed
import com.norneno.nimbussdk.net.exception.workspace.WorkSpaceSuspendError
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacesMoreThanLimitError
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacesNotPreparedError

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Abstract, so only concrete screens extend it; the interfaces' default bodies reach the activity
 * through the getters below that return this.
 */
abstract class NimbusActivity : BaseActivity(), ErrorActivity, ProtectionActivity, AccessActivity, PermissionActivity, IDaemonListener {

    // EventBus subscriptions forwarding to the interface default handlers

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: NetworkOnMainThreadException) = super<ErrorActivity>.onEvent(e)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: RxDownloadFile.NoAvailableSpaceOnDevice) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: DownloadAttachmentException) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NoConnectionException) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NoteDuplicationError) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: QuotaLimitException) = super<ErrorActivity>.onEvent(e)

    /**
     * Workspace changes go to AccessActivity rather than ErrorActivity, so they count as an access
     * matter, not as an error to show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceChangeEvent) = super<AccessActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceForceRemovedEvent) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: CollaborateSyncService.InnerException) = super<ErrorActivity>.onEvent(e)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: ChallengeException) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: ChromeOSLimitException) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: DevicePermissionError) = super<ErrorActivity>.onEvent(event)

    /**
     * With no threadMode given, EventBus uses POSTING, so this handler runs on whatever thread
     * posted the event, which may not be the main thread.
     */
    @Subscribe
    override fun onEvent(e: NoteIsNotDownloadedException) = super<ErrorActivity>.onEvent(e)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NimbusException) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: BusinessOrganizationLimitError) = super<ErrorActivity>.onEvent(event)

    /**
     * Suspension of the current workspace goes to AccessActivity, which can end in onAccessSuspend
     * below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: CurrentWorkSpaceSuspendError) = super<AccessActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: TransferObjectAttachmentSizeLimitError) = super<ErrorActivity>.onEvent(e)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: TransferObjectNotFoundError) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: TransferObjectNotesCountSizeLimitError) = super<ErrorActivity>.onEvent(e)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpacePermissionError) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceResendInviteQuotaExceed) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceSendInviteQuotaExceed) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceSuspendError) = super<AccessActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: WorkSpacesMoreThanLimitError) = super<ErrorActivity>.onEvent(e)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: WorkSpacesNotPreparedError) = super<ErrorActivity>.onEvent(e)

    /**
     * Subscribes to a general JDK exception type, so any IllegalStateException posted on the bus
     * reaches ErrorActivity's handler, whatever its source.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: IllegalStateException) = super<ErrorActivity>.onEvent(e)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: SocketTimeoutException) = super<ErrorActivity>.onEvent(event)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: UnknownHostException) = super<ErrorActivity>.onEvent(event)

    /**
     * Gives the interface default bodies the activity as a FragmentActivity.
     */
    override fun getActivity(): FragmentActivity = this

    /**
     * super.onResume runs first, then resumeSecure, then checkAccess. Both checks run again each
     * time the screen comes back to the foreground, not only when it is first created.
     */
    override fun onResume() {
        super.onResume()
        resumeSecure()
        checkAccess()
    }

    /**
     * Returns this, so the permission handling stays on this same activity.
     */
    override fun getPermissionInteract(): PermissionActivity = this

    /**
     * Focus here means the activity is resumed, not that its window holds input focus.
     */
    override fun isActivityFocused() = isResumed

    /**
     * When isResumed is false the call does nothing, so a screen in the background never starts
     * the suspended-access screen itself.
     */
    override fun onAccessSuspend() {
        if (isResumed) startActivity(AccessSuspendedFragment.getIntent(this))
    }

    /**
     * Gives the interface defaults the activity as a BaseActivity.
     */
    override fun getBaseActivity(): BaseActivity = this


    /**
     * Both overloads pass the text straight to the core showError extension; the second also
     * forwards the optional key unchanged.
     */
    override fun showErrorMessage(error: String) = showError(error)
    override fun showErrorMessage(error: String, key: String?) = showError(error, key)

    /**
     * True while the passcode screen has to be passed before this screen may act; the outcome then
     * arrives through onEnterPasswordSuccessful or onEnterPasswordCanceled.
     */
    protected open val isEnterPasswordRequired: Boolean
        get() = isNeedToShowPassword()

    /**
     * Empty by default; a subclass overrides it to go on with work once the password has been
     * entered.
     */
    protected open fun onEnterPasswordSuccessful() {}

    /**
     * Empty by default; it runs for any result code other than RESULT_OK, including when the user
     * backs out.
     */
    protected open fun onEnterPasswordCanceled() {}

    /**
     * The interface's own handling runs first. Then only request code 12311 is looked at:
     * RESULT_OK calls onEnterPasswordSuccessful, and any other code calls onEnterPasswordCanceled.
     * For example, result code 0 with request 12311 counts as canceled, while request 5 with any
     * result calls neither hook.
     */
    override fun onProtectionActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onProtectionActivityResult(requestCode, resultCode, data)
        if (requestCode == 12311) {
            if (resultCode == android.app.Activity.RESULT_OK) onEnterPasswordSuccessful() else onEnterPasswordCanceled()
        }
    }

    /**
     * Every activity result is also sent on to the protection handling, so the password hooks fire
     * even when a subclass starts that screen through the normal startActivityForResult path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onProtectionActivityResult(requestCode, resultCode, data)
    }
}
