/*
 * Drives the tags panel by streaming the tag list for the current search query to the view and
 * running tag and note changes off the main thread. Creating a tag or a note delivers its result
 * back on the main thread. Rename, trash, erase and restore send nothing to the view. The stored
 * query is shared state: setting it triggers a reload. The single list subscription is replaced on
 * each reload and dropped on detach. Event bus handlers forward basis visibility and tag selection
 * changes to the view.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.tags;

import ablack13.blackhole_core.lifecycle.LifecycleObservableCompat;

import com.getbase.floatingactionbutton.BasisChangedEvent;
import com.taldevo.nimbusnote.material.v4.db.rx_observables.TagsListRxLifecycleObservable;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import co.lorretia.note.utils.event_bus.SelectionChangedEvent;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.SortTypeUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagsPresenterImpl extends TagsPresenter {

  /**
   * Null until searchQuery is first called; read by loadList to filter the list.
   */
  private String searchQuery;

  /**
   * Holds the one live list subscription so a reload or detach can cancel it.
   */
  private Disposable loadListDisposable;

  @Override
  TagObj getTag(String tagTitle) {
    return tagObjDao.get(tagTitle);
  }

  @Override
  public void loadList() {
    // Cancelling the old stream first keeps results for a previous query from reaching the view
    // after the new one.
    if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
      loadListDisposable.dispose();
    }
    TagsView view = getViewOrNull();
    // With no view attached nothing is subscribed, so no list load happens until a later call.
    if (view != null) {
      loadListDisposable = LifecycleObservableCompat
          .create(new TagsListRxLifecycleObservable(view, getSearchQuery()))
          .subscribe(tags -> ifViewAttachedWithLockCheck(view1 -> view1.onTagsListLoaded(tags)));
    }
  }

  @Override
  boolean checkIfTagInTrashOrRemoved(String tagTitle) {
    return trashDao.checkIfTagInTrashOrRemoved(tagTitle);
  }

  @Override
  void changeTagsSort(int sortType) {
    // Only a real change is stored and announced; choosing the current sort again does nothing.
    if (SortTypeUtil.getTagSort() != sortType) {
      SortTypeUtil.setTagSort(sortType);
      ifViewAttachedWithLockCheck(TagsView::onTagsSortChanged);
    }
  }

  @Override
  void createNewTag(String title) {
    // The map step does the database write inside the async stream; its true value only signals
    // that the write finished before the view hears the title.
    ObservableCompat.getAsync()
        .map(i -> {
          tagObjDao.createTagFromTagsI(title);
          return true;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(i -> ifViewAttachedWithLockCheck(view -> view.onNewTagCreated(title)));
  }

  @Override
  void createNewNoteWithTag(String tagTitle) {
    ObservableCompat.getAsync()
        .map(i -> {
          // The id is made before the insert so that the same id can be handed to the view to open
          // the new note.
          String globalId = noteObjDao.generateGlobalId();
          noteObjDao.createTempNoteWithTagFromTagsI(tagTitle, globalId);
          return globalId;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            globalId -> ifViewAttachedWithLockCheck(view -> view.onNewNoteCreated(globalId)));
  }

  @Override
  void renameTag(String oldTag, String newTag) {
    // Fire-and-forget: no result or error is passed back to the view from here.
    ObservableCompat.runAsync(() -> tagObjDao.replaceTagFromTagsI(oldTag, newTag));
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
  NoteObj getNote(String globalId) {
    return noteObjDao.get(globalId);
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
    // The query must be stored before loadList, which reads it through getSearchQuery.
    searchQuery = query;
    loadList();
  }

  @Override
  public void detachView(boolean retainInstance) {
    super.detachView(retainInstance);
    // Disposing after detach stops a pending list from being delivered to a view that is gone.
    if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
      loadListDisposable.dispose();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BasisChangedEvent event) {
    ifViewAttachedWithLockCheck(view -> view.changeBasisVisibility(event.isVisible()));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SelectionChangedEvent event) {
    // Selections of other types are ignored; only tag selections move the current tag.
    if (event.getType() == SelectionChangedEvent.TYPE.TAG) {
      ifViewAttachedWithLockCheck(view -> view.onCurrentTagChanged(event.getGlobalId()));
    }
  }
}
