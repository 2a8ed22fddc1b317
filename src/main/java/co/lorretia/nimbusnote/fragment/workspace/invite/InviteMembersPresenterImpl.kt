/*
 * Fetches the current workspace's members and the local contacts through the Nimbus SDK API. Each
 * load starts from ObservableCompat.getAsync(), flatMaps into the request, observes on the Android
 * main thread and reaches the view only through ifViewAttachedWithLockCheck; the two loads share
 * no state.
 */
package co.lorretia.nimbusnote.fragment.workspace.invite

import android.annotation.SuppressLint
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import io.reactivex.android.schedulers.AndroidSchedulers

class InviteMembersPresenterImpl : InviteMembersPresenter() {

    @SuppressLint("CheckResult")
    override fun loadMemberList() {
        // The workspace is read once at call time, so the request targets whichever workspace is
        // current when loadMemberList runs.
        val workSpace = DaoProvider.getWorkSpaceDao().current
        ObservableCompat.getAsync()
            .flatMap {
                val api = NimbusSDK.getApi()
                api.getWorkSpacesMembers(App.getGlobalAppContext(), workSpace.globalId)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction<InviteMembersView> { view ->
                    view.onMembersListLoaded(result.first, result.second)
                })
            }, { error ->
                NimbusErrorHandler.catchError(error)
                // A failed member load goes to the error handler and is also reported to the view.
                ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction<InviteMembersView> { view ->
                    view.onMembersListLoadError()
                })
            })
    }

    @SuppressLint("CheckResult")
    override fun loadContactList() {
        ObservableCompat.getAsync()
            .flatMap {
                val api = NimbusSDK.getApi()
                api.getLocalMembers(App.getGlobalAppContext())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction<InviteMembersView> { view ->
                    view.onContactListLoaded(it)
                })
            }, {
                // Contact load failures only reach the error handler; the view gets no callback.
                NimbusErrorHandler.catchError(it)
            })
    }

}
