/*
 * Declares the contract for a tags panel presenter bound to a TagsView. It covers loading and
 * searching the tag list, sorting, creating tags and notes that carry a tag, and renaming,
 * trashing, erasing and restoring tags. It also tracks the create-tag tooltip, looks up tags and
 * notes, and reports whether editing is allowed.
 */
package co.lorretia.note.fragment.tags;

import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.fragment.BasePanelPresenter;

abstract class TagsPresenter extends BasePanelPresenter<TagsView> {

  abstract void loadList();

  abstract String getSearchQuery();

  abstract void searchQuery(String query);

  abstract void changeTagsSort(int sortType);

  abstract void createNewTag(final String title);

  abstract void createNewNoteWithTag(final String tagTitle);

  abstract void renameTag(final String oldTag, final String newTag);

  abstract void moveToTrashTag(final String tag);

  abstract void eraseTag(final String tag);

  abstract void restoreTag(final String tag);

  abstract void setCreateTagTooltipAsShowed();

  abstract boolean isShowedCreateTagTooltip();

  abstract boolean checkIfTagInTrashOrRemoved(final String tag);

  abstract TagObj getTag(final String tagTitle);

  abstract NoteObj getNote(final String globalId);

  abstract boolean canEdit();
}
