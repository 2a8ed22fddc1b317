/*
 * Shows a two-entry long-press menu for a tag, "create new note" (102) and "delete" (104), in a
 * themed list dialog, and sends the picked id to the matching TagOperator call.
 */
package com.taldevo.nimbusnote.material.v3.models.impl.menus;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.models.sdk.TagOperator;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.utils.TagListItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class TagsListFragmentContextMenuWrapper {

    //region Public methods

    public static void showContextMenu(final Context context, final TagListItem tagListItem) {
        // Unlike the folder and note menus, the entries here do not depend on the item, so only
        // the context is needed to read the labels.
        final Map<String, Integer> availableOperationList = getTagOperationList(context);
        final Object[] keys = availableOperationList.keySet().toArray();
        final String[] items = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            items[i] = (String) keys[i];
        }

        final Theme theme;
        if (ThemeUtils.isDarkTheme()) {
            theme = Theme.DARK;
        } else {
            theme = Theme.LIGHT;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(items);
        builder.theme(theme);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                // items holds the map's own keys, so the lookup always finds an id to unbox.
                int menuId = availableOperationList.get(items[i]);
                onContextItemSelected(context, tagListItem, menuId);
            }
        });
        builder.show();
    }

    //endregion

    //region Private methods

    private static Map<String, Integer> getTagOperationList(Context context) {
        // Insertion order gives the on-screen order. The ids only need to match the switch in
        // onContextItemSelected; they reuse numbers from the folder menu but are dispatched to tag
        // operations.
        Map<String, Integer> operationList = new LinkedHashMap<>();

        operationList.put(context.getString(R.string.text_create_new_note), 102);
        operationList.put(context.getString(R.string.text_delete), 104);

        return operationList;
    }

    private static void onContextItemSelected(Context context, TagListItem tag, int menuItemId) {
        switch (menuItemId) {
            case 102: {
                TagOperator.newNote(context, tag);
                break;
            }
            case 104: {
                TagOperator.deleteTag(context, tag);
                break;
            }
        }
    }

    //endregion
}
