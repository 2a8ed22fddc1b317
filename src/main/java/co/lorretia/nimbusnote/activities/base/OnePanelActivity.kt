/*
 * Runs one hosted panel screen on top of BaseOnePanelActivity and adds screen lock, purchase,
 * access, permission and error handling from several interfaces. Most overrides here only forward
 * to one named supertype with super<...>, so the qualifier decides whose implementation runs.
 * onResume runs the base resume, then the protection check, then the access check. Error and
 * workspace objects posted on EventBus reach the onEvent handlers and are passed to ErrorActivity
 * or AccessActivity. onActivityResult passes every result on to the base, protection and purchase
 * handlers, and the companion builds launch intents that name the fragment class to host.
 */
package co.lorretia.nimbusnote.activities.base

import android.content.Context
import android.content.Intent
import android.os.NetworkOnMainThreadException

import androidx.fragment.app.FragmentActivity

import co.lorretia.core.base.ui.activity.base.BaseOnePanelActivity
import co.lorretia.core.ext.showError
import co.lorretia.core.ui.base.activity.BaseActivity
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
 * Kotlin requires an override whenever more than one supertype supplies the same member, and
 * super<T> then picks the implementation, so swapping a qualifier below silently changes which
 * interface's logic runs.
 */
open class OnePanelActivity :
        BaseOnePanelActivity(),
        ErrorActivity,
        ProtectionActivity,
        PurchaseActivity,
        AccessActivity,
        PermissionActivity,
        IDaemonListener {
    /**
     * Hands the permission logic this same instance, so permission requests and their results go
     * through this activity.
     */
    override fun getPermissionInteract(): PermissionActivity {
        return this
    }

    /**
     * Forwards to ProtectionActivity; onResume calls this, so it runs on every return to the
     * foreground.
     */
    override fun resumeSecure() {
        super<ProtectionActivity>.resumeSecure()
    }

    /**
     * Gives the interface default methods this activity as their FragmentActivity.
     */
    override fun getActivity(): FragmentActivity {
        return this
    }

    override fun isNeedToShowPassword(): Boolean {
        return super<ProtectionActivity>.isNeedToShowPassword()
    }

    override fun onForeground() {
        super<ProtectionActivity>.onForeground()
    }

    override fun getTAG(): String {
        return super<ProtectionActivity>.getTAG()
    }

    /**
     * Runs the base resume first, then the protection step, then the access step; reordering these
     * changes which check acts first when the screen returns.
     */
    override fun onResume() {
        super<BaseOnePanelActivity>.onResume()

        resumeSecure()
        checkAccess()
    }

    /**
     * Uses AccessActivity's check; onAccessSuspend below is the screen's own reaction when access
     * turns out to be suspended.
     */
    override fun checkAccess() {
        super<AccessActivity>.checkAccess()
    }

    override fun onProtectionActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super<ProtectionActivity>.onProtectionActivityResult(
                requestCode,
                resultCode,
                data
        )
    }

    override fun onProtectionVerifyComplete(isSuccess: Boolean) {
        super<ProtectionActivity>.onProtectionVerifyComplete(isSuccess)
    }

    override fun closeApplication() {
        super<ProtectionActivity>.closeApplication()
    }

    /**
     * Forwards to PurchaseActivity; onActivityResult below calls it for every result the activity
     * gets.
     */
    override fun onPurchaseActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super<PurchaseActivity>.onPurchaseActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reports the isResumed flag, so between onPause and the next onResume this answers false even
     * if the window is still visible.
     */
    override fun isActivityFocused(): Boolean {
        return isResumed
    }

    /**
     * Both guards must pass. If the panel already holds AccessSuspendedFragment, or the activity
     * is not resumed, nothing starts, which keeps repeated suspend signals from stacking more
     * suspended screens.
     */
    override fun onAccessSuspend() {
        if (getPanel1Fragment() !is AccessSuspendedFragment && isResumed) {
            startActivity(AccessSuspendedFragment.getIntent(this))
        }
    }

    override fun getBaseActivity(): BaseActivity {
        return this
    }

    /**
     * Both overloads pass the text to the showError extension; the keyed form also passes key,
     * which may be null.
     */
    override fun showErrorMessage(error: String) {
        showError(error)
    }

    override fun showErrorMessage(error: String, key: String?) {
        showError(error, key)
    }

    /**
     * ThreadMode.MAIN makes EventBus call the handler on the main thread whatever thread posted
     * the event. With EventBus's default event inheritance, a posted subclass of NimbusException
     * also reaches this handler as well as any handler for its own type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NimbusException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: WorkSpacesMoreThanLimitError) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: ChromeOSLimitException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: WorkSpacesNotPreparedError) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: SocketTimeoutException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: QuotaLimitException) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: DownloadAttachmentException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: TransferObjectAttachmentSizeLimitError) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: TransferObjectNotesCountSizeLimitError) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: NetworkOnMainThreadException) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceForceRemovedEvent) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * Receives any IllegalStateException posted to the bus, and by default its subclasses as well,
     * and passes it to ErrorActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: IllegalStateException) {
        super<ErrorActivity>.onEvent(e)
    }

    /**
     * No thread mode is given, so EventBus uses POSTING and runs this on the thread that posted
     * the event, unlike the other handlers here.
     */
    @Subscribe
    override fun onEvent(e: NoteIsNotDownloadedException) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: DevicePermissionError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: BusinessOrganizationLimitError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: TransferObjectNotFoundError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: ChallengeException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpacePermissionError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NoConnectionException) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * Handles a type nested in RxDownloadFile. EventBus matches by that exact class, so a
     * different no-space error type would not arrive here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: RxDownloadFile.NoAvailableSpaceOnDevice) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: CollaborateSyncService.InnerException) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NoteDuplicationError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceSendInviteQuotaExceed) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * This handler and the next two go to AccessActivity rather than ErrorActivity, so suspension
     * and workspace-change events follow the access path rather than the error path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: CurrentWorkSpaceSuspendError) {
        super<AccessActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceSuspendError) {
        super<AccessActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceChangeEvent) {
        super<AccessActivity>.onEvent(event)
    }

    /**
     * Resend-invite quota goes back to ErrorActivity, unlike the workspace events just above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceResendInviteQuotaExceed) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: UnknownHostException) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * The same request code, result code and data go to the base first, then to protection, then
     * to purchase, so one result can reach all three.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super<BaseOnePanelActivity>.onActivityResult(requestCode, resultCode, data)
        onProtectionActivityResult(requestCode, resultCode, data)
        onPurchaseActivityResult(requestCode, resultCode, data)
    }

    companion object {

        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>): Intent {
            return Intent(context, OnePanelActivity::class.java)
                    .putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
                    .setAction(INTENT_ACTION)
        }

        /**
         * Builds on the two-argument form. A flag that is not passed is left out of the intent,
         * not set to false, so the reading side's default applies.
         */
        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean): Intent {
            return getStartIntent(context, fragmentClass).putExtra(NEED_TOOLBAR_ARG, needToolbar)
        }

        /**
         * For example, getStartIntent(ctx, SomeFragment::class.java, true, false) produces the
         * fragment name extra plus NEED_TOOLBAR_ARG=true and TOOLBAR_OVERLAY_MODE_ARG=false.
         */
        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean, toolbarOverlayMode: Boolean): Intent {
            return getStartIntent(context, fragmentClass, needToolbar).putExtra(TOOLBAR_OVERLAY_MODE_ARG, toolbarOverlayMode)
        }
    }
}
