/*
 * Registers a new account by e-mail and password, or signs in with a Facebook or Google Plus
 * token, then moves data kept under the offline account into the authenticated one. Each entry
 * point first makes sure the local database is initialized and shows a loading dialog. It runs the
 * network call on a new thread, chains the data transfer and the disabling of the offline account
 * after success, and returns to the main thread to update the view. Every view update goes through
 * ifViewAttachedWithLockCheck.
 */
package co.lorretia.nimbusnote.fragment.startup.sign_up

import co.lorretia.core.R
import co.lorretia.note.app.App
import co.lorretia.note.db.utils.DbDataTransitUtil
import co.lorretia.note.utils.validation.ValidationManager
import co.lorretia.note.utils.validation.exceptions.EmailEmptyException
import co.lorretia.note.utils.validation.exceptions.EmailFormatException
import co.lorretia.note.utils.validation.exceptions.PasswordEmptyException
import co.lorretia.note.utils.validation.exceptions.PasswordFormatException
import co.lorretia.note.utils.validation.exceptions.PasswordShortException
import co.lorretia.note.utils.validation.exceptions.TextEmptyException
import co.lorretia.note.utils.validation.exceptions.TextFormatException

import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.ErrorCodes
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import com.norneno.nimbussdk.net.exception.common.NimbusException

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SignUpPresenterImpl: SignUpPresenter() {

    /**
     * Reads the e-mail and password from the view, or null when viewOrNull is null. It validates
     * both, maps each validation exception to an error string for the view, and starts the sign-up
     * chain only when both checks pass.
     */
    override fun doRegister() {

        if (!isDbInitialized)
            initializeDb()

        // Stays false if either check throws, which ends the method before any network call.
        var legalData = false

        val validationManager = ValidationManager()
        val login = viewOrNull?.email
        val password = viewOrNull?.password

        try {

            // validation type 2 checks the e-mail, type 1 the password
            validationManager.isValid(login, 2)
            validationManager.isValid(password, 1)

            // Reached only when both isValid calls return without throwing.
            legalData = true

        } catch (e: PasswordShortException) {
            ifViewAttachedWithLockCheck { it.onError(R.string.text_pass_very_short) }
        } catch (e: EmailFormatException) {
            ifViewAttachedWithLockCheck { it.onError(R.string.text_incorrect_email_format) }
        } catch (e: PasswordFormatException) {
            ifViewAttachedWithLockCheck { it.onError(R.string.text_pass_wrong) }
        } catch (e: EmailEmptyException) {
            // An empty e-mail and an empty password show the same message, which asks for both
            // fields.
            ifViewAttachedWithLockCheck { it.onError(R.string.text_please_enter_your_email_and_pass) }
        } catch (e: PasswordEmptyException) {
            ifViewAttachedWithLockCheck { it.onError(R.string.text_please_enter_your_email_and_pass) }
        } catch (e: TextFormatException) {
            // These two exceptions show nothing to the user; they are only printed, and legalData
            // stays false, so registration stops without feedback.
            e.printStackTrace()
        } catch (e: TextEmptyException) {
            e.printStackTrace()
        }

        if (!legalData)
            return

        ifViewAttachedWithLockCheck { it.showAuthLoadingDialog() }

        // The andThen block runs only after signUp completes without error, so offline data is
        // never transferred after a failed sign-up. It moves the data before disabling the offline
        // account, and observeOn then delivers both callbacks on the main thread.
        NimbusSDK.getApi()
                .signUp(login, password)
                .subscribeOn(Schedulers.newThread())
                .andThen(Completable.fromAction {
                    DbDataTransitUtil.transitOfflineAccountDataToAuthAccount()
                    NimbusSDK.getAccountManager().disableOfflineAccount()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ifViewAttachedWithLockCheck {
                        it.hideAuthLoadingDialog()
                        it.onAuthSuccessful()
                    }
                }, { e ->
                    if (e is NimbusException) {
                        // An existing user gets a message that includes the entered e-mail; any
                        // other Nimbus error goes to the shared handler.
                        if (e.error.errorCode == ErrorCodes.USER_ALREADY_EXISTS) {
                            ifViewAttachedWithLockCheck { it.onError(R.string.text_user_is_already_exist, login!!) }
                        }else{
                            NimbusErrorHandler.catchError(e)
                        }
                        // The dialog is hidden in both error branches, after the error has been
                        // reported.
                        ifViewAttachedWithLockCheck { it.hideAuthLoadingDialog() }
                    }else{
                        NimbusErrorHandler.catchError(e)
                        ifViewAttachedWithLockCheck { it.hideAuthLoadingDialog() }
                    }
                })

    }

    /**
     * Uses the same chain as registration, but without validation, and sends every error to the
     * shared handler.
     */
    override fun proceedAuthorizeByFacebook(token: String) {

        if (!isDbInitialized)
            initializeDb()

        ifViewAttachedWithLockCheck { it.showAuthLoadingDialog() }

        NimbusSDK.getApi()
                .signInByFacebook(token)
                .subscribeOn(Schedulers.newThread())
                .andThen(Completable.fromAction {
                    DbDataTransitUtil.transitOfflineAccountDataToAuthAccount()
                    NimbusSDK.getAccountManager().disableOfflineAccount()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ifViewAttachedWithLockCheck {
                        it.hideAuthLoadingDialog()
                        it.onAuthSuccessful()
                    }
                }, { e->
                    NimbusErrorHandler.catchError(e)
                    ifViewAttachedWithLockCheck { it.hideAuthLoadingDialog() }
                })
    }

    /**
     * Matches the Facebook path except for the API call.
     */
    override fun proceedAuthorizeByGooglePlus(token: String) {

        if (!isDbInitialized)
            initializeDb()

        ifViewAttachedWithLockCheck { it.showAuthLoadingDialog() }

        NimbusSDK.getApi()
                .signInByGooglePlus(token)
                .subscribeOn(Schedulers.newThread())
                .andThen(Completable.fromAction {
                    DbDataTransitUtil.transitOfflineAccountDataToAuthAccount()
                    NimbusSDK.getAccountManager().disableOfflineAccount()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ifViewAttachedWithLockCheck {
                        it.hideAuthLoadingDialog()
                        it.onAuthSuccessful()
                    }
                }, { e->
                    NimbusErrorHandler.catchError(e)
                    ifViewAttachedWithLockCheck { it.hideAuthLoadingDialog() }
                })

    }

    /**
     * Asks App on each read instead of caching, so an initialization done elsewhere is seen.
     */
    private val isDbInitialized : Boolean
        get() = App.isDbInitialized()

    private fun initializeDb(){
        App.initializeDB(App.getGlobalAppContext())
    }

}
