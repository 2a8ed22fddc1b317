/*
 * Supplies a MaterialDialog builder preset with the app's dialog theme, primary-coloured buttons
 * and widgets, and listeners that hide the soft keyboard when the dialog is dismissed or
 * cancelled. Callers add content and then build or show it.
 */
package com.taldevo.nimbusnote.material.v4.ui.dialogs;

import ablack13.blackhole_core.utils.KeyboardHelper;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;

public class BaseDialogCompat {

    public static MaterialDialog.Builder getIntance(Context context){
        // context must be an Activity, because both listeners cast it.
        return new MaterialDialog.Builder(context)
                .theme(ThemeUtils.getMaterialDialogTheme())
                .widgetColorRes(R.color.primary)
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .neutralColorRes(R.color.primary)
                .dismissListener(dialogInterface -> KeyboardHelper.hide(((Activity) context)))
                .cancelListener(di -> KeyboardHelper.hide(((Activity) context)));
    }

}
