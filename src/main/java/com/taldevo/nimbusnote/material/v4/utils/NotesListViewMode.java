/*
 * Constants for the notes list layout, numbered 1 to 7, plus static accessors. The accessors read
 * and write the chosen layout and the show-tags flag through the shared AppConf instance.
 */
package com.taldevo.nimbusnote.material.v4.utils;

import com.taldevo.nimbusnote.utils.AppConf;

/**
 * {@link android.support.v7.widget.RecyclerView} Adapter View Mode.
 */
public class NotesListViewMode {

	public static final int TITLE_PREVIEW = 1;
	public static final int TITLE_PREVIEW_RIGHT = 2;
	public static final int TITLE_ONLY = 3;
	public static final int TITLE_DESC_PREVIEW = 4;
	public static final int TITLE_DESC_PREVIEW_RIGHT = 5;
	public static final int PLATES = 6;
	public static final int TITLE_DESC = 7;


	public static int getNotesListMode() {
		return AppConf.get().getNotesListMode();
	}

	/**
	 * The mode is stored as given, without a check against the constants above, so any int is
	 * accepted.
	 */
	public static void setNotesListMode(int mode) {
		AppConf.get().setNotesListMode(mode);
	}

	public static void setNotesListViewShowTags(boolean needTagsShow) {
		AppConf.get().setNotesListViewShowTags(needTagsShow);
	}

	public static boolean getNotesListViewShowTags() {
		return AppConf.get().getNotesListViewShowTags();
	}

}
