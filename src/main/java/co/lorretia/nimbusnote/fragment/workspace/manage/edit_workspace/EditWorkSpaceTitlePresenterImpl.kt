/*
 * Reads the current workspace from the local DAO, then either shows its title or renames it
 * through the Nimbus API. A rename upserts the returned entity locally and reports its global id
 * on the main thread after 150 ms; errors go to NimbusErrorHandler.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.edit_workspace

import android.annotation.SuppressLint
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.nimbusnote.db.table.WorkSpaceObj
import co.lorretia.note.db.dao.DaoProvider
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class EditWorkSpaceTitlePresenterImpl : EditWorkSpaceTitlePresenter() {
	override fun loadWorkSpaceInfo() {
		val workSpace= DaoProvider.getWorkSpaceDao().getCurrent()
		ifViewAttachedWithLockCheck {
			it.onLoadWorkSpaceInfo(workSpace.title)
		}
	}

	@SuppressLint("CheckResult")
	override fun editWorkSpaceTitle(title: String) {
		// The workspace is read once, before the chain starts, so the rename targets whichever
		// workspace was current at call time.
		val workSpace = DaoProvider.getWorkSpaceDao().getCurrent()
		ObservableCompat.getAsync()
				.flatMap {
					NimbusSDK.getApi().renameWorkSpace(title,workSpace.globalId)
				}
				.flatMap{result->
					DaoProvider.getWorkSpaceDao().upSert(WorkSpaceObj.entityToDao(result,NimbusSDK.getAccountManager().uniqueUserName))
					// Passes the server result on unchanged after the upsert, so the subscriber
					// reads the stored entity's globalId.
					Observable.just(result)
				}
				.delay(150L,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
					ifViewAttachedWithLockCheck{
						it.onWorkSpaceEdit(result.globalId)
					}
				}, {
					error->
					NimbusErrorHandler.catchError(error)
				})
	}
}
