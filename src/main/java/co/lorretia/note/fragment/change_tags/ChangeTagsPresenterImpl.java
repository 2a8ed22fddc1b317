/*
 * Does the tag screen's data work: list loads, search, tag creation, and attaching or detaching
 * tags on the note. Each step reads the note id from the attached view when it runs. With no view,
 * loads pass a null id and edits skip their write. Every step except updateNote delivers its
 * result on the main thread. Edits set isTagsChanged and reload the lists, searched when a query
 * is set; updateNote saves the note, clears the flag and notifies the view. Only one list load is
 * live at a time, through loadListDisposable.
 */
package co.lorretia.note.fragment.change_tags;

import android.annotation.SuppressLint;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.tables.TagObj;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ChangeTagsPresenterImpl extends ChangeTagsPresenter {
    @Override
    void loadList() {
        // Cancels an unfinished load so that an older result cannot overwrite a newer one;
        // loadSearchList shares this handle.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        loadListDisposable = ObservableCompat.getAsync()
                .map(ignored -> {
                    final ChangeTagsView view = getViewOrNull();
                    // With no view attached, the DAO receives a null note id.
                    final String noteId = view != null ? view.getCurrentNoteId() : null;

                    final List<TagObj> selectedTags = tagObjDao.getSelectedTags(noteId);
                    final List<TagObj> unselectedTags = tagObjDao.getUnselectedTags(noteId);

                    // Both lists travel in one array: index 0 holds the selected tags, index 1 the
                    // unselected.
                    return new List[]{selectedTags, unselectedTags};
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataArray -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(dataArray[0], dataArray[1])));
    }

    /**
     * Last query from the view: null until first set, "" after search is closed.
     */
    private String searchQuery;

    @Override
    String getSearchQuery() {
        return searchQuery;
    }

    @Override
    void searchQuery(String searchQuery) {
        this.searchQuery = searchQuery;

        loadSearchList();
    }

    private void loadSearchList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        loadListDisposable = ObservableCompat.getAsync()
                .map(ignored -> {
                    final ChangeTagsView view = getViewOrNull();
                    final String noteId = view != null ? view.getCurrentNoteId() : null;

                    // The same query narrows both the selected and the unselected list.
                    final List<TagObj> selectedTags = tagObjDao.getSelectedTagsBySearchQuery(noteId, searchQuery);
                    final List<TagObj> unselectedTags = tagObjDao.getUnselectedTagsBySearchQuery(noteId, searchQuery);

                    return new List[]{selectedTags, unselectedTags};
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataArray -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(dataArray[0], dataArray[1])));

        // Runs immediately, before the searched lists arrive, so the adapter filters the items it
        // already holds.
        ifViewAttachedWithLockCheck(view -> view.onFilterList(searchQuery));
    }

    /**
     * Marks the note changed, creates the tag, then attaches it to the note if a view is attached;
     * the title returns to the view, which reloads and scrolls to it.
     */
    @SuppressLint("CheckResult")
    @Override
    void addNewTag(String tagTitle) {
        ObservableCompat.getAsync()
                .map(ignored -> {
                    isTagsChanged = true;
                    tagObjDao.createTagFromTagsI(tagTitle);

                    final ChangeTagsView view = getViewOrNull();
                    if (view != null) {
                        final String noteId = view.getCurrentNoteId();
                        noteObjDao.addTagToNoteFromChangeTagsI(noteId, tagTitle);
                    }

                    return tagTitle;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(title -> ifViewAttachedWithLockCheck(view -> view.onAfterTagCreated(title)));
    }

    /**
     * Set by every add or remove and cleared only by updateNote; back navigation reads it to
     * decide whether to save.
     */
    public boolean isTagsChanged;

    /**
     * Attaches an existing tag, then reloads. A query with non-space text reloads the searched
     * lists, so the search survives the toggle; a null, empty or all-space query reloads the full
     * lists.
     */
    @SuppressLint("CheckResult")
    @Override
    void addTagToNote(String tagTitle) {
        ObservableCompat.getAsync()
                .map(ignored -> {
                    isTagsChanged = true;

                    final ChangeTagsView view = getViewOrNull();
                    if (view != null) {
                        final String noteId = view.getCurrentNoteId();
                        noteObjDao.addTagToNoteFromChangeTagsI(noteId, tagTitle);
                    }

                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    ifViewAttachedWithLockCheck(view -> {
                        if (StringUtils.isNotEmptyWithTrim(searchQuery)) {
                            loadSearchList();
                        } else {
                            loadList();
                        }
                    });
                });
    }

    /**
     * Mirrors addTagToNote, but detaches the tag before the same reload.
     */
    @SuppressLint("CheckResult")
    @Override
    void removeTagFromNote(String tagTitle) {
        ObservableCompat.getAsync()
                .map(ignored -> {
                    isTagsChanged = true;

                    final ChangeTagsView view = getViewOrNull();
                    if (view != null) {
                        final String noteId = view.getCurrentNoteId();
                        noteObjDao.deleteTagFromNoteFromChangeTagsI(noteId, tagTitle);
                    }

                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    ifViewAttachedWithLockCheck(view -> {
                        if (StringUtils.isNotEmptyWithTrim(searchQuery)) {
                            loadSearchList();
                        } else {
                            loadList();
                        }
                    });
                });
    }

    @Override
    boolean isTagsChanged() {
        return isTagsChanged;
    }

    /**
     * Saves the note, then resets the flag before onNoteUpdated, so the fragment's next back press
     * is not taken as another save.
     */
    @SuppressLint("CheckResult")
    @Override
    void updateNote() {
        ObservableCompat.get().map(ignored -> {
            final ChangeTagsView view = getViewOrNull();
            if (view != null) {
                final String noteId = view.getCurrentNoteId();
                noteObjDao.updateNoteFromChangeTagsI(noteId);
            }

            return true;
        }).subscribe(success -> {
            isTagsChanged = false;
            ifViewAttachedWithLockCheck(ChangeTagsView::onNoteUpdated);
        });
    }

    /**
     * Asks the workspace on every call, so the answer reflects its current edit permission.
     */
    @Override
    boolean canEdit() {
        return WorkSpaceManager.canEdit();
    }

    private Disposable loadListDisposable;

    /**
     * Cancels a pending list load so its result is not delivered after detach; the one-shot edits
     * are not tracked here.
     */
    @Override
    public void detachView() {
        super.detachView();

        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
