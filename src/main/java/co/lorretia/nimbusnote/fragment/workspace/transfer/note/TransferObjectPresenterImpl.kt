/*
 * Runs the transfer screen's two requests through RxJava and reports results to the attached view
 * on the main thread. transferObject sends the workspace id, object id, mode and type to the SDK
 * API. On success it starts a sync, and on failure it passes the error to the shared error handler
 * before telling the view. loadWorkSpaces reads the user's workspaces from the local DAO and keeps
 * only the ones that can be edited. It sorts them and pairs them with the current workspace's
 * global id.
 */
package co.lorretia.nimbusnote.fragment.workspace.transfer.note

import android.annotation.SuppressLint

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.utils.sync.SyncManager

import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.beans.enums.TransferMode
import com.norneno.nimbussdk.net.beans.enums.TransferType
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Collections

class TransferObjectPresenterImpl : TransferObjectPresenter() {

    @SuppressLint("CheckResult")
    override fun transferObject(workSpaceId: String, objectId: String, mode: TransferMode, type: TransferType) {
        ObservableCompat.getAsync()
                .flatMap { NimbusSDK.getApi().transferObject(workSpaceId, objectId, mode, type) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    SyncManager.sync()
                    // The API response is handed to the view as the new object's id, together with
                    // the target workspace id.
                    ifViewAttachedWithLockCheck({ it.onTransferSuccess(workSpaceId, response) })
                }, { e ->
                    NimbusErrorHandler.catchError(e)
                    ifViewAttachedWithLockCheck({ it.onTransferError() })
                })

    }

    @SuppressLint("CheckResult")
    override fun loadWorkSpaces() {
        ObservableCompat.getAsync()
                .flatMap {
                    val workSpaceDao = DaoProvider.getWorkSpaceDao()
                    val accountManager = NimbusSDK.getAccountManager()

                    // only workspaces the user may edit can receive the object
                    Observable.just(workSpaceDao.getAll(accountManager.uniqueUserName).filter { w -> w.canEdit() })
                }
                .map({ list ->
                    Collections.sort(list)
                    // Collections.sort reorders the list in place by its elements' natural order,
                    // so the same list instance continues down the chain.
                    list
                })
                .flatMap({ list ->
                    val workSpaceDao = DaoProvider.getWorkSpaceDao()
                    // getCurrent may return null, and then the view gets a null current workspace
                    // id next to the list.
                    Observable.just(Pair(workSpaceDao.getCurrent()?.globalId, list))
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    ifViewAttachedWithLockCheck({ it.onLoadWorkSpaces(result.first, result.second) })

                }, { e ->
                    NimbusErrorHandler.catchError(e)
                })
    }


}
