package com.taldevo.nimbusnote.material.v4.utils;

/**
 * There are arguments keys used for passing decedent {@link android.support.v4.app.Fragment}
 */
public interface FragmentArgs {

	/**
	 * FRAGMENT_NAME_ARG holds "fragment_arg". Always look keys up through these constants.
	 */
	String NOTE_GLOBAL_ID = "note_global_id";

	String NOTE_ARG = "note_arg";
	String FRAGMENT_NAME_ARG = "fragment_arg";

	String FRAGMENT_TABLET_SUPPORT_MODE = "fragment_tablet_support_mode";

	String FRAGMENT_ACTION = "fragment_action";
	String MODE_ARG = "mode_arg";
	String DATA_ARG = "data_arg";

}
