/*
 * Integer constants naming activity work modes. All five values are distinct, so they can serve as
 * separate switch cases.
 */
package com.taldevo.nimbusnote.material.v4.utils;

/**
 * {@link android.app.Activity} work mode.
 */
public class Mode {

	public static final int FIRST_PANEL_FULL_SCREEN = 10105;
	public static final int PANEL = 10104;

	public static final int ONE_PANEL_ACTIVITY = 10101;

	public static final int ONE_PANEL_ACTIVITY_TABLET_SUPPORT = 10109;

	public static final int NEW_SCREEN = 10108;

}
