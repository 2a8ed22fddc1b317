/*
 * Does the data work for the tag screen: loading the note's selected and unselected tags,
 * filtering them by a query, creating, attaching and detaching tags, and saving the note. Each
 * operation runs DAO calls inside an ObservableCompat chain and reports to the view through
 * ifViewAttachedWithLockCheck. All of them except updateNote deliver on the Android main thread.
 * Both list loads share loadListDisposable, so a new load cancels the one still pending. Each tag
 * write sets isTagsChanged, which the fragment checks on back press and updateNote clears.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.change_tags;

import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ChangeTagsPresenterImpl extends ChangeTagsPresenter {

    /**
     * Shared by loadList and loadSearchList, so either one cancels a pending load from the other.
     */
    private Disposable loadListDisposable;

    /**
     * Null until searchQuery is first called.
     */
    private String searchQuery;
    public boolean isTagsChanged;

    @Override
    void loadList() {
        // Cancels the earlier load so that its results cannot arrive after, and overwrite, the
        // newer lists.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        loadListDisposable =
                ObservableCompat.getAsync()
                        .map(i -> {
                            // The note id is read when the chain runs. If the view is detached by
                            // then, the DAO is queried with a null id.
                            final ChangeTagsView view = getViewOrNull();
                            String currentNoteId = null;
                            if (view != null) {
                                currentNoteId = view.getCurrentNoteId();
                            }
                            List<TagObj> noteTags = tagObjDao.getSelectedTags(currentNoteId);
                            List<TagObj> unselectedTags = tagObjDao.getUnselectedTags(currentNoteId);

                            // Index 0 holds the tags on the note and index 1 the others, matching
                            // the arguments of onListDataLoaded.
                            return new List[]{noteTags, unselectedTags};
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(lists -> {
                                    ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(lists[0], lists[1]));
                                }
                        );
    }

    @Override
    String getSearchQuery() {
        return searchQuery;
    }

    @Override
    void searchQuery(String text) {
        searchQuery = text;
        loadSearchList();
    }

    private void loadSearchList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        loadListDisposable =
                ObservableCompat.getAsync()
                        .map(i -> {
                            final ChangeTagsView view = getViewOrNull();
                            String currentNoteId = null;
                            if (view != null) {
                                currentNoteId = view.getCurrentNoteId();
                            }
                            List<TagObj> noteTags = tagObjDao.getSelectedTagsBySearchQuery(currentNoteId, searchQuery);
                            List<TagObj> unselectedTags = tagObjDao.getUnselectedTagsBySearchQuery(currentNoteId, searchQuery);

                            return new List[]{noteTags, unselectedTags};
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(lists -> {
                                    ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(lists[0], lists[1]));
                                }
                        );
        // Runs right away, before the query's results arrive, so the adapter filters its current
        // items in the meantime.
        ifViewAttachedWithLockCheck(view -> view.onFilterList(searchQuery));
    }

    @Override
    void addNewTag(String tagTitle) {
        ObservableCompat.getAsync()
                .map(i -> {
                    // Set before the DAO write, so a back press during the write already triggers
                    // updateNote.
                    isTagsChanged = true;
                    tagObjDao.createTagFromTagsI(tagTitle);
                    // If the view is gone, the tag is still created but not attached to any note.
                    final ChangeTagsView view = getViewOrNull();
                    if (view != null) {
                        noteObjDao.addTagToNoteFromChangeTagsI(view.getCurrentNoteId(), tagTitle);
                    }
                    return tagTitle;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(title -> ifViewAttachedWithLockCheck(view -> view.onAfterTagCreated(title)));
    }

    @Override
    void addTagToNote(String tagTitle) {
        ObservableCompat.getAsync()
                .map(i -> {
                    isTagsChanged = true;
                    final ChangeTagsView view = getViewOrNull();
                    if (view != null) {
                        noteObjDao.addTagToNoteFromChangeTagsI(view.getCurrentNoteId(), tagTitle);
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> ifViewAttachedWithLockCheck(view -> {
                    // Reloads whichever list view is active. A query of only spaces counts as
                    // empty, so it takes loadList.
                    if (StringUtils.isNotEmptyWithTrim(searchQuery)) {
                        loadSearchList();
                    } else {
                        loadList();
                    }
                }));
    }

    @Override
    void removeTagFromNote(String tagTitle) {
        ObservableCompat.getAsync()
                .map(i -> {
                    isTagsChanged = true;
                    final ChangeTagsView view = getViewOrNull();
                    if (view != null) {
                        noteObjDao.deleteTagFromNoteFromChangeTagsI(view.getCurrentNoteId(), tagTitle);
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> ifViewAttachedWithLockCheck(view -> {
                    if (StringUtils.isNotEmptyWithTrim(searchQuery)) {
                        loadSearchList();
                    } else {
                        loadList();
                    }
                }));
    }

    @Override
    boolean isTagsChanged() {
        return isTagsChanged;
    }

    @Override
    void updateNote() {
        ObservableCompat.get()
                .map(i -> {
                    final ChangeTagsView view = getViewOrNull();
                    if (view != null) {
                        noteObjDao.updateNoteFromChangeTagsI(view.getCurrentNoteId());
                    }
                    return true;
                })
                .subscribe(i -> {
                    // Cleared before notifying the view, so the fragment's repeated back press is
                    // not turned into another save.
                    isTagsChanged = false;
                    ifViewAttachedWithLockCheck(ChangeTagsView::onNoteUpdated);
                });
    }

    @Override
    public void detachView() {
        super.detachView();
        // Only the pending list load is cancelled. The tag write chains are not held in a field.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
