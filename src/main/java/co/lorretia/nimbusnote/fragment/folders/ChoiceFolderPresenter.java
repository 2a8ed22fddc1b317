/*
 * Reads a workspace's custom user folders off the main thread and hands the list to onLoaded on
 * the main thread, through ifViewAttachedWithLockCheck. One Disposable holds the running load.
 * loadFolders cancels the previous load before it starts a new one, and detachView cancels the
 * load before the base detach.
 */
package co.lorretia.nimbusnote.fragment.folders;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.fragment.BasePanelPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Loads the folders of the picker's workspace.
 */
public class ChoiceFolderPresenter extends BasePanelPresenter<ChoiceFolderView> {

    private Disposable loadDisposable;

    public void loadFolders(String workSpaceId, Function1<List<FolderObj>, Unit> onLoaded) {
        // Disposing the previous load means only the latest call's callback runs, so a slow
        // earlier request cannot deliver folders of a different workspace after a newer one.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadDisposable = ObservableCompat.getAsync()
                .map(ignored -> {
                    List<FolderObj> folders = DaoProvider.getFolderObjDao(workSpaceId).getCustomUserFolders();
                    // RxJava map may not emit null, so a null DAO result becomes an empty list and
                    // onLoaded always gets a list; errors are only printed, and onLoaded is then
                    // not called.
                    return folders == null ? new ArrayList<FolderObj>() : folders;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folders -> ifViewAttachedWithLockCheck(view -> onLoaded.invoke(folders)),
                        Throwable::printStackTrace);
    }

    @Override
    public void detachView() {
        // Cancelling before the base detach stops a pending load from delivering to this presenter
        // after the view is gone.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.detachView();
    }
}
