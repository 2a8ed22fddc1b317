/*
 * Creates a workspace on the server, stores the returned entity locally under the current
 * account's unique user name, then reports the outcome to the view on the main thread. The server
 * call and the local upsert run in sequence. The view hears of success only after the upsert
 * returns, and a failure at either stage goes to the error consumer.
 */
package co.lorretia.nimbusnote.fragment.workspace.adding

import android.annotation.SuppressLint

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.nimbusnote.db.table.WorkSpaceObj
import co.lorretia.note.db.dao.DaoProvider

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class AddWorkSpacePresenterImpl : AddWorkSpacePresenter() {
    @SuppressLint("CheckResult")
    override fun addWorkSpace(workSpaceName: String) {
        ObservableCompat.getAsync()
                .flatMap { NimbusSDK.getApi().addWorkSpace(workSpaceName) }
                .flatMap { workSpace ->
                    DaoProvider.getWorkSpaceDao().upSert(WorkSpaceObj.entityToDao(workSpace, NimbusSDK.getAccountManager().uniqueUserName))
                    // The upsert runs inside flatMap before the workspace is re-emitted, so an
                    // exception from it reaches the error consumer instead of onWorkSpaceAdded.
                    return@flatMap Observable.just(workSpace)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { workSpace ->
                    ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction<AddWorkspaceView> { view ->
                        view.onWorkSpaceAdded(workSpace.globalId)
                    })
                }, Consumer { throwable ->
                    ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction<AddWorkspaceView> { view ->
                        view.onWorkSpaceAddError()
                    })
                    // The view's callback is sent first, which resets its isAddingBlocked flag,
                    // and then the throwable is passed to the shared error handler.
                    NimbusErrorHandler.catchError(throwable)
                })
    }
}
