package co.lorretia.note.fragment.tags_change;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.TagObjDao;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.fragment.BasePanelPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Loads the tags of the workspace with those of the notes, and writes the chosen set back to every
 * note of the options.
 */
public abstract class ChangeTagsPresenter extends BasePanelPresenter<ChangeTagsView> {

    private Disposable loadDisposable;

    /**
     * Set when the last load of the list failed: the picker then lacks the notes' tags.
     */
    private boolean loadFailed;

    /**
     * The workspace whose tags and notes are edited; null for the current one.
     */
    public abstract String getWorkSpaceId();

    private TagObjDao tagDao() {
        return DaoProvider.getTagObjDao(getWorkSpaceId());
    }

    private NoteObjDao noteDao() {
        return DaoProvider.getNoteObjDao(getWorkSpaceId());
    }

    private List<String> noteTags(String noteGlobalId) {
        NoteObj note = noteDao().get(noteGlobalId);
        List<String> tags = note == null ? null : note.getTags();
        return tags == null ? Collections.emptyList() : tags;
    }

    public void loadList(ChangeTagsOptions options) {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadFailed = false;
        loadDisposable = ObservableCompat.getAsync()
                .map(ignored -> {
                    // The tags the Tags screen lists: trashed and erased ones are not offered.
                    List<TagObj> allTags = tagDao().getVisibleTags();
                    List<TagObj> noteTags = new ArrayList<>();
                    // A tag counts as the notes' when every note of the options carries it; the
                    // same instances go to both lists, so the picker can match them.
                    List<List<String>> tagsOfNotes = new ArrayList<>();
                    for (String noteId : options.getNotes()) {
                        tagsOfNotes.add(noteTags(noteId));
                    }
                    for (TagObj tag : allTags) {
                        boolean onAll = !tagsOfNotes.isEmpty();
                        for (List<String> tags : tagsOfNotes) {
                            onAll &= tags.contains(tag.getTitle());
                        }
                        if (onAll) {
                            noteTags.add(tag);
                        }
                    }
                    return new List[]{allTags, noteTags};
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> ifViewAttachedWithLockCheck(view -> view.onLoadList(data[0], data[1])),
                        throwable -> {
                            loadFailed = true;
                            ifViewAttachedWithLockCheck(view -> view.onLoadList(new ArrayList<>(), new ArrayList<>()));
                        });
    }

    /**
     * Gives each note the chosen tags. A single note, or notes whose old tags are reset, drop the
     * tags left unchosen; other notes keep theirs. Nothing is written after the list failed to
     * load. The callback hears on the main thread whether the tags were written.
     */
    public void saveSelection(ChangeTagsOptions options, List<TagObj> tags, Function1<Boolean, Unit> result) {
        List<String> chosen = new ArrayList<>();
        for (TagObj tag : tags) {
            chosen.add(tag.getTitle());
        }
        boolean dropUnchosen = options.getResetOldTags() || options.getNotes().size() == 1;
        ObservableCompat.getAsync()
                .map(ignored -> {
                    if (loadFailed) {
                        return false;
                    }
                    NoteObjDao noteDao = noteDao();
                    for (String noteId : options.getNotes()) {
                        List<String> current = new ArrayList<>(noteTags(noteId));
                        for (String tag : chosen) {
                            if (!current.contains(tag)) {
                                noteDao.addTagToNoteFromChangeTagsI(noteId, tag);
                            }
                        }
                        if (dropUnchosen) {
                            for (String tag : current) {
                                if (!chosen.contains(tag)) {
                                    noteDao.deleteTagFromNoteFromChangeTagsI(noteId, tag);
                                }
                            }
                        }
                        noteDao.updateNoteFromChangeTagsI(noteId);
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result::invoke, throwable -> result.invoke(false));
    }

    /**
     * Adds the tag just created (known by its title) to the list.
     */
    public void addItem(String tagTitle) {
        ObservableCompat.getAsync()
                .map(ignored -> {
                    TagObj tag = tagDao().get(tagTitle);
                    return tag == null ? Collections.<TagObj>emptyList() : Collections.singletonList(tag);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    for (TagObj tag : found) {
                        ifViewAttachedWithLockCheck(view -> view.onLoadItem(tag));
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    public void detachView() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.detachView();
    }
}
