/*
 * Callback for the unlock dialog: submit passes the entered password, cancel takes nothing.
 */
package com.taldevo.nimbusnote.core;

public interface AccessDialogCallback {
	void onSubmitAccessDialog(String password);
	void onCancelAccessDialog();
}
