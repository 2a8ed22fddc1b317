/*
 * Loads the workspace management screen's data for the workspace the DAO marks as current. The
 * member list comes from the SDK's invited-members call and is split by isPendingInvite into two
 * lists. The info call waits for the workspace's shared email, then passes title, email and the
 * transfer and remove flags together. Both results are observed on the Android main thread and
 * reach the view only through ifViewAttachedWithLockCheck.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage

import android.annotation.SuppressLint

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider

import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

class ManageWorkSpacePresenterImpl : ManageWorkSpacePresenter() {
    @SuppressLint("CheckResult")
    override fun loadPendingMembersList() {
        // The workspace is read once, before the async chain, so the request uses the globalId of
        // the workspace that was current when loading began.
        val workSpace = DaoProvider.getWorkSpaceDao().current
        ObservableCompat.getAsync()
          .flatMap<Pair<List<IWorkSpaceMember>, List<IWorkSpaceMember>>> {
              NimbusSDK.getApi().getWorkSpaceInvitedMembers(App.getGlobalAppContext(), workSpace.globalId, true)
                .flatMap {result ->
                    val invitesList = mutableListOf<IWorkSpaceMember>()
                    val invitedList = mutableListOf<IWorkSpaceMember>()

                    // Pending invites go to the first list and every other member to the second.
                    // For example, three members with one pending give lists of one and two.
                    for (u in result){
                        if (u.isPendingInvite) {
                            invitesList.add(u)
                        } else {
                            invitedList.add(u)
                        }
                    }
                    Observable.just(Pair(invitesList, invitedList))
                }
        }
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
              ifViewAttachedWithLockCheck {
                  view ->
                  view.onMembersListLoaded(it.first, it.second)
              }
          }, {
              // On failure the view is told first, and then the error goes to the shared handler.
              ifViewAttachedWithLockCheck {view -> view.onMembersListLoadError()}
              NimbusErrorHandler.catchError(it)
          })
    }

    @SuppressLint("CheckResult")
    override fun loadWorkSpaceInfo() {
        val workSpace = DaoProvider.getWorkSpaceDao().current
        // The shared email may come from the server, so the info is shown once it is known.
        workSpace.sharedEmail
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ sharedEmail ->
              ifViewAttachedWithLockCheck {
                  view ->
                  view.onLoadWorkSpaceInfo(workSpace.title, sharedEmail, workSpace.canTransfer(), workSpace.canRemove())
              }
          }, { NimbusErrorHandler.catchError(it) })
    }

}
