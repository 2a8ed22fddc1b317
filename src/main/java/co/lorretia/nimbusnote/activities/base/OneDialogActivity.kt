/*
 * Hosts a single fragment in a dialog-style activity and connects it to the app's shared behaviour
 * for errors, protection, purchases, access and permissions. The companion builds the launching
 * Intent, storing the fragment's class name and display flags as extras for the base class to
 * read. Nearly every member is a thin override that hands work to a default body in one of the
 * implemented interfaces, chosen by a qualified super call. Error and workspace events arrive
 * through EventBus handlers. onResume runs the protection and access checks, and onActivityResult
 * passes each result to both the protection and the purchase handlers.
 */
package co.lorretia.nimbusnote.activities.base

import android.content.Context
import android.content.Intent
import android.os.NetworkOnMainThreadException

import androidx.fragment.app.FragmentActivity

import co.lorretia.core.ext.showError
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.core.ui.base.activity.BaseOneDialogActivity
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
 * The interfaces' default methods carry the real behaviour. The getters further down return this
 * so that those defaults can reach the activity.
 */
open class OneDialogActivity : BaseOneDialogActivity(), ErrorActivity, ProtectionActivity, PurchaseActivity, AccessActivity, PermissionActivity, IDaemonListener {

    companion object {
        @JvmOverloads
        fun getStartIntent(context: Context, fragmentClass: Class<*>, closeOnClickOutSide: Boolean = false, wrapContent: Boolean = false): Intent {
            // The fragment travels as its binary class name, not as an instance, so a nested class
            // appears as Outer$Inner.
            val intent = Intent(context, OneDialogActivity::class.java).putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            // These two keys are literal strings while the others use constants, so any code
            // reading them must use exactly these spellings.
            intent.putExtra("close_on_click_outside", closeOnClickOutSide)
            intent.putExtra("wrap_content", wrapContent)
            return intent
        }

        /**
         * The long form, with the toolbar flags first as in BaseOneDialogActivity.getStartIntent.
         */
        @JvmOverloads
        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean, toolbarOverlayMode: Boolean,
                           closeOnClickOutSide: Boolean, wrapContent: Boolean = false): Intent {
            // Reuses the short form for the dialog flags and adds the toolbar extras. putExtra
            // returns the same Intent, so the chain edits and returns one object. In Kotlin,
            // getStartIntent(c, F::class.java, true, false) picks the short form with
            // closeOnClickOutSide = true. Three booleans pick this form, read as needToolbar,
            // toolbarOverlayMode and closeOnClickOutSide in that order.
            return getStartIntent(context, fragmentClass, closeOnClickOutSide, wrapContent)
                    .putExtra(NEED_TOOLBAR_ARG, needToolbar)
                    .putExtra(TOOLBAR_OVERLAY_MODE_ARG, toolbarOverlayMode)
        }
    }

    /**
     * The qualified super call picks the named interface's default body. When more than one
     * supertype supplies a body, Kotlin requires an explicit override like this one.
     */
    override fun checkAccess() {
        super<AccessActivity>.checkAccess()
    }

    override fun closeApplication() {
        super<ProtectionActivity>.closeApplication()
    }

    override fun getTAG(): String {
        return super<ProtectionActivity>.getTAG()
    }

    override fun isNeedToShowPassword(): Boolean {
        return super<ProtectionActivity>.isNeedToShowPassword()
    }

    /**
     * Each handler with threadMode MAIN runs on the main thread and forwards to the ErrorActivity
     * default for the same event type. Changes to how such an error is shown therefore belong in
     * that interface, not here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: NetworkOnMainThreadException) {
        super<ErrorActivity>.onEvent(e)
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
    override fun onEvent(e: QuotaLimitException) {
        super<ErrorActivity>.onEvent(e)
    }

    /**
     * Workspace changes and the two suspension errors below go to AccessActivity, not
     * ErrorActivity.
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
    override fun onEvent(e: CollaborateSyncService.InnerException) {
        super<ErrorActivity>.onEvent(e)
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
     * Without a threadMode, EventBus uses POSTING, so this handler runs on whatever thread posted
     * the exception. Unlike its neighbours, that may be a background thread.
     */
    @Subscribe
    override fun onEvent(e: NoteIsNotDownloadedException) {
        super<ErrorActivity>.onEvent(e)
    }

    /**
     * Under EventBus's default event inheritance, an event whose class extends NimbusException
     * reaches this handler as well as any handler for its own type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NimbusException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: BusinessOrganizationLimitError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: CurrentWorkSpaceSuspendError) {
        super<AccessActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: TransferObjectAttachmentSizeLimitError) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: TransferObjectNotFoundError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: TransferObjectNotesCountSizeLimitError) {
        super<ErrorActivity>.onEvent(e)
    }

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceSuspendError) {
        super<AccessActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: WorkSpacesMoreThanLimitError) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: WorkSpacesNotPreparedError) {
        super<ErrorActivity>.onEvent(e)
    }

    /**
     * Only IllegalStateException instances posted on the bus arrive here, not ones thrown and
     * caught elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: IllegalStateException) {
        super<ErrorActivity>.onEvent(e)
    }

    /**
     * Socket timeouts and failed host lookups go through the same ErrorActivity path as the app's
     * own connection errors.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: SocketTimeoutException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: UnknownHostException) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * The body comes from ProtectionActivity, as for the result, verification and resumeSecure
     * overrides that follow.
     */
    override fun onForeground() {
        super<ProtectionActivity>.onForeground()
    }

    override fun onProtectionActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<ProtectionActivity>.onProtectionActivityResult(requestCode, resultCode, data)
    }

    override fun onProtectionVerifyComplete(verified: Boolean) {
        super<ProtectionActivity>.onProtectionVerifyComplete(verified)
    }

    override fun onPurchaseActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<PurchaseActivity>.onPurchaseActivityResult(requestCode, resultCode, data)
    }

    override fun resumeSecure() {
        super<ProtectionActivity>.resumeSecure()
    }

    /**
     * Lets interface defaults treat the activity as a FragmentActivity. getPermissionInteract and
     * getBaseActivity return the same object under other types.
     */
    override fun getActivity(): FragmentActivity {
        return this
    }

    override fun getPermissionInteract(): PermissionActivity {
        return this
    }

    /**
     * The base resume runs first, then resumeSecure, then checkAccess. So the protection step
     * precedes the access check on every return to the foreground.
     */
    override fun onResume() {
        super.onResume()
        resumeSecure()
        checkAccess()
    }

    /**
     * Reports the same isResumed flag that onAccessSuspend checks.
     */
    override fun isActivityFocused(): Boolean {
        return isResumed
    }

    override fun onAccessSuspend() {
        // When the activity is not resumed, the suspension screen is not started and nothing is
        // queued. The next onResume calls checkAccess again.
        if (isResumed) {
            startActivity(AccessSuspendedFragment.getIntent(this))
        }
    }

    override fun getBaseActivity(): BaseActivity {
        return this
    }

    /**
     * Both overloads pass straight through to the showError extension. key may be null and is
     * handed on unchanged.
     */
    override fun showErrorMessage(error: String) {
        showError(error)
    }

    override fun showErrorMessage(error: String, key: String?) {
        showError(error, key)
    }

    /**
     * Every result goes to both handlers whatever its requestCode, protection first and then
     * purchase. Each handler must therefore ignore request codes it does not own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onProtectionActivityResult(requestCode, resultCode, data)
        onPurchaseActivityResult(requestCode, resultCode, data)
    }

}
