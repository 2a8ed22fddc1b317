/*
 * Presenter for a tags list screen: it loads tags through a lifecycle-bound observable filtered by
 * the current search query, runs tag and note changes through the DAO fields inherited from its
 * parent, and reports results to the view only when one is attached. loadList and detachView share
 * one disposable, so only one load subscription is live at a time. searchQuery stores the query
 * and then reloads. Event-bus handlers run on the main thread and forward basis visibility, tag
 * selection and workspace changes to the view.
 */
package co.lorretia.note.fragment.tags;

import co.lorretia.core.lifecycle.LifecycleObservableCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.rx_observables.TagsListRxLifecycleObservable;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.SortTypeUtil;
import co.lorretia.note.utils.event_bus.SelectionChangedEvent;
import co.lorretia.note.utils.event_bus.WorkSpaceChangeEvent;
import co.lorretia.note.view.fab.BasisChangedEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagsPresenterImpl extends TagsPresenter {

    /**
     * Holds the current list subscription. It is disposed before each reload and on detach, so
     * results from an older query are not delivered.
     */
    private Disposable loadListDisposable;
    private String searchQuery;

    @Override
    TagObj getTag(String tag) {
        return tagObjDao.get(tag);
    }

    @Override
    public void loadList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
        TagsView view = getViewOrNull();
        // Captured into a final local so the anonymous observable returns the query as it was at
        // this call, even if searchQuery changes later.
        final String query = getSearchQuery();
        // With no view attached nothing is loaded, and any previous subscription has already been
        // disposed above.
        if (view != null) {
            loadListDisposable = LifecycleObservableCompat.create(new TagsListRxLifecycleObservable(view) {
                @Override
                public String getQuery() {
                    return query;
                }
            }).subscribe(tags -> {
                ifViewAttachedWithLockCheck(view1 -> view1.onTagsListLoaded(tags));
            });
        }
    }

    @Override
    boolean checkIfTagInTrashOrRemoved(String tag) {
        return trashDao.checkIfTagInTrashOrRemoved(tag);
    }

    @Override
    void changeTagsSort(int newSort) {
        // Only a real change is saved and reported, so choosing the current sort again causes no
        // view refresh.
        if (SortTypeUtil.getTagSort() != newSort) {
            SortTypeUtil.setTagSort(newSort);
            ifViewAttachedWithLockCheck(TagsView::onTagsSortChanged);
        }
    }

    @Override
    void createNewTag(String tag) {
        // The DAO write runs inside the async chain and the result is observed on the main thread.
        // The view callback is then posted with a 100 ms delay.
        ObservableCompat.getAsync()
                .map(i -> {
                    tagObjDao.createTagFromTagsI(tag);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> HandlerUtils.postDelayed(() -> ifViewAttachedWithLockCheck(view -> view.onNewTagCreated(tag)), 100L));
    }

    @Override
    void createNewNoteWithTag(String tagTitle) {
        ObservableCompat.getAsync()
                .map(i -> {
                    // The id is generated first so the same value is stored with the temporary
                    // note and handed back to the view through onNewNoteCreated.
                    String generatedId = noteObjDao.generateGlobalId();
                    noteObjDao.createTempNoteWithTagFromTagsI(tagTitle, generatedId);

                    return generatedId;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> ifViewAttachedWithLockCheck(view -> view.onNewNoteCreated(s)));
    }

    @Override
    void renameTag(String tagTitle, String newTitle) {
        // Rename and the trash operations below start the DAO call asynchronously and make no view
        // callback here.
        ObservableCompat.runAsync(() -> tagObjDao.replaceTagFromTagsI(tagTitle, newTitle));
    }

    @Override
    void moveToTrashTag(String tagTitle) {
        ObservableCompat.runAsync(() -> trashDao.moveTagToTrashFromTagsI(tagTitle));
    }

    @Override
    void eraseTag(String tagTitle) {
        ObservableCompat.runAsync(() -> trashDao.eraseTagFromTrashFromTagsI(tagTitle));
    }

    @Override
    void restoreTag(String tagTitle) {
        ObservableCompat.runAsync(() -> trashDao.restoreTagFromTrashI(tagTitle));
    }

    @Override
    NoteObj getNote(String noteGlobalId) {
        return noteObjDao.get(noteGlobalId);
    }

    @Override
    boolean isShowedCreateTagTooltip() {
        return AppConf.get().isShowedCreateTagTooltip();
    }

    @Override
    void setCreateTagTooltipAsShowed() {
        AppConf.get().setShowedCreateTagTooltip(true);
    }

    @Override
    String getSearchQuery() {
        return searchQuery;
    }

    @Override
    void searchQuery(String query) {
        // Stored before reloading because loadList reads the query through getSearchQuery.
        this.searchQuery = query;
        loadList();
    }

    @Override
    boolean canEdit() {
        return WorkSpaceManager.canEdit();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Drops a load still in progress so its result cannot reach the detached view.
        if(loadListDisposable != null && !loadListDisposable.isDisposed()){
            loadListDisposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BasisChangedEvent event){
        ifViewAttachedWithLockCheck(view -> view.changeBasisVisibility(event.isVisible()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectionChangedEvent event){
        // Selection events for other item types are ignored.
        if(event.getType() == SelectionChangedEvent.TYPE.TAG){
            ifViewAttachedWithLockCheck(view -> view.onCurrentTagChanged(event.getGlobalId()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WorkSpaceChangeEvent event){
        ifViewAttachedWithLockCheck(TagsView::onChangeWorkSpace);
    }
}
