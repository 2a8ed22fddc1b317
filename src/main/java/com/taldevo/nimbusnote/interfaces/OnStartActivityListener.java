/*
 * Lets callers show a loading dialog, from a resource id or text, and hide it.
 */
package com.taldevo.nimbusnote.interfaces;

public interface OnStartActivityListener {
    void showLoadingDialog(int string_id);
    void showLoadingDialog(String text);
    void hideLoadingDialog();
}
