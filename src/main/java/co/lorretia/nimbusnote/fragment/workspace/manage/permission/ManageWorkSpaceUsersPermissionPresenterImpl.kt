/*
 * Presenter that loads, re-invites, changes roles of and removes the members of the current
 * workspace through the SDK API. Every method starts from ObservableCompat.getAsync(), flatMaps
 * into the network call, switches to the main thread and reaches the view only inside
 * ifViewAttachedWithLockCheck. All errors go to NimbusErrorHandler. Members that are
 * WorkSpaceInvite use the invite-id endpoints, while all others use the member-id endpoints. No
 * state is kept between calls.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.permission

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.nimbusnote.db.table.IWorkSpace
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.utils.sync.NimbusSyncProvider

import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.beans.enums.Role
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import com.norneno.nimbussdk.net.response.entities.WorkSpaceInvite
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class ManageWorkSpaceUsersPermissionPresenterImpl : ManageWorkSpaceUsersPermissionPresenter() {
	
	override fun loadWorkSpaceMembers() {
		// The workspace is read on the calling thread before the async chain starts, and only its
		// globalId is captured for the request.
		val workSpace: IWorkSpace = DaoProvider.getWorkSpaceDao().current
		ObservableCompat.getAsync()
			.flatMap { NimbusSDK.getApi().getWorkSpaceInvitedMembers(App.getGlobalAppContext(), workSpace.globalId, true) }
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ result ->
				ifViewAttachedWithLockCheck {
					it.onLoadWorkSpaceMembers(result)
				}
			}, { throwable ->
				NimbusErrorHandler.catchError(throwable)
				// Unlike the other operations, a load failure is also passed to the view after the
				// handler has seen it.
				ifViewAttachedWithLockCheck { it.onLoadWorkSpaceMembersError() }
			})
	}
	
	override fun makeReInvation(member: IWorkSpaceMember) {
		// Only invites can be resent. For any other member the method does nothing and the view is
		// never called.
		if (member is WorkSpaceInvite) {
			ObservableCompat.getAsync()
				.flatMap { NimbusSDK.getApi().resendWorkSpaceMemberInvite(member.getInviteID()) }
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ ifViewAttachedWithLockCheck { it.onUpdateMember(member) } },
						Consumer { NimbusErrorHandler.catchError(it) })
		}
	}
	
	override fun updateMember(member: IWorkSpaceMember, role: Role) {
		ObservableCompat.getAsync()
			.flatMap { if (member is WorkSpaceInvite) NimbusSDK.getApi().updateWorkSpaceMemberInvite(member
				.getInviteID(), role) else NimbusSDK.getApi().updateWorkSpaceMember(member.id, role) }
			.map { member.role = role }
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({
				ifViewAttachedWithLockCheck {
					it.onUpdateMember(member)
				}
			},
					Consumer { NimbusErrorHandler.catchError(it) })
	}
	
	override fun removeMember(member: IWorkSpaceMember) {
		ObservableCompat.getAsync()
			.flatMap { if (member is WorkSpaceInvite) NimbusSDK.getApi().deleteWorkSpaceMemberInvite(member
				.getInviteID()) else NimbusSDK.getApi().deleteWorkSpaceMember(member.id) }
			.flatMap { NimbusSyncProvider.downloadWorkSpaces(NimbusSDK.getAccountManager().getUniqueUserName(), null) }
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ ifViewAttachedWithLockCheck { it.onRemoveMember(member) } },
					Consumer { NimbusErrorHandler.catchError(it) })
	}
	
	override fun makeReInvations(members: List<IWorkSpaceMember>) {
		ObservableCompat.getAsync()
			.flatMap {
				// Non-invite members are dropped, so the result can be shorter than the input. For
				// example, three members with two invites yield a list of two. flatMap runs the
				// requests concurrently, so the list order can differ from the input order.
				Observable
					.fromIterable(members)
					.filter { it is WorkSpaceInvite }
					.flatMap { invite:IWorkSpaceMember -> NimbusSDK.getApi()
							.resendWorkSpaceMemberInvite((invite as WorkSpaceInvite).getInviteID())
							.flatMap { Observable.just(invite) } }
					.toList()
					.toObservable()
			}
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(Consumer { result -> ifViewAttachedWithLockCheck { it.onUpdateMembers(result) } },
					Consumer { NimbusErrorHandler.catchError(it) })
	}
	
	override fun updateMembers(members: List<IWorkSpaceMember>, role: Role) {
		ObservableCompat.getAsync()
			.flatMap {
				Observable
					.fromIterable(members)
					.flatMap {member ->
						if (member is WorkSpaceInvite)
							// Each response is swapped for its member so that toList collects
							// members. If any call errors, the view gets nothing, but members
							// handled earlier already hold the new role.
							NimbusSDK.getApi().updateWorkSpaceMemberInvite(member.getInviteID(), role).flatMap { Observable.just(member) }
						else
							NimbusSDK.getApi().updateWorkSpaceMember(member.id, role).flatMap { Observable.just(member) }
					}
					.map { member ->
						member.role = role
						member
					}
					.toList()
					.toObservable()
			}
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ result -> ifViewAttachedWithLockCheck { it.onUpdateMembers(result) } },
					Consumer { NimbusErrorHandler.catchError(it) })
	}
	
	override fun removeMembers(members: List<IWorkSpaceMember>) {
		ObservableCompat.getAsync()
			.flatMap {
				// The delete responses are discarded, and the view receives the original input
				// list.
				Observable
					.fromIterable(members)
					.flatMap { if (it is WorkSpaceInvite) NimbusSDK.getApi().deleteWorkSpaceMemberInvite(it
						.getInviteID()) else NimbusSDK.getApi().deleteWorkSpaceMember(it.getId()) }
					.toList()
					.toObservable()
			}
			.flatMap { NimbusSyncProvider.downloadWorkSpaces(NimbusSDK.getAccountManager().getUniqueUserName(), null) }
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ ifViewAttachedWithLockCheck { it.onRemoveMembers(members) } },
					Consumer { NimbusErrorHandler.catchError(it) })
	}
}
