/*
 * Builds a new three-row list for an about screen from string resources: version, licences and
 * changelog. Every row has type 1, state false and no sub-text, and only the version row is marked
 * as selected in the list.
 */
package com.taldevo.nimbusnote.material.v4.utils.loaders_helpers;

import android.content.Context;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.adapter.settings.SettingListItem;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AboutUsListLoaderHelper {

    public static List<SettingListItem> getListData(Context context) {

        List<SettingListItem> list = new ArrayList<>();
        list.add(new SettingListItem()
                .setId(1)
                .setText(getString(context, R.string.text_version_about_us_activity))
                .setSubText(null)
                .setType(1)
                .setState(false)
                .setSelectInList(true));
        list.add(new SettingListItem()
                .setId(2)
                .setText(getString(context, R.string.text_licences_about_us_activity))
                .setSubText(null)
                .setType(1)
                .setState(false)
                .setSelectInList(false));
        // context.getString resolves through the same resources as the private getString helper,
        // so the changelog row gets its text the same way as the other rows.
        list.add(new SettingListItem()
                .setId(3)
                .setText(context.getString(R.string.text_changelog))
                .setSubText(null)
                .setType(1)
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
