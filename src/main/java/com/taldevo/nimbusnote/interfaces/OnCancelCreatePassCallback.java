/*
 * Single no-argument callback that fires when a create-password dialog is cancelled.
 */
package com.taldevo.nimbusnote.interfaces;

public interface OnCancelCreatePassCallback {
	void onCancelCreatePassDialog();
}
