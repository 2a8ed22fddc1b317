/*
 * Routes error and app events posted on the event bus to the ErrorActivity implementations, inside
 * a drawer-based panel activity that also acts as a MigrationActivity. Each subscriber method only
 * forwards its event to the interface. In turn, the activity supplies what those interfaces ask
 * for: itself as a BaseActivity, a way to show error messages and a non-cancelable migration
 * dialog. The companion builds the intent that picks the hosted fragment, drawer mode and toolbar
 * flag.
 */
package co.lorretia.nimbusnote.activities.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.NetworkOnMainThreadException

import co.lorretia.core.bus.event.DoUpdateAllWidgetsEvent
import co.lorretia.core.ext.showError
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.core.ui.base.activity.BaseDrawerPanelActivity
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.nimbusnote.activities.base.interfaces.ErrorActivity
import co.lorretia.nimbusnote.utils.rx_picker.RxDownloadFile
import co.lorretia.note.exception.DownloadAttachmentException
import co.lorretia.note.exception.NoConnectionException
import co.lorretia.note.exception.NoteDuplicationError
import co.lorretia.note.exception.QuotaLimitException
import co.lorretia.note.utils.event_bus.WorkSpaceForceRemovedEvent

import com.afollestad.materialdialogs.MaterialDialog
import com.norrero.colabotareeditor.sync.CollaborateSyncService
import com.selvotro.cropper.R
import com.norneno.nimbussdk.net.exception.ChallengeException
import com.norneno.nimbussdk.net.exception.DevicePermissionError
import com.norneno.nimbussdk.net.exception.NoteIsNotDownloadedException
import com.norneno.nimbussdk.net.exception.common.NimbusException
import com.norneno.nimbussdk.net.exception.workspace.BusinessOrganizationLimitError
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectNotFoundError
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectSizeLimitError
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacePermissionError
import com.norneno.nimbussdk.net.exception.workspace.WorkSpaceResendInviteQuotaExceed
import com.norneno.nimbussdk.net.exception.workspace.WorkSpaceSendInviteQuotaExceed
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacesMoreThanLimitError
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacesNotPreparedError

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class DrawerPanelActivity : BaseDrawerPanelActivity(), ErrorActivity, MigrationActivity {

    // Event handlers are declared here so the event bus finds them on this class
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: NetworkOnMainThreadException) {
        // Qualified super selects the ErrorActivity implementation rather than anything inherited
        // from BaseDrawerPanelActivity, and each handler below follows the same pattern.
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: DoUpdateAllWidgetsEvent) {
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
    override fun onEvent(e: QuotaLimitException) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: WorkSpaceForceRemovedEvent) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: DevicePermissionError) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * Without a threadMode, this handler uses EventBus's default POSTING mode. It runs on
     * whichever thread posted the exception, not on the main thread like the others.
     */
    @Subscribe
    @SuppressLint("StringFormatInvalid")
    override fun onEvent(e: NoteIsNotDownloadedException) {
        super<ErrorActivity>.onEvent(e)
    }

    /**
     * With EventBus's default event inheritance, an event whose type extends NimbusException also
     * reaches this handler as well as its own, so one post may run two handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NimbusException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: TransferObjectNotFoundError) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: TransferObjectSizeLimitError) {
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
    override fun onEvent(e: WorkSpacesMoreThanLimitError) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: WorkSpacesNotPreparedError) {
        super<ErrorActivity>.onEvent(e)
    }

    /**
     * Plain runtime exceptions such as this one and NullPointerException are handled only when
     * something posts them to the bus; exceptions that are simply thrown never arrive here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: IllegalStateException) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: NullPointerException) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: SocketTimeoutException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: UnknownHostException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: RxDownloadFile.NoAvailableSpaceOnDevice) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: NoteDuplicationError) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * A nested exception type of the collaborative sync service, routed the same way as the SDK
     * errors.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(e: CollaborateSyncService.InnerException) {
        super<ErrorActivity>.onEvent(e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: ChallengeException) {
        super<ErrorActivity>.onEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEvent(event: BusinessOrganizationLimitError) {
        super<ErrorActivity>.onEvent(event)
    }

    /**
     * The dialog is non-cancelable, so a back press or an outside tap cannot dismiss it. The title
     * string comes through the imported cropper R class, so the resource must be visible there.
     */
    override fun getMigrationDialogImpl(): MaterialDialog? {
        return BaseDialogCompat.getIntance(this)
                .title(R.string.text_database_migration)
                .cancelable(false)
                .build()
    }

    /**
     * Returns the activity itself so the interfaces' code can reach it as a BaseActivity.
     */
    override fun getBaseActivity(): BaseActivity {
        return this
    }

    /**
     * Both overloads delegate to the showError extension; the second one also forwards a key,
     * which may be null.
     */
    override fun showErrorMessage(error: String) {
        showError(error)
    }

    override fun showErrorMessage(error: String, key: String?) {
        showError(error, key)
    }

    /**
     * Overridden only to choose MigrationActivity's implementation explicitly through qualified
     * super.
     */
    override fun actionNoNeedToShowPassword() {
        super<MigrationActivity>.actionNoNeedToShowPassword()
    }

    companion object {

        /**
         * This shorter overload always requests a toolbar.
         */
        fun getStartIntent(context: Context, fragmentClass: Class<*>, mode: BaseDrawerPanelActivity.MODE): Intent {
            return getStartIntent(context, fragmentClass, mode, true)
        }

        /**
         * The extra keys here are string literals, so any rename must be matched where the drawer
         * activity reads them.
         */
        fun getStartIntent(context: Context, fragmentClass: Class<*>, mode: BaseDrawerPanelActivity.MODE, needToolbar: Boolean): Intent {
            val intent = Intent(context, DrawerPanelActivity::class.java)
            intent.putExtra("fragment_class_name_arg", fragmentClass.name)
            // The mode is stored by its enum name, so the reader must map the string back to a
            // MODE constant, and renaming a constant changes what is sent.
            intent.putExtra("fragment_mode", mode.name)
            intent.putExtra("need_toolbar_arg", needToolbar)
            return intent
        }
    }
}
