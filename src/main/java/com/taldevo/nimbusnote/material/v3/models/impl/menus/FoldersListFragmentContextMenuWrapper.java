/*
 * Builds and shows the long-press menu for a folder in the folders list, then runs the chosen
 * action. showContextMenu asks getAvailableFolderOperationList for an ordered map from label to
 * numeric id, and shows the labels in a themed list dialog. When the user picks an entry, the
 * callback turns its position back into the id, and onContextItemSelected sends that id to the
 * matching FolderOperator call. Ids are tied to actions only by the map and the switch, so both
 * must change together.
 */
package com.taldevo.nimbusnote.material.v3.models.impl.menus;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.material.v3.models.sdk.FolderOperator;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class FoldersListFragmentContextMenuWrapper {

    public static void showContextMenu(Context context, GroupItem item) {
        // Keys are the localized labels shown to the user and values are the ids the dispatcher
        // switches on. Because the labels are the keys, two actions whose strings are identical
        // would share one entry.
        final Map<String, Integer> availableOperationList = getAvailableFolderOperationList(context, item);
        // The map's keys are copied into a String array in insertion order, so items[i] is the
        // label at dialog position i.
        final Object[] keys = availableOperationList.keySet().toArray();
        final String[] items = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            items[i] = (String) keys[i];
        }

        // The dialog theme follows the app's current dark or light setting.
        final Theme theme;
        if (ThemeUtils.isDarkTheme()) {
            theme = Theme.DARK;
        } else {
            theme = Theme.LIGHT;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(theme);
        builder.items(items);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                // items came from the map's own key set, so get never returns null here and
                // unboxing to int is safe; position i maps back through items[i] to its id.
                int menuId = availableOperationList.get(items[i]);
                onContextItemSelected(context, item, menuId);
            }
        });
        builder.show();
    }

    /**
     * Collect available menu item set for context menu due to folder type
     *
     */
    private static Map<String, Integer> getAvailableFolderOperationList(Context context, GroupItem item) {

        // LinkedHashMap keeps put order, which becomes the on-screen order of the menu entries.
        Map<String, Integer> availableOperationSet = new LinkedHashMap<String, Integer>();

        // The default folder gets a "clear" entry (121) in place of rename (103) and delete (104),
        // so it can be emptied but never renamed or removed from this menu.
        if (item.getGroupFolder().getGlobalId().equalsIgnoreCase(Account.DEFAULT_FOLDER)) {
            availableOperationSet.put(context.getString(R.string.text_create_new_note), 102);
            availableOperationSet.put(context.getString(R.string.text_create_subfolder), 128);
            availableOperationSet.put(context.getString(R.string.text_clear_folder), 121);
        } else {
            availableOperationSet.put(context.getString(R.string.text_create_new_note), 102);
            availableOperationSet.put(context.getString(R.string.text_create_subfolder), 128);
            availableOperationSet.put(context.getString(R.string.text_rename_folder), 103);
            availableOperationSet.put(context.getString(R.string.text_delete_folder), 104);
        }

        // The shared-link entry is offered only to a signed-in user, never to the offline account,
        // and only for top-level folders (level 0). For example, an online user's root non-default
        // folder gets five entries: new note, subfolder, rename, delete, shared link.
        if (!Account.UNIQUE_USER_NAME.equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {
            if (item.getGroupFolder().getLevel() == 0) {
                availableOperationSet.put(context.getString(R.string.text_get_shared_link), 124);
            }
        }

        return availableOperationSet;
    }

    /**
     * Dispatch context item selection event to specified folder operation
     *
     */
    private static void onContextItemSelected(Context context, GroupItem item, int menuItemId) {
        // Each case matches an id put by getAvailableFolderOperationList; an id with no case does
        // nothing.
        switch (menuItemId) {
            case 102: {
                FolderOperator.newNote(context, item);
                break;
            }
            case 128: {
                FolderOperator.newSubfolder(context, item);
                break;
            }
            case 121: {
                FolderOperator.clearMyNotesFolder();
                break;
            }
            case 103: {
                FolderOperator.renameFolder(context, item);
                break;
            }
            case 104: {
                FolderOperator.deleteFolder(context, item);
                break;
            }
            case 124: {
                FolderOperator.shareFolder(context, item);
            }
        }
    }
}
