/*
 * Carries out folder actions started from menus: creating root folders and subfolders, renaming,
 * clearing the default folder, deleting with undo, sharing and opening a folder's notes. The
 * create and rename dialogs validate the name on the UI thread, then write on a new thread through
 * DBOperation.updateFolder. Each write then records the folder as last opened and posts
 * UpdateFoldersListEvent so the list reloads. Deletion waits on a snackbar: the static
 * deletedFolderGlobalId holds the single pending folder, the list first hides it, and the row is
 * removed only when the snackbar goes away or is replaced, unless undo cleared the field first.
 * The dialog methods cast the context to NimbusActivity, and openFolderNotesList casts it to
 * IContentManager.
 */
package com.taldevo.nimbusnote.material.v3.models.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.fragments.AllNotesListFragment;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.KeyboardHelper;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateFoldersListEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateFoldersListWithoutFolderEvent;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.note.utils.NameValidation;
import com.taldevo.nimbusnote.utils.list.GroupItem;
import com.taldevo.nimbusnote.views.GetSharedLinkManager;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import de.greenrobot.event.EventBus;

public class FolderOperator {

    //region Fields

    // Folder awaiting deletion until the undo snackbar is dismissed
    private static String deletedFolderGlobalId;

    //endregion

    //region Public methods

    public static void addNewRootFolder(final Context context) {
        // The context must be a NimbusActivity; its inflater builds the text field placed in the
        // dialog.
        LayoutInflater inflater = ((NimbusActivity) context).getLayoutInflater();
        View addFolderView = inflater.inflate(R.layout.edit_text_material, null, false);
        final EditText editText = addFolderView.findViewById(R.id.et_text);

        new MaterialDialog.Builder(context)
                .theme(ThemeUtils.getMaterialDialogTheme())
                .title(context.getString(R.string.text_add_folder_folder_list_activity))
                .customView(addFolderView, true)
                .positiveText(context.getString(R.string.text_ok_change_tags_activity))
                .negativeText(context.getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The keyboard is hidden before the typed name is read and checked.
                        KeyboardHelper.hide(context, editText);

                        String strFolderName = editText.getText().toString();

                        NameValidation validation = new NameValidation(context);
                        // The name is checked against the "root" level, so duplicates are judged
                        // among top-level folders. If the check fails, nothing is written.
                        if (validation.isNameValidate(strFolderName, "folder", "root")) {
                            Thread thread = new Thread() {
                                public void run() {
                                    // No parent_id is put, which is what makes this a root folder;
                                    // the global id is freshly generated.
                                    ContentValues cvFolder = new ContentValues();
                                    cvFolder.put("global_id", IdGenerator.get(IdGenerator.ID.FOLDER));
                                    cvFolder.put("title", strFolderName);

                                    // updateFolder returns the folder's global id, which becomes
                                    // the last open folder before the list is told to refresh.
                                    String folderGlobalId = App.getDBOperation().updateFolder(cvFolder, SyncLog.WRITE_TRUE);
                                    FolderOperator.saveLastOpenFolder(folderGlobalId);

                                    final EventBus bus = App.getEventBus();
                                    bus.post(new UpdateFoldersListEvent());
                                }
                            };
                            thread.start();
                        }

                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        KeyboardHelper.hide(context, dialog.findViewById(R.id.et_text));

                        super.onNegative(dialog);
                    }
                })
                .show();

        // Called after show so the keyboard comes up for the dialog's text field.
        KeyboardHelper.show(context);
    }

    /**
     * Opening a folder replaces any tag selection: the tag is set to null in memory and saved as
     * null, so the folder alone is remembered as last opened.
     */
    public static void saveLastOpenFolder(String folderGlobalId) {
        Account.LAST_OPEN_FOLDER = folderGlobalId;
        Account.LAST_OPEN_TAG = null;

        App.getAppPreferences().putString("last_open_folder", Account.LAST_OPEN_FOLDER);
        App.getAppPreferences().putString("last_open_tag", Account.LAST_OPEN_TAG);
    }

    /**
     * Switches the screen to the folder's notes first, then creates a note with a new global id
     * whose parent is this folder and hands it to NoteOperator.createSimpleNote.
     */
    public static void newNote(Context context, GroupItem item) {
        openFolderNotesList(context, item.getGroupFolder().getGlobalId());

        Note note = new Note();
        note.setGlobalId(IdGenerator.get(IdGenerator.ID.NOTE));
        note.setParentId(item.getGroupFolder().getGlobalId());

        NoteOperator.createSimpleNote(context, note);
    }

    public static void newSubfolder(final Context context, final GroupItem item) {
        final Theme theme;
        if (ThemeUtils.isDarkTheme()) {
            theme = Theme.DARK;
        } else {
            theme = Theme.LIGHT;
        }

        LayoutInflater inflater = ((NimbusActivity) context).getLayoutInflater();
        View addFolderView = inflater.inflate(R.layout.edit_text_material, null, false);
        final EditText editText = addFolderView.findViewById(R.id.et_text);

        new MaterialDialog.Builder(context)
                .theme(theme)
                .title(context.getString(R.string.text_create_subfolder))
                .customView(addFolderView, true)
                .positiveText(context.getString(R.string.text_ok_change_tags_activity))
                .negativeText(context.getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        KeyboardHelper.hide(context, editText);

                        String strFolderName = editText.getText().toString();
                        NameValidation validation = new NameValidation(context);
                        // The name is validated against this folder's global id, the parent the
                        // new subfolder will sit under.
                        if (validation.isNameValidate(strFolderName, "folder", item.getGroupFolder().getGlobalId())) {
                            Thread thread = new Thread() {
                                public void run() {
                                    ContentValues cvFolder = new ContentValues();
                                    String folderGlobalId = IdGenerator.get(IdGenerator.ID.FOLDER);
                                    KeyboardHelper.hide(context, editText);
                                    String strFolderName = editText.getText().toString();
                                    String folderDate = String.valueOf(System.currentTimeMillis());

                                    cvFolder.put("global_id", folderGlobalId);
                                    // parent_id nests the new folder under the pressed one;
                                    // otherwise the row matches a root folder.
                                    cvFolder.put("parent_id", item.getGroupFolder().getGlobalId());
                                    cvFolder.put("title", strFolderName);

                                    App.getDBOperation().updateFolder(cvFolder, SyncLog.WRITE_TRUE);
                                    // The new subfolder becomes the last open folder before the
                                    // list is refreshed.
                                    FolderOperator.saveLastOpenFolder(folderGlobalId);

                                    final EventBus bus = App.getEventBus();
                                    bus.post(new UpdateFoldersListEvent());
                                }
                            };
                            thread.start();
                        }

                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        KeyboardHelper.hide(context, dialog.findViewById(R.id.et_text));
                        super.onNegative(dialog);
                    }
                })
                .show();

        KeyboardHelper.show(context);
    }

    /**
     * Runs off the UI thread: it makes sure the connection is open, deletes through deleteFolder
     * using the default folder's id, then keeps that folder as last opened and refreshes the list.
     */
    public static void clearMyNotesFolder() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                DBOperation db = App.getDBOperation();
                if (!db.isOpenDBConnection()) db.openDBConnection();

                db.deleteFolder(Account.DEFAULT_FOLDER, SyncLog.WRITE_TRUE);
                FolderOperator.saveLastOpenFolder(Account.DEFAULT_FOLDER);

                final EventBus bus = App.getEventBus();
                bus.post(new UpdateFoldersListEvent());
            }
        };
        thread.start();
    }

    public static void renameFolder(final Context context, final GroupItem item) {
        final Theme theme;
        if (ThemeUtils.isDarkTheme()) {
            theme = Theme.DARK;
        } else {
            theme = Theme.LIGHT;
        }

        LayoutInflater inflater = ((NimbusActivity) context).getLayoutInflater();
        View addFolderView = inflater.inflate(R.layout.edit_text_material, null, false);

        // The current title is trimmed, shown in the field, and the cursor is placed at its end.
        final String startName = item.getGroupFolder().getTitle().trim();
        final EditText editText = addFolderView.findViewById(R.id.et_text);
        editText.setText(startName);
        editText.setSelection(startName.length());

        new MaterialDialog.Builder(context)
                .theme(theme)
                .title(context.getString(R.string.text_rename_folder))
                .customView(addFolderView, true)
                .positiveText(context.getString(R.string.text_ok_change_tags_activity))
                .negativeText(context.getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        KeyboardHelper.hide(context, editText);

                        String endName = editText.getText().toString();
                        // Nothing is written when the text equals the trimmed original. For
                        // example, "Work" left as "Work" is skipped, while "Work " differs and
                        // goes on to validation.
                        if (!startName.equals(endName)) {
                            NameValidation validation = new NameValidation(context);
                            // Validation uses the folder's parent id, so the new name is checked
                            // among its siblings.
                            if (validation.isNameValidate(endName, "folder", item.getGroupFolder().getParentId())) {
                                Thread thread = new Thread() {
                                    public void run() {
                                        ContentValues cvFolder = new ContentValues();
                                        KeyboardHelper.hide(context, editText);
                                        String strFolderName = editText.getText().toString();

                                        // The folder's existing global id is passed, not a new
                                        // one, so updateFolder receives the same row identity with
                                        // a new title.
                                        cvFolder.put("global_id", item.getGroupFolder().getGlobalId());
                                        cvFolder.put("title", strFolderName);

                                        App.getDBOperation().updateFolder(cvFolder, SyncLog.WRITE_TRUE);
                                        FolderOperator.saveLastOpenFolder(item.getGroupFolder().getGlobalId());

                                        final EventBus bus = App.getEventBus();
                                        bus.post(new UpdateFoldersListEvent());
                                    }
                                };
                                thread.start();
                            }
                        }

                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        KeyboardHelper.hide(context, dialog.findViewById(R.id.et_text));
                        super.onNegative(dialog);
                    }
                })
                .show();

        KeyboardHelper.show(context);
    }

    /**
     * Nothing is deleted here; the snackbar flow below decides whether and when the row is
     * removed.
     */
    public static void deleteFolder(Context context, final GroupItem item) {
        showDeleteFolderSnackbar(context, item);
    }

    public static void shareFolder(Context context, final GroupItem item) {
        // Hands the folder's global id to GetSharedLinkManager, which handles getting the link.
        new GetSharedLinkManager(context).getSharedLink(item.getGroupFolder().getGlobalId());
    }

    /**
     * The folder is saved as last opened before the list is shown; the fragment is given only the
     * folder-notes mode, not the id. The context must implement IContentManager.
     */
    public static void openFolderNotesList(Context context, String folderGlobalId) {
        FolderOperator.saveLastOpenFolder(folderGlobalId);
        IContentManager manager = (IContentManager) context;
        manager.setMainContent(new AllNotesListFragment().newInstance(AllNotesListFragment.MODE.FOLDER_NOTES));
    }

    //endregion

    //region Private methods

    private static void showDeleteFolderSnackbar(Context context, final GroupItem item) {
        // The undo callback posts on this bus to bring the hidden folder back.
        final EventBus bus = App.getEventBus();
        String wornMessage = context.getString(R.string.text_folder_will_be_deleted_folder_list_activity, item.getGroupFolder().getTitle());

        SnackbarManager.show(Snackbar
                .with(context)
                .type(SnackbarType.SINGLE_LINE)
                .text(wornMessage)
                .textColorResource(R.color.material_snackbar_text_light)
                .actionLabel(context.getString(R.string.text_undo))
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        // Clearing the pending id is what cancels the deletion: any later dismiss
                        // callback finds null and deletes nothing.
                        deletedFolderGlobalId = null;

                        bus.post(new UpdateFoldersListEvent());
                    }
                })
                .actionColorResource(R.color.primary)
                .colorResource(R.color.material_snackbar_bg_light)
                .eventListener(new EventListener() {
                    @Override
                    public void onShow(Snackbar snackbar) {

                    }

                    @Override
                    public void onShowByReplace(Snackbar snackbar) {
                        // When this snackbar replaces another, the previous snackbar's pending
                        // folder is committed first, before onShown overwrites the single static
                        // slot with this folder.
                        deleteFolder();
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        // Only once the snackbar is on screen does this folder become the pending
                        // one. The list is then reloaded without it, so it looks deleted while
                        // undo is still possible.
                        deletedFolderGlobalId = item.getGroupFolder().getGlobalId();
                        bus.post(new UpdateFoldersListWithoutFolderEvent(item.getGroupFolder().getGlobalId()));
                    }

                    @Override
                    public void onDismiss(Snackbar snackbar) {

                    }

                    @Override
                    public void onDismissByReplace(Snackbar snackbar) {
                        // Dismissal by replacement or by timeout or swipe both commit the pending
                        // deletion. Because deleteFolder() resets the field afterwards, a second
                        // callback for the same snackbar finds null and does not delete twice.
                        deleteFolder();
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar) {
                        deleteFolder();
                    }
                })
                .duration(Snackbar.SnackbarDuration.LENGTH_LONG));
    }

    /**
     * Commits the one pending deletion, if any: it opens the connection if needed, deletes the
     * row, refreshes the list, then clears the field. With undo pressed or nothing pending, the
     * field is null and the call does nothing.
     */
    private static void deleteFolder() {
        if (deletedFolderGlobalId != null) {
            DBOperation db = App.getDBOperation();
            if (!db.isOpenDBConnection()) db.openDBConnection();
            db.deleteFolder(deletedFolderGlobalId, SyncLog.WRITE_TRUE);

            final EventBus bus = App.getEventBus();
            bus.post(new UpdateFoldersListEvent());

            deletedFolderGlobalId = null;
        }
    }

    //endregion
}
