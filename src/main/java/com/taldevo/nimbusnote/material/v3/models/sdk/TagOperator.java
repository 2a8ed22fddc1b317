/*
 * Handles the tag actions behind the tag screens: a name dialog that stores a new tag and can
 * attach it to a note, a folder picker that opens the note editor for a new note carrying a tag, a
 * delete with undo, and opening a tag's notes list. New tags are written on a background thread,
 * and the list refresh is then posted on the UI thread. Deletion is deferred: the static
 * deletedTagTitle holds the pending title while the snackbar is up, undo clears it, and each
 * dismissal or replacement calls deleteTagInDB, which acts only while a title is pending and
 * clears it afterwards.
 */
package com.taldevo.nimbusnote.material.v3.models.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import co.lorretia.nimbusnote.activities.EditNoteActivity;
import com.taldevo.nimbusnote.material.v3.fragments.AllNotesListFragment;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.KeyboardHelper;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateTagsListEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateTagsListWithoutTagEvent;
import com.taldevo.nimbusnote.utils.AsyncTaskLoaders.FolderListLoader;
import co.lorretia.note.utils.NameValidation;
import com.taldevo.nimbusnote.utils.TagListItem;
import com.taldevo.nimbusnote.utils.list.FolderListItem;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TagOperator {

    /**
     * Title of the tag waiting to be deleted, or null when nothing is pending. It is static, so
     * every delete snackbar reads and writes the same value.
     */
    private static String deletedTagTitle = null;

    /**
     * Open dialog to create a new tag
     *
     * @param context - activity context
     */
    public static void addNewTag(Context context) {
        // A null note means the tag is only created; addTagToNote skips the note update.
        addNewTag(context, null);
    }

    /**
     * Static method to create a new tag
     *
     * @param context - activity context
     * @param note    - note that need to add tag to
     */
    private static void addNewTag(final Context context, final Note note) {
        // The dialog follows the app's dark or light setting.
        final Theme theme = ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT;

        // The context must be a NimbusActivity; any other Context fails this cast with a
        // ClassCastException.
        final View customView = ((NimbusActivity) context).getLayoutInflater()
                .inflate(R.layout.edit_text_material, null, false);
        final EditText editText = customView.findViewById(R.id.et_text);

        new MaterialDialog.Builder(context)
                .theme(theme)
                .title(context.getString(R.string.text_add_tag_change_tags_activity))
                .customView(customView, true)
                .positiveText(context.getString(R.string.text_ok_change_tags_activity))
                .negativeText(context.getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        //Hiding keyboard before performing any action
                        KeyboardHelper.hide(context, editText);

                        final String strTagName = editText.getText().toString();

                        // If the name fails the "tag" validation, nothing is stored and the dialog
                        // closes as usual.
                        if (new NameValidation(context).isNameValidate(strTagName, "tag")) {
                            // Database writes run off the UI thread, so the dialog callback
                            // returns at once.
                            final Thread thread = new Thread() {
                                public void run() {
                                    final ContentValues values = new ContentValues();
                                    values.put("title", strTagName);
                                    // The size column is stored as an empty string for a new tag.
                                    values.put("size", "");
                                    App.getDBOperation().updateTag(values);

                                    // Runs after the tag row is written, so the note refers to a
                                    // tag that already exists.
                                    addTagToNote(note, strTagName);

                                    ((NimbusActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            App.getEventBus().post(new UpdateTagsListEvent());
                                        }
                                    });
                                }
                            };
                            thread.start();
                        }

                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        //Hiding keyboard before performing any action
                        KeyboardHelper.hide(context, dialog.findViewById(R.id.et_text));

                        super.onNegative(dialog);
                    }
                }).show();

        // Called after show() so the keyboard opens for the dialog's text field.
        KeyboardHelper.show(context);
    }

    /**
     * Writes only when the note exists and has a global id. The note is marked downloaded but not
     * synced, its tags value becomes the single given tag name, and SyncLog.WRITE_FALSE is passed
     * to updateNote.
     */
    private static void addTagToNote(final Note note, final String tag) {
        final ContentValues values = new ContentValues();
        if (note != null && note.getGlobalId() != null) {
            values.clear();
            values.put("global_id", note.getGlobalId());
            values.put("is_downloaded", "true");
            values.put("is_synced", "false");
            values.put("tags", tag);

            App.getDBOperation().updateNote(values, SyncLog.WRITE_FALSE);
        }
    }

    /**
     * Static method to add tag to posting note
     *
     * @param context - activity context
     * @param note    - note that need to add tag to
     */
    public static void addNewTagWithNote(final Context context, final Note note) {
        addNewTag(context, note);
    }

    public static void newNote(final Context context, final TagListItem tagListItem) {
        // The note is only built in memory here; its id is "note" followed by the current time in
        // milliseconds.
        final Note note = new Note();
        note.setGlobalId("note" + System.currentTimeMillis());
        note.setTags(tagListItem.getTitle());

        final FolderListLoader listLoader = new FolderListLoader(context, false);
        // loadInBackground is called directly, so the folder list is loaded on the calling thread
        // before the dialog opens.
        final ArrayList<FolderListItem> folderObjIems = listLoader.loadInBackground();
        // The titles array lists folders in the same order as folderObjIems, so a picked index
        // maps back to its folder.
        String[] folderTitles = new String[folderObjIems.size()];
        for (int i = 0; i < folderObjIems.size(); i++) {
            folderTitles[i] = folderObjIems.get(i).getTitle();
        }

        final Theme theme = ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT;

        new MaterialDialog.Builder(context)
                .theme(theme)
                .title(context.getString(R.string.text_choose_folder))
                .items(folderTitles)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Index i is the picked row, taken from the same list that built the
                        // titles.
                        final String folderGlobalId = folderObjIems.get(i).getGlobalId();
                        note.setParentId(folderGlobalId);

                        final Intent intent = new Intent(context, EditNoteActivity.class);
                        // The action tells the editor to create a new note, not to edit an
                        // existing one.
                        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_NOTE");
                        // The note carries the tag title and the chosen folder id as its parent.
                        intent.putExtra("NOTE", note);
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Static method to delete tag
     *
     * @param context - activity context
     * @param tag     - tag object
     */
    public static void deleteTag(Context context, TagListItem tag) {
        // Nothing is deleted yet; the database delete waits until the snackbar goes away without
        // undo.
        showDeleteTagSnackbar(context, tag);
    }


    private static void showDeleteTagSnackbar(final Context context, final TagListItem tagListItem) {
        final EventBus eventBus = App.getEventBus();
        // The message is formatted with the tag's title.
        final String wornMessage = context.getString(R.string.text_tag_deleted, tagListItem.getTitle());

        SnackbarManager.show(
                Snackbar.with(context)
                        .type(SnackbarType.SINGLE_LINE)
                        .text(wornMessage)
                        .textColorResource(R.color.material_snackbar_text_light)
                        .actionLabel(context.getString(R.string.text_undo))
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                // Clearing the pending title turns the later onDismissed call to
                                // deleteTagInDB into a no-op, and the refresh brings the tag back
                                // into the list.
                                deletedTagTitle = null;
                                eventBus.post(new UpdateTagsListEvent());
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
                                // When this snackbar replaces an earlier one, the earlier tag's
                                // pending title is still stored, so it is deleted here before
                                // onShown overwrites it.
                                deleteTagInDB();
                            }

                            @Override
                            public void onShown(Snackbar snackbar) {
                                // The tag becomes pending only once the snackbar is on screen, and
                                // the list is redrawn without it.
                                deletedTagTitle = tagListItem.getTitle();
                                eventBus.post(new UpdateTagsListWithoutTagEvent(tagListItem.getTitle()));
                            }

                            @Override
                            public void onDismiss(Snackbar snackbar) {
                            }

                            @Override
                            public void onDismissByReplace(Snackbar snackbar) {
                                // Being replaced counts as confirming the delete.
                                deleteTagInDB();
                            }

                            @Override
                            public void onDismissed(Snackbar snackbar) {
                                // Timing out or being swiped away also confirms it; after undo the
                                // title is null and nothing happens.
                                deleteTagInDB();
                            }
                        })
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
        );
    }

    /**
     * Commits the pending delete at most once: it opens the database connection if needed, deletes
     * with SyncLog.WRITE_TRUE, forgets the last open tag if it was this one, refreshes the list
     * and clears the pending title.
     */
    private static void deleteTagInDB() {
        if (deletedTagTitle != null) {
            final DBOperation dbOperation = App.getDBOperation();
            if (!dbOperation.isOpenDBConnection()) {
                dbOperation.openDBConnection();
            }
            // Deleting tag from DB
            dbOperation.deleteTag(deletedTagTitle, SyncLog.WRITE_TRUE);
            // Compared without case, so a pending "Work" also clears a stored "work"; a null
            // LAST_OPEN_TAG never matches.
            if (deletedTagTitle.equalsIgnoreCase(Account.LAST_OPEN_TAG)) {
                Account.LAST_OPEN_TAG = null;
                // Storing null keeps the saved preference in step with the cleared field.
                App.getAppPreferences().putString("last_open_tag", Account.LAST_OPEN_TAG);
            }
            App.getEventBus().post(new UpdateTagsListEvent());
            deletedTagTitle = null;
        }
    }

    /**
     * Open notes list by selected tag
     *
     * @param context     - activity context
     * @param tagListItem - tag item
     */
    public static void openTagNotesList(Context context, TagListItem tagListItem) {
        // Remembered in memory and in preferences under "last_open_tag"; deleteTagInDB clears both
        // when this tag is deleted.
        Account.LAST_OPEN_TAG = tagListItem.getTitle();
        App.getAppPreferences().putString("last_open_tag", Account.LAST_OPEN_TAG);

        // The context must implement IContentManager, or this cast throws a ClassCastException.
        final IContentManager contentManager = (IContentManager) context;
        new AllNotesListFragment();
        contentManager.setMainContent(AllNotesListFragment.newInstance(AllNotesListFragment.MODE.TAG_NOTES));
    }
}
