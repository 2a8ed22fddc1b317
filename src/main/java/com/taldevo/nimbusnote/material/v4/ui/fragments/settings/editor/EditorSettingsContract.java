/*
 * Groups the view and presenter interfaces of an editor settings screen: a presenter bound to a
 * Viewer offers loadListData, the Viewer receives setting items through onLoadListDataChanged, and
 * FragmentViewer adds fragment and toolbar roles on top.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.editor;

import ablack13.blackhole_core.BH_FragmentViewer;
import ablack13.blackhole_core.BH_Presenter;
import ablack13.blackhole_core.BH_Viewer;

import co.lorretia.note.adapter.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.contracts.ToolbarContract;
import co.lorretia.note.adapter.settings.SettingListItem;

import java.util.List;

public interface EditorSettingsContract {

	interface Viewer extends BH_Viewer, SelectionViewHolder.SelectionSupport {
		void onLoadListDataChanged(List<SettingListItem> data);
	}

	interface Presenter<T extends Viewer> extends BH_Presenter<T> {
		void loadListData();
	}

	interface FragmentViewer extends Viewer, BH_FragmentViewer, ToolbarContract.FragmentViewer {

	}
}
