/*
 * Loads the current workspace's invited members from the Nimbus API and changes member roles,
 * either for one member or for a batch. Each request starts from ObservableCompat.getAsync() and
 * delivers its result on the Android main thread. Both role paths call the invite endpoint for a
 * WorkSpaceInvite and the member endpoint for any other member. The new role is written into the
 * local object only after the server call emits. Results and errors go to the view through
 * ifViewAttachedWithLockCheck, and errors are first passed to NimbusErrorHandler.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.permission.fast

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.WorkSpaceDao
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.beans.enums.Role
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import com.norneno.nimbussdk.net.response.entities.WorkSpaceInvite
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ManageWorkSpaceUsersFastPermissionPresenterImpl : ManageWorkSpaceUsersFastPermissionPresenter() {
    override fun loadMembersList() {
        val workSpaceDao: WorkSpaceDao = DaoProvider.getWorkSpaceDao()
        // The workspace is read once on the calling thread, so the request uses whichever
        // workspace was current when loading started.
        val workSpace = workSpaceDao.current
        ObservableCompat.getAsync()
            .flatMap { _ ->
                NimbusSDK.getApi().getWorkSpaceInvitedMembers(App.getGlobalAppContext(), workSpace.globalId, true)
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                ifViewAttachedWithLockCheck { view -> view!!.onLoadMembersList(result) }
            }) { throwable ->
                NimbusErrorHandler.catchError(throwable)
                ifViewAttachedWithLockCheck { view -> view!!.onLoadMembersListError() }
            }
    }

    override fun updateMember(member: IMember, role: Role) {
        ObservableCompat.getAsync()
            .flatMap { _ ->
                if (member is WorkSpaceInvite) {
                    NimbusSDK.getApi().updateWorkSpaceMemberInvite(member.inviteID, role)
                } else {
                    NimbusSDK.getApi().updateWorkSpaceMember(member.id, role)
                }
            }.map { member.role = role }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The role was set in the map step, which runs only after the server call emits;
                // on failure that step is skipped, so the error callback gets the member with its
                // old role plus the requested role.
                ifViewAttachedWithLockCheck { view -> view!!.onUpdateMember(member) }
            }) { throwable ->
                NimbusErrorHandler.catchError(throwable)
                ifViewAttachedWithLockCheck { view -> view!!.onUpdateMemberError(member, role) }
            }
    }

    override fun updateMembers(members: List<IMember>, role: Role) {
        ObservableCompat.getAsync()
            .flatMap { _ ->
                // only members whose role actually changes are sent to the server
                Observable.fromIterable(members).filter { member ->
                    member.role != role
                }.flatMap { member ->
                    if (member is WorkSpaceInvite) {
                        // The server reply is swapped for the member itself so the following map
                        // can set its role.
                        NimbusSDK.getApi().updateWorkSpaceMemberInvite(member.inviteID, role).flatMap {
                            Observable.just<IMember>(member)
                        }
                    } else {
                        NimbusSDK.getApi().updateWorkSpaceMember(member.id, role).flatMap {
                            Observable.just<IMember>(member)
                        }
                    }
                }.map {
                    // Roles are set one by one as each call succeeds, so if a later call fails,
                    // members updated earlier keep the new role while the error callback still
                    // fires.
                    it.role = role
                    it
                }
                    .toList()
                    .toObservable()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // This also fires when no member needed a change, since toList then emits an empty
                // list; the view receives the full input list, not the filtered one.
                ifViewAttachedWithLockCheck { view -> view!!.onUpdateMembers(members, role) }
            }) { throwable ->
                NimbusErrorHandler.catchError(throwable)
                ifViewAttachedWithLockCheck { view -> view!!.onUpdateMembersError(role) }
            }
    }
}
