/*
 * An abstract panels activity that gathers the default behaviour of several activity interfaces
 * into one base class, choosing each interface's implementation explicitly with super<X> calls. On
 * resume it runs the passcode protection step and then the access check. Activity results go first
 * to protection handling and then to purchase handling. EventBus subscriptions pass error events
 * to ErrorActivity's handlers, while workspace change and suspension events go to AccessActivity's
 * handlers.
 */
package co.lorretia.nimbusnote.activities.base

import android.content.Intent
import android.os.NetworkOnMainThreadException

import androidx.fragment.app.FragmentActivity

import co.lorretia.core.ext.snackbar
import co.lorretia.core.ext.showError
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.core.ui.base.activity.BasePanelsActivity
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.nimbusnote.activities.base.interfaces.AccessActivity
import co.lorretia.nimbusnote.activities.base.interfaces.ErrorActivity
import co.lorretia.nimbusnote.activities.base.interfaces.PermissionActivity
import co.lorretia.nimbusnote.activities.base.interfaces.ProtectionActivity
import co.lorretia.nimbusnote.activities.base.interfaces.PurchaseActivity
import co.lorretia.nimbusnote.fragment.workspace.stub.AccessSuspendedFragment
import co.lorretia.nimbusnote.utils.rx_picker.RxDownloadFile
import co.lorretia.note.exception.DownloadAttachmentException
import co.lorretia.note.exception.NoConnectionException
import co.lorretia.note.exception.NoteDuplicationError
import co.lorretia.note.exception.QuotaLimitException
import co.lorretia.note.utils.event_bus.WorkSpaceChangeEvent
import co.lorretia.note.utils.event_bus.WorkSpaceForceRemovedEvent
import co.lorretia.note.utils.reminders.daemon.common.IDaemonListener

import com.afollestad.materialdialogs.MaterialDialog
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

abstract class PanelsActivity : BasePanelsActivity(), ErrorActivity, ProtectionActivity, PurchaseActivity, AccessActivity,
    PermissionActivity, IDaemonListener, MigrationActivity {

    /**
     * Takes the tag from ProtectionActivity's default, so the class has one tag for whichever
     * interface asks for it.
     */
    override fun getTAG() = super<ProtectionActivity>.getTAG()

    /**
     * Hands this activity to the interface defaults that need a FragmentActivity to show UI or
     * start screens.
     */
    override fun getActivity(): FragmentActivity = this

    /**
     * The base resume runs first, so the activity already counts as resumed when checkAccess
     * reaches onAccessSuspend and tests isResumed.
     */
    override fun onResume() {
        super.onResume()
        resumeSecure()
        checkAccess()
    }

    /**
     * Focus here means only the resumed state, so a visible but paused activity reports false.
     */
    override fun isActivityFocused() = isResumed

    /**
     * Permission requests and their results are handled by this activity itself.
     */
    override fun getPermissionInteract() = this

    fun showSnackBar(message: String) {
        snackbar(message).show()
    }

    override fun isNeedToShowPassword() = super<ProtectionActivity>.isNeedToShowPassword()

    override fun resumeSecure() = super<ProtectionActivity>.resumeSecure()

    override fun onForeground() = super<ProtectionActivity>.onForeground()

    override fun closeApplication() = super<ProtectionActivity>.closeApplication()

    /**
     * A start that passed its passcode check moves an older version's notes into the current store.
     */
    override fun onProtectionVerifyComplete(success: Boolean) {
        super<ProtectionActivity>.onProtectionVerifyComplete(success)
        // The ProtectionActivity default always handles the result first;
        // actionNoNeedToShowPassword runs only when success is true, and on false nothing more
        // happens here.
        if (success) actionNoNeedToShowPassword()
    }

    // One dialog, so that the migration's end dismisses the one its start showed
    private val migrationDialog by lazy {
        // Built on first access and then reused; cancelable(false) stops back presses and outside
        // taps from closing it, so only code can dismiss it.
        BaseDialogCompat.getIntance(this).title(com.selvotro.cropper.R.string.text_database_migration).cancelable(false).build()
    }

    /**
     * Returns the same lazy instance on every call, building it on the first call.
     */
    override fun getMigrationDialogImpl(): MaterialDialog? = migrationDialog

    /**
     * Called from onActivityResult for every result, with no filtering by request code at this
     * level.
     */
    override fun onProtectionActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<ProtectionActivity>.onProtectionActivityResult(requestCode, resultCode, data)
    }

    override fun checkAccess() {
        super<AccessActivity>.checkAccess()
    }

    // handle Suspend
    override fun onAccessSuspend() {
        // Starts the screen only while resumed, so a suspension reported in the background does
        // not launch it from a paused activity.
        if (isResumed) startActivity(AccessSuspendedFragment.getIntent(this))
    }

    /**
     * Gives the interface defaults this activity as a BaseActivity.
     */
    override fun getBaseActivity(): BaseActivity = this

    override fun showErrorMessage(error: String) {
        showError(error)
    }

    /**
     * Passes the key, which may be null, straight through to showError.
     */
    override fun showErrorMessage(error: String, key: String?) {
        showError(error, key)
    }

    /**
     * The base handler runs first, then protection, then purchase; each of the two receives every
     * request code, so any filtering by code happens inside them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        onProtectionActivityResult(requestCode, resultCode, data)
        onPurchaseActivityResult(requestCode, resultCode, data)
    }

    override fun onPurchaseActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<PurchaseActivity>.onPurchaseActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each handler marked ThreadMode.MAIN runs on the main thread, so the ErrorActivity defaults
     * can touch the UI even when the error was posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NetworkOnMainThreadException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: RxDownloadFile.NoAvailableSpaceOnDevice) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: DownloadAttachmentException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NoConnectionException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NoteDuplicationError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: QuotaLimitException) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * Workspace changes go to AccessActivity rather than ErrorActivity, so access is checked again
     * for the new workspace.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceChangeEvent) {
        super<AccessActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceForceRemovedEvent) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: CollaborateSyncService.InnerException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: ChallengeException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: ChromeOSLimitException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: DevicePermissionError) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * With no thread mode, EventBus uses POSTING, so this handler runs on whatever thread posted
     * the event, which may be a background thread.
     */
    @Subscribe
    override fun onEvent(event: NoteIsNotDownloadedException) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * If the bus keeps EventBus's default event inheritance, any NimbusException subclass that is
     * posted reaches this handler as well as any handler for its own type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NimbusException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: BusinessOrganizationLimitError) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * Suspension of the current workspace is an access matter, so it goes to AccessActivity
     * instead of the error defaults.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: CurrentWorkSpaceSuspendError) {
        super<AccessActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: TransferObjectAttachmentSizeLimitError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: TransferObjectNotFoundError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: TransferObjectNotesCountSizeLimitError) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * Permission errors inside a workspace go to the error defaults, unlike suspension, which goes
     * to AccessActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpacePermissionError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceResendInviteQuotaExceed) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceSendInviteQuotaExceed) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * Same routing as CurrentWorkSpaceSuspendError: the AccessActivity default decides what
     * suspension means here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceSuspendError) {
        super<AccessActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpacesMoreThanLimitError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpacesNotPreparedError) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * A broad type: every posted IllegalStateException, subclasses included, is handled here on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: IllegalStateException) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * Network timeouts and failed host lookups (below) are posted as plain Java exceptions and
     * handled by the same error defaults as the SDK errors.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: SocketTimeoutException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: UnknownHostException) {
        super<ErrorActivity>.onEvent(event)
    }
}
