/*
 * Defines what the editor settings presenter calls on its view; the ids 101 to 105 tag each list
 * item so the fragment can route clicks.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.editor;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

public interface EditorSettingsView extends BaseView {
	int IMAGE_QUALITY = 101;
	int SCALE_IMAGES = 102;
	int DEFAULT_TAGS = 103;
	int AUTOSAVE = 104;
	int OPEN_APP_AFTER_SHARED = 105;

	void onListDataLoaded(List<SettingListItem> data);

	boolean isTablet();
}
