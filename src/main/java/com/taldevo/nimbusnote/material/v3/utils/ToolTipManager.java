package com.taldevo.nimbusnote.material.v3.utils;

import android.app.Activity;

import co.lorretia.note.utils.TooltipManager;

import com.bvblogic.nimbusnote.R;

/**
 * The 3.x hints: after the tutorial and on the notes list, a hint that the toolbar's view-mode
 * menu changes how notes are listed (shown as the current app's tooltip snackbar).
 */
public class ToolTipManager {

    public static void showNotesListViewModeToolTip(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TooltipManager.showTooltipAsSnackbar(activity.findViewById(android.R.id.content),
                R.string.old_tooltip_notes_list_view_mode, R.string.text_got_it, 0);
    }
}
