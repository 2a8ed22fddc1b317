/*
 * Static helpers that turn a user action on a note into a screen launch, a folder dialog, a
 * launcher broadcast or a database change. Most note actions first pass through isDownloaded,
 * which blocks the action and shows a toast when the note's content is not on the device. Deletion
 * keeps the id of the note waiting to be removed in one static field, shared by delete, the undo
 * snackbar's callbacks and deleteNoteInDB, so a delete can be undone until the snackbar goes away.
 * The create methods fill in a missing global id and parent folder before opening the editor.
 * Several paths cast the Context to NimbusActivity, so callers must pass an activity of that type
 * for them.
 */
package com.taldevo.nimbusnote.material.v3.models.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;
import com.taldevo.backup.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.activities.ChangePlaceMapActivity;
import com.taldevo.nimbusnote.material.v3.activities.ChangeTagsActivity;
import com.taldevo.nimbusnote.material.v3.activities.NoteInfoActivity;
import com.taldevo.nimbusnote.material.v3.activities.PhoneReminderActivity;
import com.taldevo.nimbusnote.material.v3.activities.PlaceReminderActivity;
import com.taldevo.nimbusnote.material.v3.activities.TimeReminderActivity;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UnknownHostExceptionEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateNotesListEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateNotesListWithoutNoteEvent;
import com.taldevo.nimbusnote.material.v3.views.ChangeFolderManager;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.nimbusnote.activities.EditNoteActivity;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.fragment.todo.TodoFragment;
import com.taldevo.nimbusnote.synchronization.ConnectionChecker;
import com.taldevo.nimbusnote.views.GetSharedLinkManager;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import de.greenrobot.event.EventBus;

public class NoteOperator {

    /**
     * Id of the note whose deletion is pending, or null when nothing is pending. There is one slot
     * for the whole process, and deleteNoteInDB clears it after use, so the several snackbar
     * callbacks that call it delete the note at most once.
     */
    private static String noteGlobalId;

    /**
     * Receives the global id of the folder the user picked in the change-folder dialog.
     */
    public interface Callback {
        void callback(String folderGlobalId);
    }



    // PREVIEW
    public static void preview(Context context, Note mChoosedNote) {
        // Unlike the other actions, preview is allowed for a note that is not downloaded as long
        // as the device is online. When it fails, it posts an event rather than showing the
        // download toast.
        if (mChoosedNote.isDownloaded() || ConnectionChecker.isConnected(context)) {
            final Intent intent = OnePanelActivity.getStartIntent(context, PreviewNoteFragment.class);
            PreviewNoteFragment.addExtrasToBaseIntent(intent, mChoosedNote.getGlobalId());
            intent.setAction("com.bvblogic.nimbusnote.activities.previewnoteactivity_PREVIEW_NOTE");
            // Loads the note again by its global id and sends that copy, not the object passed in,
            // so the preview gets what is currently stored.
            final Note updatedNote = Note.getNote(mChoosedNote.getGlobalId());
            intent.putExtra("NOTE", updatedNote);
            context.startActivity(intent);

        } else {
            final EventBus eventBus = App.getEventBus();
            eventBus.post(new UnknownHostExceptionEvent());
        }
    }

    // EDIT
    public static void edit(Context context, Note mChoosedNote) {
        // The fade transition below casts context, so this path needs a NimbusActivity.
        if (isDownloaded(context, mChoosedNote)) {
            Intent intent = EditNoteActivity.getStartIntent(context, mChoosedNote.getGlobalId(), false, false);
            intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_EDIT_CHOOSED_NOTE");
            intent.putExtra("NOTE", mChoosedNote);
            context.startActivity(intent);
            ((NimbusActivity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    // CHANGE FOLDER
    public static void changeFolder(Context context, Note mChoosedNote) {
        changeFolder(context, mChoosedNote, null);
    }
    /**
     * A null callback is allowed; the dialog still opens, and the chosen folder id is then
     * dropped.
     */
    public static void changeFolder(Context context, Note mChoosedNote, final Callback callback) {
        if (isDownloaded(context, mChoosedNote)) {
            final ChangeFolderManager.Callback folderChoosedCallback = new ChangeFolderManager.Callback() {
                @Override
                public void callback(String folderGlobalId) {
                    if (callback != null) {
                        callback.callback(folderGlobalId);
                    }
                }
            };
            final ChangeFolderManager changeFolderManager = new ChangeFolderManager(context, mChoosedNote, folderChoosedCallback);
            changeFolderManager.show();
        }
    }


    // CREATE A SHORTCUT ON MAINSCREEN
    public static void createShortcut(final Context context, Note mChoosedNote) {
        // A note that is not downloaded gets the warning toast and no shortcut.
        if (isDownloaded(context, mChoosedNote)) {
            try {
                Intent shortcutIntent = OnePanelActivity.getStartIntent(context, PreviewNoteFragment.class);
                PreviewNoteFragment.addExtrasToBaseIntent(shortcutIntent, mChoosedNote.getGlobalId());

                shortcutIntent.setAction("com.bvblogic.nimbusnote.activities.previewnoteactivity_PREVIEW_NOTE_SHORTCUT");
                // Here the "NOTE" extra is the global id string, not the Note object that the
                // other launch paths put under the same key.
                shortcutIntent.putExtra("NOTE", mChoosedNote.getGlobalId());
                shortcutIntent.putExtra("show_password", true);

                // NEW_TASK together with CLEAR_TASK makes the launcher start this note in a fresh
                // task instead of on top of an existing one.
                shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mChoosedNote.getTitle());
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, com.bvblogic.nimbusnote.R.drawable.ic_shortcut);

                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                // The shortcut is requested by broadcasting the launcher's install action with the
                // target intent, title and icon as extras.
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                context.sendBroadcast(addIntent);

            } catch (IllegalStateException e) {
                // The toast is posted through runOnUiThread, which needs context to be a
                // NimbusActivity; any other exception is only printed and the user sees nothing.
                final Context c = context;
                ((NimbusActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(c , c.getString(com.bvblogic.nimbusnote.R.string.text_cant_create_shortcut_of_this_note) , Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    // DELETE
    public static void delete(Context context, Note mChoosedNote, boolean isShowSnackbar) {
        // With the snackbar, removal waits until the snackbar leaves and can be undone. Without
        // it, the id is stored and the note is deleted at once.
        if (isShowSnackbar) {
            showDeleteNoteSnackbar(context, mChoosedNote);
        } else {
            noteGlobalId = mChoosedNote.getGlobalId();
            deleteNoteInDB();
        }
    }
    private static void showDeleteNoteSnackbar(final Context context, final Note mChoosedNote) {
        final EventBus eventBus = App.getEventBus();
        // Flow: onShown stores the id and hides the note from the list. Undo clears the id and
        // reloads the list. Dismissal, or replacement by another snackbar, calls deleteNoteInDB,
        // which removes whatever id is still pending.
        SnackbarManager.show(
                Snackbar.with(context)
                        .type(SnackbarType.SINGLE_LINE)
                        .text(context.getString(com.bvblogic.nimbusnote.R.string.text_note_will_be_deleted_explorer_activity, mChoosedNote.getTitle()))
                        .textColorResource(com.bvblogic.nimbusnote.R.color.material_snackbar_text_light)
                        .actionLabel(context.getString(com.bvblogic.nimbusnote.R.string.text_undo))
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                // Clearing the id makes the later dismiss callbacks find nothing
                                // to delete, and the full list reload brings the hidden note back.
                                noteGlobalId = null;

                                eventBus.post(new UpdateNotesListEvent());
                            }
                        })
                        .actionColorResource(com.bvblogic.nimbusnote.R.color.primary)
                        .colorResource(com.bvblogic.nimbusnote.R.color.material_snackbar_bg_light)
                        .eventListener(new EventListener() {
                            @Override
                            public void onShow(Snackbar snackbar) {
                            }

                            @Override
                            public void onShowByReplace(Snackbar snackbar) {
                                // When this snackbar replaces another one, this call removes
                                // whatever id is still pending at that moment, before onShown
                                // stores this note's id.
                                deleteNoteInDB();
                            }

                            @Override
                            public void onShown(Snackbar snackbar) {
                                // The note is only hidden from the list here; the database row
                                // stays until a dismiss callback runs.
                                noteGlobalId = mChoosedNote.getGlobalId();

                                eventBus.post(new UpdateNotesListWithoutNoteEvent(mChoosedNote.getGlobalId()));
                            }

                            @Override
                            public void onDismiss(Snackbar snackbar) {
                            }

                            @Override
                            public void onDismissByReplace(Snackbar snackbar) {
                                // Same commit as onDismissed; because the id is cleared after the
                                // first delete, calling both does no harm.
                                deleteNoteInDB();
                            }

                            @Override
                            public void onDismissed(Snackbar snackbar) {
                                // Normal end of the snackbar (timeout or swipe) without undo: the
                                // deletion is written.
                                deleteNoteInDB();
                            }
                        })
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
        );
    }
    /**
     * Does nothing when no id is pending, so repeated calls from undo-then-dismiss or from several
     * dismiss callbacks have no effect.
     */
    private static void deleteNoteInDB() {
        if (noteGlobalId != null) {
            final DBOperation dbOperation = App.getDBOperation();
            // SyncLog.WRITE_TRUE is passed here, while deleteReminder's note update passes
            // SyncLog.WRITE_FALSE.
            dbOperation.deleteNote(noteGlobalId, SyncLog.WRITE_TRUE);

            final EventBus eventBus = App.getEventBus();
            eventBus.post(new UpdateNotesListEvent());

            // Cleared last, after the delete and the list refresh, so this id can never be deleted
            // twice.
            noteGlobalId = null;
        }
    }


    // INFO
    public static void info(Context context, Note mChoosedNote) {
        // No download check: the info screen only gets the global id and opens for any note.
        final Intent intent = new Intent(context, NoteInfoActivity.class);
        intent.putExtra("note_global_id", mChoosedNote.getGlobalId());

        context.startActivity(intent);
    }


    // CHANGE PLACE
    public static void changeGeoPlace(Context context, Note mChoosedNote) {
        if (isDownloaded(context, mChoosedNote)) {
            // ChangePlaceMapActivity gets the whole Note object under "NOTE".
            Intent intent = new Intent(context, ChangePlaceMapActivity.class);
            intent.putExtra("NOTE", mChoosedNote);
            context.startActivity(intent);
        }
    }


    // SHARE

    public static void share(Context context, Note mChoosedNote) {
        if (isDownloaded(context, mChoosedNote)) {
            // GetSharedLinkManager is built and used straight away with only the note's global id.
            new GetSharedLinkManager(context).getSharedLink(mChoosedNote.getGlobalId());
        }
    }



    // REMINDER
    public static void timeReminder(Context context, Note mChoosedNote) {
        if (isDownloaded(context, mChoosedNote)) {
            Intent intent = new Intent(context, TimeReminderActivity.class);
            intent.putExtra("NOTE", mChoosedNote);
            ((NimbusActivity) context).startActivityForResult(intent, 668);
        }
    }
    public static void phoneReminder(Context context, Note mChoosedNote) {
        if (isDownloaded(context, mChoosedNote)) {
            Intent intent = new Intent(context, PhoneReminderActivity.class);
            intent.putExtra("NOTE", mChoosedNote);
            ((NimbusActivity) context).startActivityForResult(intent, 668);
        }
    }
    public static void placeReminder(Context context, Note mChoosedNote) {
        if (isDownloaded(context, mChoosedNote)) {
            Intent intent = new Intent(context, PlaceReminderActivity.class);
            intent.putExtra("NOTE", mChoosedNote);
            ((NimbusActivity) context).startActivityForResult(intent, 668);
        }
    }
    public static void deleteReminder(Context context, Note mChoosedNote, int typeOfSynchronize) {
        if (isDownloaded(context, mChoosedNote)) {
            final DBOperation dbOperation = App.getDBOperation();
            // typeOfSynchronize is passed straight to the reminder delete and does not change
            // anything else in this method.
            dbOperation.deleteReminder(mChoosedNote.getGlobalId(), typeOfSynchronize);

            final ContentValues cv = new ContentValues();
            cv.put("global_id", mChoosedNote.getGlobalId());
            // The flag is stored as the string "false" and written with SyncLog.WRITE_FALSE. The
            // row is matched by the global_id put in the same ContentValues.
            cv.put("reminder", "false");
            dbOperation.updateNote(cv, SyncLog.WRITE_FALSE);

            final EventBus eventBus = App.getEventBus();
            // Posted only after both database writes, so the reloaded list no longer shows the
            // reminder.
            eventBus.post(new UpdateNotesListEvent());
        }
    }



    // OTHER
    public static boolean isDownloaded(Context context, Note mChoosedNote) {
        // Returns false without a toast when context or the note is null. It shows the toast only
        // when both are present and the note is not downloaded. Example: a note that is not
        // downloaded gives false plus the toast, and the caller simply skips its action.
        boolean isDownloaded = false;

        if (context != null && mChoosedNote != null) {
            isDownloaded = mChoosedNote.isDownloaded();

            if (!isDownloaded) {
                showWarningToast(context, mChoosedNote);
            }
        }

        return isDownloaded;
    }
    private static void showWarningToast(Context context, Note mChoosedNote) {
        // The message is built from a string resource with the note title filled into its
        // placeholder.
        Toast.makeText(context, context.getString(com.bvblogic.nimbusnote.R.string.text_before_please_downoad_note, mChoosedNote.getTitle()), Toast.LENGTH_LONG).show();
    }



    // CHANGE TAGS
    public static void changeTags(Context context, Note mChoosedNote) {
        // No download check here, unlike most other actions.
        final Intent intent = new Intent(context, ChangeTagsActivity.class);
        intent.putExtra("NOTE", mChoosedNote);
        context.startActivity(intent);
    }



    // CREATE SIMPLE NOTE
    public static void createSimpleNote(Context context, Note note) {
        createSimpleNote(context, note, false);
    }
    public static void createSimpleNote(Context context, Note note, boolean isFromWidget) {
        createSimpleNote(context, note, isFromWidget, false);
    }
    /**
     * Changes the caller's Note in place: a null global id gets a new generated note id, and a
     * null parent gets Account.DEFAULT_WIDGET_FOLDER. A null note throws a NullPointerException
     * before any screen opens.
     */
    public static void createSimpleNote(Context context, Note note, boolean isFromWidget, boolean isHasAnim) {
        if (note.getGlobalId() == null) {
            note.setGlobalId(IdGenerator.get(IdGenerator.ID.NOTE));
        }

        if (note.getParentId() == null) {
            note.setParentId(Account.DEFAULT_WIDGET_FOLDER);
        }

        // The id must be set before this call, because the start intent is built from
        // note.getGlobalId().
        createSimpleNoteB(context, note, isFromWidget, isHasAnim);
    }
    private static void createSimpleNoteB(Context context, Note note, boolean isFromWidget, boolean isHasAnim) {
        Intent intent = EditNoteActivity.getStartIntent(context, note.getGlobalId(), false, false);
        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_NOTE");
        intent.putExtra("NOTE", note);

        // Example: isFromWidget=true with isHasAnim=false opens the editor in a new cleared task;
        // isFromWidget=true with isHasAnim=true keeps the intent's default flags.
        if (isFromWidget && !isHasAnim) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Widget launches use plain startActivity, so context need not be an activity there.
        // In-app launches use request code 911 and then the fade transition, and both cast context
        // to NimbusActivity.
        if (isFromWidget) {
            context.startActivity(intent);

        } else {
            ((NimbusActivity) context).startActivityForResult(intent, 911);
        }

        if (!isFromWidget) {
            ((NimbusActivity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }



    // CREATE PHOTO NOTE
    public static void createPhotoNote(Context context, Note note) {
        // Same defaults as createSimpleNote; the note object passed in gets the generated id and
        // default folder.
        if (note.getGlobalId() == null) {
            note.setGlobalId(IdGenerator.get(IdGenerator.ID.NOTE));
        }
        if (note.getParentId() == null) {
            note.setParentId(Account.DEFAULT_WIDGET_FOLDER);
        }
        createPhotoNoteB(context, note);

    }
    /**
     * Always applies the fade transition, so context must be a NimbusActivity even though
     * startActivity itself accepts any Context.
     */
    private static void createPhotoNoteB(Context context, Note note) {
        Intent intent = EditNoteActivity.getStartIntent(context, note.getGlobalId(), false, false);
        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_PHOTO_NOTE");
        intent.putExtra("NOTE", note);
        context.startActivity(intent);
        ((NimbusActivity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    // CREATE AUDIO NOTE
    public static void createAudioNote(Context context, Note note) {
        if (note.getGlobalId() == null) {
            note.setGlobalId(IdGenerator.get(IdGenerator.ID.NOTE));
        }

        if (note.getParentId() == null) {
            note.setParentId(Account.DEFAULT_WIDGET_FOLDER);
        }

        createAudioNoteB(context, note);
    }
    /**
     * Unlike the photo and video variants, no transition is applied, so this path works with any
     * Context.
     */
    private static void createAudioNoteB(Context context, Note note) {
        Intent intent = EditNoteActivity.getStartIntent(context, note.getGlobalId(), false, false);
        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_AUDIO_NOTE");
        intent.putExtra("NOTE", note);
        context.startActivity(intent);
    }


    // CREATE VIDEO NOTE
    public static void createVideoNote(Context context, Note note) {
        if (note.getGlobalId() == null) {
            note.setGlobalId(IdGenerator.get(IdGenerator.ID.NOTE));
        }

        if (note.getParentId() == null) {
            note.setParentId(Account.DEFAULT_WIDGET_FOLDER);
        }

        createVideoNoteB(context, note);
    }
    /**
     * Like the photo variant, it ends with a cast to NimbusActivity for the fade transition.
     */
    private static void createVideoNoteB(Context context, Note note) {
        Intent intent = EditNoteActivity.getStartIntent(context, note.getGlobalId(), false, false);
        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_VIDEO_NOTE");
        intent.putExtra("NOTE", note);
        context.startActivity(intent);
        ((NimbusActivity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


    // CREATE TODO NOTE
    public static void createTodoNote(Context context, Note note) {
        if (note.getGlobalId() == null) {
            note.setGlobalId(IdGenerator.get(IdGenerator.ID.NOTE));
        }

        if (note.getParentId() == null) {
            note.setParentId(Account.DEFAULT_WIDGET_FOLDER);
        }

        createTodoNoteB(context, note);
    }
    public static void editTodoNote(Context context, Note todoNote) {
        Intent intent = TodoFragment.addExtrasToBaseIntent(OnePanelActivity.getStartIntent(context, TodoFragment.class, true), todoNote.getGlobalId());
        intent.setAction("com.bvblogic.nimbusnote.activities.quicktodoactivity_EDIT_TODO");
        intent.putExtra("NOTE", todoNote);
        ((NimbusActivity) context).startActivityForResult(intent, 668);
    }
    private static void createTodoNoteB(Context context, Note note) {
        Intent intent = TodoFragment.addExtrasToBaseIntent(OnePanelActivity.getStartIntent(context, TodoFragment.class, true), note.getGlobalId());
        intent.setAction("com.bvblogic.nimbusnote.activities.quicktodoactivity_CREATE_NEW_TODO");
        intent.putExtra("NOTE", note);
        ((NimbusActivity) context).startActivityForResult(intent, 668);
    }

}
