package com.taldevo.nimbusnote.material.v3.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The 3.x screens' keyboard calls: the current app's KeyboardHelper (show), and hiding the
 * keyboard that a given view has opened.
 */
public class KeyboardHelper extends co.lorretia.core.utils.KeyboardHelper {

    public static void hide(Context context, View view) {
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
