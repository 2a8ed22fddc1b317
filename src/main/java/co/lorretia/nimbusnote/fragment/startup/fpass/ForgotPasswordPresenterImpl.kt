/*
 * Validates the email from the attached view and, only if validation passes, asks the Nimbus API
 * to send a password reminder, reporting the result back to the view on the Android main thread.
 * Validation failures become string resources passed to onError, a missing user goes to
 * onUserNotExistErrorReturn, and any other request failure goes to NimbusErrorHandler.
 */
package co.lorretia.nimbusnote.fragment.startup.fpass

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.utils.validation.ValidationManager
import co.lorretia.note.utils.validation.exceptions.EmailEmptyException
import co.lorretia.note.utils.validation.exceptions.EmailFormatException
import co.lorretia.note.utils.validation.exceptions.TextEmptyException
import co.lorretia.note.utils.validation.exceptions.TextFormatException

import com.selvotro.cropper.R
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusError
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import com.norneno.nimbussdk.net.exception.common.NimbusException
import com.norneno.nimbussdk.net.response.RemindPasswordResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class ForgotPasswordPresenterImpl : ForgotPasswordPresenter() {
    override fun doRestorePassword() {
        // isValid becomes true only when isValid returns without throwing, so any of the four
        // caught exceptions makes the method return before any request.
        var isValid = false
        val validationManager = ValidationManager()
        val email = viewOrNull?.email
        try {
            validationManager.isValid(email, 2)
            isValid = true
        } catch (e: EmailFormatException) {
            ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction<ForgotPasswordView> { v: ForgotPasswordView -> v.onError(R.string.text_incorrect_email_format) })
        } catch (e: EmailEmptyException) {
            ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction<ForgotPasswordView> { v: ForgotPasswordView -> v.onError(R.string.email_empty) })
        } catch (e: TextFormatException) {
            // Text exceptions only print a stack trace, so the view gets no message and no request
            // is sent.
            e.printStackTrace()
        } catch (e: TextEmptyException) {
            e.printStackTrace()
        }
        if (!isValid) {
            return
        }
        // The Boolean emitted by getAsync is ignored; flatMap then starts remindPassword, reading
        // the email from the view again at that moment.
        ObservableCompat.getAsync()
            .flatMap { _: Boolean -> NimbusSDK.getApi().remindPassword(viewOrNull?.email) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response: RemindPasswordResponse? ->
                ifViewAttachedWithLockCheck(
                    MvpBasePresenter.ViewAction<ForgotPasswordView> { obj: ForgotPasswordView -> obj.onAfterSendRemindPasswordSuccesssful() })
            }, Consumer { exc: Throwable? ->
                var isCatched = false
                // Only a NimbusException carrying USER_NOT_EXISTS is handled here; other Nimbus
                // errors and non-Nimbus throwables leave isCatched false and reach the generic
                // handler.
                if (exc is NimbusException) {
                    val nimbusException = exc
                    if (nimbusException.error == NimbusError.USER_NOT_EXISTS) {
                        ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction<ForgotPasswordView> { obj: ForgotPasswordView -> obj.onUserNotExistErrorReturn() })
                        isCatched = true
                    }
                }
                if (!isCatched) {
                    NimbusErrorHandler.catchError(exc)
                }
            })
    }
}
