/*
 * Maps errors and a few other objects posted on the EventBus to reactions in whichever activity
 * implements it: plain messages through showErrorMessage, limit dialogs through FullLimitDialog,
 * one-button dialogs, permission requests, challenge screens or a logout. Each handler is picked
 * by the runtime type of the posted object, and all but the NoteIsNotDownloadedException handler
 * run on the main thread. The handlers keep no state of their own and reach the screen only
 * through getBaseActivity and the two showErrorMessage overloads, so the implementing activity
 * must be registered with the bus for any of them to fire.
 */
package co.lorretia.nimbusnote.activities.base.interfaces

import android.annotation.SuppressLint
import android.content.Context
import android.os.NetworkOnMainThreadException

import co.lorretia.core.bus.event.DoUpdateAllWidgetsEvent
import co.lorretia.core.interaction.PermissionsAccessInteraction
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.nimbusnote.activities.StartupActivity
import co.lorretia.nimbusnote.utils.FabricErrors
import co.lorretia.nimbusnote.fragment.challenge.captha.CaptchaChallengeFragment
import co.lorretia.nimbusnote.fragment.challenge.otp.OtpChallengeFragment
import co.lorretia.nimbusnote.utils.rx_picker.RxDownloadFile
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.dialog.FullLimitDialog
import co.lorretia.note.exception.DownloadAttachmentException
import co.lorretia.note.exception.NoConnectionException
import co.lorretia.note.exception.NoteDuplicationError
import co.lorretia.note.exception.QuotaLimitException
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.utils.LogoutManager
import co.lorretia.note.utils.event_bus.WorkSpaceForceRemovedEvent

import com.norrero.colabotareeditor.sync.CollaborateSyncService
import com.selvotro.cropper.R
import com.norneno.nimbussdk.net.beans.enums.Privilege
import com.norneno.nimbussdk.net.beans.enums.TransferType
import com.norneno.nimbussdk.net.exception.ChallengeCaptchaException
import com.norneno.nimbussdk.net.exception.ChallengeException
import com.norneno.nimbussdk.net.exception.ChallengeOtpException
import com.norneno.nimbussdk.net.exception.ChromeOSLimitException
import com.norneno.nimbussdk.net.exception.DevicePermissionError
import com.norneno.nimbussdk.net.exception.NoteIsNotDownloadedException
import com.norneno.nimbussdk.net.exception.common.NimbusError
import com.norneno.nimbussdk.net.exception.common.NimbusException
import com.norneno.nimbussdk.net.exception.workspace.BusinessOrganizationLimitError
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectAttachmentSizeLimitError
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectNotFoundError
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectNotesCountSizeLimitError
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

/**
 * Basic logic of errors.
 *
 * This interface aggregate all necessary error logic related to errors occurred in app.
 */
interface ErrorActivity {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: NetworkOnMainThreadException) {
        // Intentionally ignored
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DoUpdateAllWidgetsEvent) {
        // Not an error: refreshes all widgets through WidgetUpdater whenever this event is posted.
        WidgetUpdater.updateAllWidgets()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DownloadAttachmentException) {
        val message = getBaseActivity().getString(R.string.error_attachment_download)
        showErrorMessage(message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NoConnectionException) {
        val message = getBaseActivity().getString(R.string.text_no_connection)
        showErrorMessage(message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: QuotaLimitException) {
        // A null type throws a NullPointerException out of the handler, and any type other than
        // TRAFFIC or ATTACHMENTS shows nothing. TRAFFIC passes the limit and the workspace and
        // premium flags, while ATTACHMENTS hands the whole exception to the dialog.
        when (e.type ?: throw NullPointerException()) {
            QuotaLimitException.TYPE.TRAFFIC -> FullLimitDialog.trafficLimit(getBaseActivity(), e.limit, e.isUserWorkSpace, e.isPremium)
            QuotaLimitException.TYPE.ATTACHMENTS -> FullLimitDialog.attachmentsListSizeLimit(getBaseActivity(), e)
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkSpaceForceRemovedEvent) {
        // The dialog is built and shown 500 ms after the event arrives, through HandlerUtils
        // rather than directly. Its only button is labelled with show_my_workspace, and no click
        // action is attached here.
        HandlerUtils.postDelayed({
            BaseDialogCompat.getIntance(getBaseActivity() as Context)
                    .content(R.string.workspace_permission_access)
                    .positiveText(R.string.show_my_workspace)
                    .show()
        }, 500L)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: WorkSpacesNotPreparedError) {
        val message = getBaseActivity().getString(R.string.error_not_prepared_error)
        showErrorMessage(message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: TransferObjectSizeLimitError) {
        // Transfer-limit errors are handed whole to FullLimitDialog, which builds its dialog from
        // the exception.
        FullLimitDialog.transferLimit(getBaseActivity(), e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: WorkSpacesMoreThanLimitError) {
        FullLimitDialog.workspaceQuotaLimit(getBaseActivity(), e.hasPremium)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkSpacePermissionError) {
        // Builds the argument for workspace_permission_error. Each known privilege adds a space
        // and its lowercased label, so CAN_READ then CAN_EDIT give a space, the read text, a
        // space, then the write_title text. Null entries and any other privilege add nothing, and
        // an empty list leaves the argument empty. toLowerCase() uses the device's default locale.
        val privileges = StringBuilder()
        for (privilege in event.getPrivileges()) {
            if (privilege == null) continue
            when (privilege) {
                Privilege.CAN_READ -> privileges.append(" ").append(getBaseActivity().getString(R.string.read).toLowerCase())
                Privilege.CAN_EDIT -> privileges.append(" ").append(getBaseActivity().getString(R.string.write_title).toLowerCase())
                Privilege.CAN_COMMENT -> privileges.append(" ").append(getBaseActivity().getString(R.string.comment_title).toLowerCase())
                Privilege.CAN_MANAGE_MEMBERS -> privileges.append(" ").append(getBaseActivity().getString(R.string.manage_title).toLowerCase())
                else -> {}
            }
        }
        val message = getBaseActivity().getString(R.string.workspace_permission_error, privileges.toString())
        showErrorMessage(message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkSpaceResendInviteQuotaExceed) {
        val message = getBaseActivity().getString(R.string.workspace_resend_invite_quota_error)
        showErrorMessage(message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkSpaceSendInviteQuotaExceed) {
        FullLimitDialog.invitesQuotaLimit(getBaseActivity(), event.limit)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TransferObjectNotFoundError) {
        // A null type shows nothing. NOTE and FOLDER each get a dialog with one OK button and
        // their own not-synced text, and any other type shows nothing.
        event.type?.let {
            when (it) {
                TransferType.NOTE -> BaseDialogCompat.getIntance(getBaseActivity() as Context)
                        .content(R.string.note_not_synced_try_again)
                        .positiveText(co.lorretia.core.R.string.ok)
                        .show()
                TransferType.FOLDER -> {
                    BaseDialogCompat.getIntance(getBaseActivity() as Context)
                            .content(R.string.folder_not_synced_try_again)
                            .positiveText(co.lorretia.core.R.string.ok)
                            .show()
                }
                else -> {}
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UnknownHostException) {
        val message = getBaseActivity().getString(R.string.text_cannot_connect_to_server)
        showErrorMessage(message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SocketTimeoutException) {
        val message = getBaseActivity().getString(R.string.text_server_dont_responding)
        showErrorMessage(message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: IllegalStateException) {
        // Messages containing "not attached to Activity" are dropped so they never reach the user.
        // Any other message is shown as is, and an exception with no message shows nothing.
        val message = e.message
        if (message != null) {
            if (message.contains("not attached to Activity")) return
            showErrorMessage(message)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: NullPointerException) {
        // NullPointerExceptions are only logged through FabricErrors, tagged with the implementing
        // class's name, and are never shown to the user.
        FabricErrors.logError(e, javaClass.name)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DevicePermissionError) {
        // Requests the raw permissions carried by the error. The empty EndCallback means nothing
        // follows the request from here.
        getBaseActivity().requestImportantPermission(PermissionsAccessInteraction.EndCallback { }, *event.rawPermissions)
    }

    /**
     * Unlike the other handlers, this one has no threadMode, so EventBus runs it on the posting
     * thread (its POSTING default), and the database read runs there too. The note is looked up by
     * globalId: a missing note throws a NullPointerException, and otherwise its title fills the
     * message.
     */
    @SuppressLint("StringFormatInvalid")
    @Subscribe
    fun onEvent(e: NoteIsNotDownloadedException) {
        val noteObj = DaoProvider.getNoteObjDao().get(e.globalId) ?: throw NullPointerException()
        showErrorMessage(getBaseActivity().getString(R.string.text_before_please_downoad_note, noteObj.title))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NimbusException) {
        val errorType = event.error
        // The text comes from the NimbusError itself and is shown together with the event's key.
        val errorMessage = errorType.getErrorMessage(getBaseActivity() as Context)
        showErrorMessage(errorMessage, event.key)

        // AUTH_FAILED logs the user out unless the implementing class is exactly StartupActivity.
        // javaClass is the runtime class of the implementor and the names are compared exactly, so
        // a subclass of StartupActivity is not exempt.
        if (errorType == NimbusError.AUTH_FAILED && javaClass.name != StartupActivity::class.java.name) {
            LogoutManager(getBaseActivity() as Context).logout()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RxDownloadFile.NoAvailableSpaceOnDevice) {
        FullLimitDialog.availableDeviceSpaceLimit(getBaseActivity(), event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NoteDuplicationError) {
        // A duplication error with no message shows nothing.
        event.message?.let { showErrorMessage(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: CollaborateSyncService.InnerException) {
        showErrorMessage(getBaseActivity().getString(R.string.text_note_sync_error))
    }

    /**
     * The service asks for a captcha or a one-time code before it goes on: the matching challenge
     * screen opens, and its result comes back under CHALLENGE_REQUEST_CODE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChallengeException) {
        // Captcha and OTP challenges share one request code. Any other ChallengeException subtype
        // matches neither branch and is ignored.
        when (event) {
            is ChallengeCaptchaException -> getBaseActivity().startActivityForResult(CaptchaChallengeFragment.getIntent(getBaseActivity(), event), OpenFragmentManager.CHALLENGE_REQUEST_CODE)
            is ChallengeOtpException -> getBaseActivity().startActivityForResult(OtpChallengeFragment.getIntent(getBaseActivity(), event), OpenFragmentManager.CHALLENGE_REQUEST_CODE)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ChromeOSLimitException) {
        showErrorMessage(getBaseActivity().getString(R.string.text_chrome_os_limit))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BusinessOrganizationLimitError) {
        FullLimitDialog.businessOrganizationLimit(getBaseActivity(), event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: TransferObjectAttachmentSizeLimitError) {
        FullLimitDialog.transferAttachmentSizeLimit(getBaseActivity(), e)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: TransferObjectNotesCountSizeLimitError) {
        FullLimitDialog.transferNoteCountSizeLimit(getBaseActivity(), e)
    }

    /**
     * The implementing activity supplies these three members, and every handler above reaches the
     * screen only through them. The keyed overload receives the NimbusException key, which may be
     * null.
     */
    fun showErrorMessage(error: String)

    fun showErrorMessage(error: String, key: String?)

    fun getBaseActivity(): BaseActivity

}
