/*
 * Builds a new two-row sync settings list whose values come from NimbusSDK's account manager at
 * call time. The list is a snapshot, so it must be rebuilt after those settings change to show
 * their new values. The first row carries the wifi-only flag as its state, and the second row
 * shows the current sync type's name as its sub-text.
 */
package com.taldevo.nimbusnote.material.v4.utils.loaders_helpers;

import android.content.Context;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.adapter.settings.SettingListItem;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.ArrayList;
import java.util.List;

public class SyncSettingsListLoader {

    public static List<SettingListItem> getListData(Context ctx) {

        List<SettingListItem> list = new ArrayList<>();
        // Type 4 row whose state is getSyncUseWifiOnly() as read when the list is built.
        list.add(
                new SettingListItem()
                        .setId(1)
                        .setText( getString(ctx, R.string.text_use_wifi_only))
                        .setSubText(getString(ctx, R.string.text_no_cellular_network_using))
                        .setType(4)
                        .setState(NimbusSDK.getAccountManager().getSyncUseWifiOnly())
                        .setSelectInList(false)
        );

        // The array resource needs at least two entries: index 0 is shown when
        // getSyncTypeIsHeader() returns true, index 1 otherwise. With fewer entries the lookup
        // throws ArrayIndexOutOfBoundsException.
        String[] types = getSyncTypes(ctx);
        list.add(
                new SettingListItem()
                        .setId(2)
                        .setText(getString(ctx, R.string.text_synchronization_type))
                        .setSubText(NimbusSDK.getAccountManager().getSyncTypeIsHeader() ? types[0] : types[1])
                        .setType(2)
                        .setState(false)
                        .setSelectInList(false)
        );
        return list;
    }


    private static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }


    /**
     * Loads the string array that names the sync types.
     */
    private static String[] getSyncTypes(Context ctx) {
        return ctx.getResources().getStringArray(R.array.types_sync_settings);
    }

}
