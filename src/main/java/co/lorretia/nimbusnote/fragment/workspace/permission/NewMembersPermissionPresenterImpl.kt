/*
 * Sends invitations for a list of members to the current workspace through the Nimbus API and
 * hands the two member lists it returns to the attached PermissionView on the main thread. Errors
 * go to NimbusErrorHandler.catchError.
 */
package co.lorretia.nimbusnote.fragment.workspace.permission

import android.annotation.SuppressLint

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.db.dao.DaoProvider

import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember

import io.reactivex.android.schedulers.AndroidSchedulers

class NewMembersPermissionPresenterImpl: NewMembersPermissionPresenter() {

    @SuppressLint("CheckResult")
    override fun makeInviting(members: List<IMember>) {
        val workSpaceDao = DaoProvider.getWorkSpaceDao()
        // Read before the async chain starts, so the invites target the workspace that is current
        // when makeInviting is called.
        val workSpace = workSpaceDao.current
        ObservableCompat.getAsync()
                .flatMap { NimbusSDK.getApi().sendWorkSpaceMembersInvites(members, workSpace.globalId) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    ifViewAttachedWithLockCheck {
                        // The result's first and second are cast to ArrayList<IMember>, which
                        // throws ClassCastException if the API returns any other List type.
                        it.onMakeInviting(
                                result.first as ArrayList<IMember>,
                                result.second as ArrayList<IMember>)
                    }}, NimbusErrorHandler::catchError
                )
    }

}
