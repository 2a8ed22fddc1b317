/*
 * Drives the sign-in screen with four entry points: email and password (or a token in develop
 * mode), Facebook, Google Plus, and an offline account. Each entry point first makes sure the
 * database is initialized and then runs an RxJava chain that does the account work away from the
 * view. Results come back on the main thread, where the view hides its loading dialog and is told
 * about success or failure. The view is reached only through viewOrNull or
 * ifViewAttachedWithLockCheck, so a detached view makes those steps no-ops.
 */
package co.lorretia.nimbusnote.fragment.startup.sign_in

import android.annotation.SuppressLint

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater
import co.lorretia.note.app.App
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.db.utils.DbDataTransitUtil
import co.lorretia.note.utils.Utils
import co.lorretia.note.utils.validation.ValidationManager
import co.lorretia.note.utils.validation.exceptions.EmailEmptyException
import co.lorretia.note.utils.validation.exceptions.EmailFormatException
import co.lorretia.note.utils.validation.exceptions.PasswordEmptyException
import co.lorretia.note.utils.validation.exceptions.PasswordFormatException
import co.lorretia.note.utils.validation.exceptions.PasswordShortException
import co.lorretia.note.utils.validation.exceptions.TextEmptyException
import co.lorretia.note.utils.validation.exceptions.TextFormatException

import com.selvotro.cropper.R
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Relies on viewOrNull, ifViewAttachedWithLockCheck and folderObjDao, which come from
 * SignInPresenter rather than this class.
 */
class SignInPresenterImpl : SignInPresenter() {

    @SuppressLint("CheckResult")
    override fun doAuthorize() {
        if (!isDbInitialized) initializeDb()

        var isValid = false
        val validationManager = ValidationManager()

        // These are null when no view is attached; a null email or password then goes through the
        // same validation as any other input.
        val email = viewOrNull?.getEmail()
        val password = viewOrNull?.getPassword()
        val token = viewOrNull?.getToken()

        if (Utils.isDevelopMode()
                and !token.isNullOrEmpty()) {
            // flatMapCompletable holds back the token sign-in until getAsync emits, so the API
            // call happens inside the reactive chain and not on the calling line.
            ObservableCompat.getAsync()
                .flatMapCompletable {
                    NimbusSDK.getApi().singInByToken(token)
                }
                .andThen(Completable.fromAction {
                    DbDataTransitUtil.transitOfflineAccountDataToAuthAccount()
                    folderObjDao.createImportantForWorkFoldersI()
                    NimbusSDK.getAccountManager().disableOfflineAccount()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On success, widgets are refreshed only when the view is still attached,
                    // because the refresh sits inside this block.
                    ifViewAttachedWithLockCheck { view ->
                        view.hideAuthLoadingDialog()
                        AppProtectionUtilsCompat.makeFastPass()
                        view.onAuthSuccesful()
                        WidgetUpdater.updateAllWidgets()
                    }
                }, {
                    // The failure path hides the dialog if the view is attached and refreshes
                    // widgets either way; the token path never showed a dialog, so hiding one here
                    // has nothing to undo.
                    NimbusErrorHandler.catchError(it)
                    ifViewAttachedWithLockCheck { view ->
                        view.hideAuthLoadingDialog()
                    }
                    WidgetUpdater.updateAllWidgets()
                })
        } else {
            // isValid throws on the first failed check, and the email is checked first, so an
            // empty email is reported even when the password is also bad; the flag turns true only
            // when both checks pass.
            try {
                // validate email
                validationManager.isValid(email, 2)
                // validate password
                validationManager.isValid(password, 1)
                isValid = true
            } catch (e: PasswordShortException) {
                ifViewAttachedWithLockCheck { it.onError(R.string.text_pass_very_short) }
            } catch (e: EmailFormatException) {
                ifViewAttachedWithLockCheck { it.onError(R.string.text_incorrect_email_format) }
            } catch (e: PasswordFormatException) {
                ifViewAttachedWithLockCheck { it.onError(R.string.text_pass_wrong) }
            } catch (e: EmailEmptyException) {
                // An empty email and an empty password show the same message.
                ifViewAttachedWithLockCheck { it.onError(R.string.text_please_enter_your_email_and_pass) }
            } catch (e: PasswordEmptyException) {
                ifViewAttachedWithLockCheck { it.onError(R.string.text_please_enter_your_email_and_pass) }
            } catch (e: TextFormatException) {
                // These two exceptions only print a stack trace and show nothing to the user;
                // isValid stays false, so the method returns without any feedback.
                e.printStackTrace()
            } catch (e: TextEmptyException) {
                e.printStackTrace()
            }

            // Returns before the loading dialog appears, so invalid input never starts a request.
            if (!isValid) return

            // This path shows the loading dialog before starting the request, and the callbacks
            // below hide it again.
            ifViewAttachedWithLockCheck { v -> v.showAuthLoadingDialog() }

            ObservableCompat.getAsync()
                .flatMapCompletable {
                    // email and password reach this call only after both passed validation.
                    NimbusSDK.getApi().signIn(email, password)
                }
                .andThen(Completable.fromAction {
                    DbDataTransitUtil.transitOfflineAccountDataToAuthAccount()
                    folderObjDao.createImportantForWorkFoldersI()
                    NimbusSDK.getAccountManager().disableOfflineAccount()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ifViewAttachedWithLockCheck { v ->
                        v.hideAuthLoadingDialog()
                        AppProtectionUtilsCompat.makeFastPass()
                        v.onAuthSuccesful()
                        WidgetUpdater.updateAllWidgets()
                    }
                }, {
                    NimbusErrorHandler.catchError(it)
                    ifViewAttachedWithLockCheck { v ->
                        v.hideAuthLoadingDialog()
                    }
                    WidgetUpdater.updateAllWidgets()
                })
        }
    }

    @SuppressLint("CheckResult")
    override fun proceedAuthorizeByFacebook(token: String) {
        if (!isDbInitialized) initializeDb()

        ifViewAttachedWithLockCheck { it.showAuthLoadingDialog() }

        NimbusSDK.getApi().signInByFacebook(token).subscribeOn(Schedulers.newThread())
            .andThen(Completable.fromAction {
                DbDataTransitUtil.transitOfflineAccountDataToAuthAccount()
                NimbusSDK.getAccountManager().disableOfflineAccount()
                folderObjDao.createImportantForWorkFoldersI()
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ifViewAttachedWithLockCheck { view ->
                    view.hideAuthLoadingDialog()
                    AppProtectionUtilsCompat.makeFastPass()
                    // The social network session is ended on success and on failure, so the
                    // provider session never outlives this attempt.
                    view.doLogoutFromSocialNetworkSession()
                    view.onAuthSuccesful()
                    WidgetUpdater.updateAllWidgets()
                }
            }, {
                NimbusErrorHandler.catchError(it)
                ifViewAttachedWithLockCheck {
                    it.hideAuthLoadingDialog()
                    it.doLogoutFromSocialNetworkSession()
                }
                WidgetUpdater.updateAllWidgets()
            })
    }

    @SuppressLint("CheckResult")
    override fun proceedAuthorizeByGooglePlus(token: String) {
        if (!isDbInitialized) initializeDb()

        ifViewAttachedWithLockCheck { it.showAuthLoadingDialog() }
        NimbusSDK.getApi().signInByGooglePlus(token).subscribeOn(Schedulers.newThread())
            .andThen(Completable.fromAction {
                DbDataTransitUtil.transitOfflineAccountDataToAuthAccount()
                NimbusSDK.getAccountManager().disableOfflineAccount()
                folderObjDao.createImportantForWorkFoldersI()
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ifViewAttachedWithLockCheck { view ->
                    view.hideAuthLoadingDialog()
                    AppProtectionUtilsCompat.makeFastPass()
                    view.doLogoutFromSocialNetworkSession()
                    view.onAuthSuccesful()
                    WidgetUpdater.updateAllWidgets()
                }
            }, {
                NimbusErrorHandler.catchError(it)
                ifViewAttachedWithLockCheck {
                    it.hideAuthLoadingDialog()
                    it.doLogoutFromSocialNetworkSession()
                }
                WidgetUpdater.updateAllWidgets()
            })
    }

    @SuppressLint("CheckResult")
    override fun loadOfflineAccount() {
        if (!isDbInitialized) initializeDb()

        ifViewAttachedWithLockCheck { it.showAuthLoadingDialog() }
        ObservableCompat.getAsync()
            .map {
                NimbusSDK.getAccountManager().enableOfflineAccount()
                WorkSpaceManager.enableOffLineAccount()
                folderObjDao.createImportantForWorkFoldersI()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ifViewAttachedWithLockCheck { view ->
                    view.hideAuthLoadingDialog()
                    AppProtectionUtilsCompat.makeFastPass()
                    view.onAuthSuccesful()
                }
                // Widgets are refreshed on success even when the view is detached, but not at all
                // on failure.
                WidgetUpdater.updateAllWidgets()
            }, {
                NimbusErrorHandler.catchError(it)
                ifViewAttachedWithLockCheck { view ->
                    view.hideAuthLoadingDialog()
                }
            })
    }

    /**
     * Asks App on every read and caches nothing, so each entry point sees the current state.
     */
    private val isDbInitialized: Boolean
        get() = App.isDbInitialized()

    /**
     * Uses the global application context, so database setup does not depend on a view being
     * attached.
     */
    private fun initializeDb() {
        App.initializeDB(App.getGlobalAppContext())
    }
}
