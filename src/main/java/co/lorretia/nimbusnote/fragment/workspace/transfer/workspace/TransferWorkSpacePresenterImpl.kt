/*
 * Implements both presenter operations the same way: read the current workspace from the DAO, call
 * the Nimbus API inside an Rx chain, and switch to the Android main thread before reporting back.
 * Each outcome reaches the view through ifViewAttachedWithLockCheck. Failures go to
 * NimbusErrorHandler first, then to an error callback that carries no details.
 */
package co.lorretia.nimbusnote.fragment.workspace.transfer.workspace

import android.annotation.SuppressLint

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider

import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

import io.reactivex.android.schedulers.AndroidSchedulers

class TransferWorkSpacePresenterImpl : TransferWorkSpacePresenter() {

    @SuppressLint("CheckResult")
    override fun loadWorkSpaceMembers() {
        val workSpaceDao = DaoProvider.getWorkSpaceDao()
        // Read once on the calling thread, so the request uses the workspace that was current when
        // the method was called.
        val workSpace = workSpaceDao.current
        // The API request is made inside flatMap, so it starts only when getAsync emits.
        ObservableCompat.getAsync()
                .flatMap { NimbusSDK.getApi().getWorkSpaceInvitedMembers(App.getGlobalAppContext(), workSpace.globalId, false) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    ifViewAttachedWithLockCheck { view -> view.onLoadWorkSpaceMembers(result) }
                }, { throwable ->
                    NimbusErrorHandler.catchError(throwable)
                    ifViewAttachedWithLockCheck { view -> view.onLoadWorkSpaceMembersError() }
                })
    }

    @SuppressLint("CheckResult")
    override fun makeWorkSpaceTransfer(member: IWorkSpaceMember) {
        val workSpaceDao = DaoProvider.getWorkSpaceDao()
        val workSpace = workSpaceDao.current
        ObservableCompat.getAsync()
                .flatMap { NimbusSDK.getApi().transferWorkSpace(workSpace.globalId, member.id) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The title comes from the workspace captured before the request, not re-read
                    // after the transfer.
                    ifViewAttachedWithLockCheck { view -> view.onTransferWorkSpace(member, workSpace.title) }
                }, { throwable ->
                    NimbusErrorHandler.catchError(throwable)
                    ifViewAttachedWithLockCheck { view -> view.onTransferWorkSpaceError() }
                })
    }

}
