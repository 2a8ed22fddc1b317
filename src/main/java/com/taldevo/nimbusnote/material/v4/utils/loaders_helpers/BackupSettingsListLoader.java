/*
 * Builds a new two-row list for backup settings, export first and import second. Each row gets a
 * title and a sub-text from string resources, type 2, state false and no selection. Ids start at 0
 * here, unlike the about and sync loaders, which start at 1.
 */
package com.taldevo.nimbusnote.material.v4.utils.loaders_helpers;

import android.content.Context;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.adapter.settings.SettingListItem;

import java.util.ArrayList;
import java.util.List;

public class BackupSettingsListLoader {

    public static List<SettingListItem> getListData(Context ctx) {

        List<SettingListItem> list = new ArrayList<>();
        list.add(new SettingListItem()
                .setId(0)
                .setText(getString(ctx, R.string.text_export))
                .setSubText(getString(ctx, R.string.text_export_notes_from_zip))
                .setType(2)
                .setState(false)
                .setSelectInList(false));

        list.add(new SettingListItem()
                .setId(1)
                .setText(getString(ctx, R.string.text_import))
                .setSubText(getString(ctx, R.string.text_import_notes_from_zip))
                .setType(2)
                .setState(false)
                .setSelectInList(false));

        return list;
    }

    /**
     * Loads the text for a string resource id through the context's resources.
     */
    private static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

}
