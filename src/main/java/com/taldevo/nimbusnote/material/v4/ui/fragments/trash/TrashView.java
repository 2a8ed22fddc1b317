/*
 * Contract the trash presenter relies on: the view supplies the current folder id used by every
 * folder-scoped query and receives loaded notes, restore notifications and visibility changes.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.trash;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

interface TrashView extends BaseView {


    String getCurrentFolderId();


    void changeBasisVisibility(boolean isVisible);

    void loadFolderNotes(String parentId);

    void onNotesLoaded(OrderedCollection<NoteObj> notes);

    void onAllDataRestoredFromTrash();

    void onFolderRestoredFromTrash();

    void onItemsRestoredFromTrash();
}
