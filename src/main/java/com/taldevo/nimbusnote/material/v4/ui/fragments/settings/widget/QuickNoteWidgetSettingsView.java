/*
 * Defines what the quick note widget settings screen must offer its presenter: taking the loaded
 * setting items, reacting when too many items are selected, and supplying its widget id.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.widget;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

interface QuickNoteWidgetSettingsView extends BaseView {

  /**
   * Item kind codes, numbered consecutively from 101 to 108, one per kind of quick note entry.
   */
  int TEXT_ITEM = 101;
  int TODO_ITEM = 102;
  int PHOTO_ITEM = 103;
  int AUDIO_ITEM = 104;
  int VIDEO_ITEM = 105;
  int PAINTER_ITEM = 106;
  int TIME_REMINDER_ITEM = 107;
  int PLACE_REMINDER_ITEM = 108;

  void onListDataLoaded(final List<SettingListItem> items);

  void onMaxSelectedItemsError();

  int getAppWidgetId();

}
