/*
 * Callbacks the tags presenter calls on the panel: list loads, tag selection, new tags and notes,
 * sort changes and basis visibility, plus a query for the current tag.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.tags;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;

import java.util.List;

interface TagsView extends BaseView {

  void onTagsListLoaded(final List<TagObj> list);

  void onCurrentTagChanged(String tagTitle);

  void onNewTagCreated(final String tagTitle);

  void onNewNoteCreated(final String globalId);

  String getCurrentTag();

  void onTagsSortChanged();

  void changeBasisVisibility(boolean visible);
}
