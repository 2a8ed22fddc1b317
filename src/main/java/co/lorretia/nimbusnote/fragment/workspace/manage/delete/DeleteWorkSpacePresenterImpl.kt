/*
 * Deletes the current workspace on the server, removes it locally through the DAO, calls
 * WorkSpaceManager.changeWorkSpace, and only then tells the view on the main thread. The title
 * lookup reads the DAO directly, with no server call.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.delete

import android.annotation.SuppressLint

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.db.dao.DaoProvider

import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class DeleteWorkSpacePresenterImpl : DeleteWorkSpacePresenter() {
    @SuppressLint("CheckResult")
    override fun deleteCurrentWorkSpace() {
        val workSpace = DaoProvider.getWorkSpaceDao().current
        ObservableCompat.getAsync()
          .flatMap {
              NimbusSDK.getApi().deleteWorkSpace(workSpace.globalId)
          }
          .flatMap {
              // blockingAwait makes the local delete finish before the workspace change runs. The
              // DAO deletes whatever the server call emitted, and that same value is passed
              // downstream.
              DaoProvider.getWorkSpaceDao().delete(it).blockingAwait()
              WorkSpaceManager.changeWorkSpace(true, "")
              Observable.just(it)
          }
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
              ifViewAttachedWithLockCheck {
                  view ->
                  view.onWorkSpaceRemoved()
              }
          }, {
              // Failures go only to the shared error handler, and the view gets no callback here.
              NimbusErrorHandler.catchError(it)
          })
    }

    override fun getCurrentWorkSpaceInfo() {
        // This runs on the calling thread, with no Rx chain.
        val workSpace = DaoProvider.getWorkSpaceDao().current
        ifViewAttachedWithLockCheck {
            view ->
            view.onGetCurrentWorkSpaceInfo(workSpace.title)
        }
    }

}
