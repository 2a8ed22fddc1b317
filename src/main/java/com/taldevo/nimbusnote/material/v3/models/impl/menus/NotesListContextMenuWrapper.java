/*
 * Builds and shows the long-press menu for a note, then runs the chosen action.
 * getAvailableNoteOperationList reads the database and the note's state to choose entries: folder
 * count, stored location, sync state, account mode and any reminder all shape the list.
 * showContextMenu shows the labels in a themed list dialog and maps the picked position back to an
 * id. onContextItemSelected sends that id to NoteOperator, or, for a folder move, also switches
 * the main screen to the target folder. Some ids stand for both a "set" and a "change" label,
 * since both go to the same operation.
 */
package com.taldevo.nimbusnote.material.v3.models.impl.menus;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.beans.Reminder;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.fragments.AllNotesListFragment;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.models.sdk.FolderOperator;
import com.taldevo.nimbusnote.material.v3.models.sdk.NoteOperator;
import com.taldevo.nimbusnote.synchronization.SyncLog;
import co.lorretia.core.utils.ThemeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotesListContextMenuWrapper {

    public static void showContextMenu(final Context context, final Note note) {
        // Labels are the keys and ids the values, kept in insertion order; the copied items array
        // therefore lines up with dialog positions.
        final Map<String, Integer> availableOperationList = getAvailableNoteOperationList(context, note);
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
        builder.theme(theme);
        builder.items(items);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                // Every items[i] is a key of the map, so the lookup never yields null before
                // unboxing.
                int menuId = availableOperationList.get(items[i]);
                onContextItemSelected(context, note, menuId);
            }
        });
        builder.show();
    }

    private static Map<String, Integer> getAvailableNoteOperationList(Context context, Note note) {

        // LinkedHashMap order decides menu order. If two labels had the same text, the later put
        // would replace the id but keep the first position.
        Map<String, Integer> availableOperationSet = new LinkedHashMap<>();

        DBOperation db = App.getDBOperation();
        // The connection is opened on demand before the folder count and reminder queries below.
        if (!db.isOpenDBConnection()) db.openDBConnection();

        availableOperationSet.put(context.getString(R.string.text_edit_note), 110);

        // Moving a note needs somewhere to move it, so "change folder" (111) appears only when
        // more than one folder exists.
        if (db.getFolderCount() > 1) {
            availableOperationSet.put(context.getString(R.string.text_change_folder), 111);
        }

        availableOperationSet.put(context.getString(R.string.text_create_shortcut), 112);
        availableOperationSet.put(context.getString(R.string.text_delete), 113);
        availableOperationSet.put(context.getString(R.string.text_note_info), 114);

        // A location of exactly 0,0 on both axes is read as "no place set". Either way the entry
        // uses id 115, so both labels reach changeGeoPlace.
        if (note.getLatitude() == 0 && note.getLongitude() == 0) {
            availableOperationSet.put(context.getString(R.string.text_set_place), 115);
        } else {
            availableOperationSet.put(context.getString(R.string.text_change_place), 115);
        }

        // The shared link (124) is offered only outside the offline account and only for notes
        // already synced.
        if (!Account.UNIQUE_USER_NAME.equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {
            if (note.isSynced()) {
                availableOperationSet.put(context.getString(R.string.text_get_shared_link), 124);
            }
        }

        // With a reminder flag set, the entries offer to change the existing reminder: a date that
        // is neither empty nor "0" means a time reminder (125), else a non-empty phone means a
        // phone reminder (129), else it is treated as a place reminder (126). A delete entry (127)
        // is added too. If the flag is set but no reminder row is found, no reminder entries
        // appear at all.
        if (note.isHasReminder()) {
            if (!db.isOpenDBConnection()) db.openDBConnection();
            Reminder reminder = db.getReminderByParentGlobalId(note.getGlobalId());
            if (reminder != null) {
                if (reminder.date != null && !reminder.date.equals("") && !reminder.date.equals("0")) {
                    availableOperationSet.put(context.getString(R.string.text_change_time_reminder), 125);
                } else if (reminder.phone != null && !reminder.phone.equals("")) {
                    availableOperationSet.put(context.getString(R.string.text_change_phone_reminder), 129);
                } else {
                    availableOperationSet.put(context.getString(R.string.text_change_place_reminer), 126);
                }
                availableOperationSet.put(context.getString(R.string.text_delete_reminder), 127);
            }
        } else {
            // Without a reminder, all three kinds can be set. They reuse ids 125, 126 and 129, so
            // "set" and "change" reach the same operator methods.
            availableOperationSet.put(context.getString(R.string.text_set_time_reminder), 125);
            availableOperationSet.put(context.getString(R.string.text_set_place_reminder), 126);
            availableOperationSet.put(context.getString(R.string.text_phone_reminder), 129);
        }

        return availableOperationSet;
    }

    /**
     * Dispatch context item selection event to specified note operation
     *
     */
    private static void onContextItemSelected(final Context context, final Note note, int menuItemId) {
        // Each case matches an id from getAvailableNoteOperationList; unmatched ids fall through
        // and do nothing.
        switch (menuItemId) {
            // edit note
            case 110: {
                NoteOperator.edit(context, note);
                break;
            }
            case 111: {
                // After the move, the callback remembers the destination as the last open folder
                // and replaces the main content with that folder's note list. The context must
                // implement IContentManager or the cast fails.
                NoteOperator.changeFolder(context, note, new NoteOperator.Callback() {
                    @Override
                    public void callback(String folderGlobalId) {
                        FolderOperator.saveLastOpenFolder(folderGlobalId);
                        IContentManager manager = (IContentManager) context;
                        manager.setMainContent(
                                AllNotesListFragment.newInstance(folderGlobalId, AllNotesListFragment.MODE.FOLDER_NOTES));
                    }
                });

                break;
            }
            case 112: {
                NoteOperator.createShortcut(context, note);
                break;
            }
            case 113: {
                NoteOperator.delete(context, note, true);
                break;
            }
            case 114: {
                NoteOperator.info(context, note);
                break;
            }
            case 115: {
                NoteOperator.changeGeoPlace(context, note);
                break;
            }
            case 124: {
                NoteOperator.share(context, note);
                break;
            }
            case 125: {
                NoteOperator.timeReminder(context, note);
                break;
            }
            case 127: {
                // The same code FolderOperator passes to updateFolder and deleteFolder.
                NoteOperator.deleteReminder(context, note, SyncLog.WRITE_TRUE);
                break;
            }
            case 126: {
                NoteOperator.placeReminder(context, note);
                break;
            }
            case 129: {
                NoteOperator.phoneReminder(context, note);
                break;
            }
        }
    }
}
