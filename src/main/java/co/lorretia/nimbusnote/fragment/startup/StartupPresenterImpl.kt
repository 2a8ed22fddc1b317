/*
 * Switches the app into an offline account. The database is set up synchronously on the calling
 * thread. The loading dialog is shown next, and the account, workspace and folder setup runs
 * inside the async observable's map. Results return on the main thread to hide the dialog and, on
 * success, to notify the view.
 */
package co.lorretia.nimbusnote.fragment.startup

import android.annotation.SuppressLint
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater
import co.lorretia.note.app.App
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.db.dao.DaoProvider
import com.norneno.nimbussdk.net.NimbusSDK
import io.reactivex.android.schedulers.AndroidSchedulers

class StartupPresenterImpl : StartupPresenter() {
    private fun isDbInitialized(): Boolean {
        return App.isDbInitialized()
    }

    private fun initializeDb() {
        App.initializeDB(App.getGlobalAppContext())
    }

    /**
     * Suppresses the lint warning because the Disposable returned by subscribe is discarded.
     */
    @SuppressLint("CheckResult")
    override fun loadOfflineAccount() {
        // The database must exist before the folder DAO call inside map runs.
        if (!isDbInitialized()) {
            initializeDb()
        }
        ifViewAttachedWithLockCheck { it.showAuthLoadingDialog() }
        ObservableCompat.getAsync()
                .map {
                    NimbusSDK.getAccountManager().enableOfflineAccount()
                    WorkSpaceManager.enableOffLineAccount()
                    DaoProvider.getFolderObjDao().createImportantForWorkFoldersI()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // View callbacks run only while a view is attached. The widget update runs
                    // either way.
                    ifViewAttachedWithLockCheck {
                        it.hideAuthLoadingDialog()
                        AppProtectionUtilsCompat.makeFastPass()
                        it.onAuthSuccesful()
                    }
                    WidgetUpdater.updateAllWidgets()
                }, {
                    ifViewAttachedWithLockCheck { it.hideAuthLoadingDialog() }
                })
    }
}
