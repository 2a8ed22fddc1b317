/*
 * Drives a SwipeRecyclerView of notes. It picks an adapter class from the account's view-mode
 * settings, attaches it with a vertical LinearLayoutManager, and feeds it database cursors. The
 * constructor calls initAdapter, so the list starts on an empty cursor. loadNotes then swaps in a
 * cursor taken from a search result or from a folder or tag query, and half a second later posts
 * an event saying whether the list is empty. changeAdapter rebuilds the adapter after the view
 * mode changes, and cleanList shows an empty cursor.
 */
package com.taldevo.nimbusnote.material.v3.utils.loaders_helpers;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListBaseAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListPlatesAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListTitleDescAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListTitleDescPreviewAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListTitleDescPreviewRightAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListTitleDescSquarePreviewAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListTitleDescSquarePreviewRightAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListTitleOnlyAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListTitlePreviewAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListTitlePreviewRightAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListTitleSquarePreviewAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListTitleSquarePreviewRightAdapter;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.models.impl.menus.NotesListContextMenuWrapper;
import com.taldevo.nimbusnote.material.v3.models.sdk.NoteOperator;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NoNotesFrameStateEvent;
import com.taldevo.nimbusnote.material.v3.views.SwipeRecyclerView;

import de.greenrobot.event.EventBus;

public class NotesListLoaderHelper {

    private SwipeRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * One listener instance is given to every adapter getNotesListAdapter builds: a single tap
     * previews the note, a double tap opens it for editing, and a long press shows its context
     * menu. activity is read when the click happens.
     */
    private AllNotesListBaseAdapter.OnDoubleClickListener onNotesListItemClickListener = new AllNotesListBaseAdapter.OnDoubleClickListener() {
        @Override
        public void onItemSingleClickListener( Note note, int pos ) {
            NoteOperator.preview( activity, note );
        }

        @Override
        public void onItemDoubleClickListener( Note note, int pos ) {
            NoteOperator.edit( activity, note );
        }

        @Override
        public void onItemLongClickListener( Note note, int pos ) {
            NotesListContextMenuWrapper.showContextMenu( activity, note );
        }
    };

    /**
     * currentTag and currFolder are set only in the constructor and choose which query
     * getNotesListCursor runs.
     */
    private String currentTag;
    private String currFolder;

    private Activity activity;
    private AllNotesListBaseAdapter notesListAdapter;
    private EventBus eventBus;

    public NotesListLoaderHelper( Activity activity, String currFolder, String currentTag,
                                  SwipeRecyclerView recyclerView ) {
        this.activity = activity;
        this.currFolder = currFolder;
        this.currentTag = currentTag;
        this.recyclerView = recyclerView;
        eventBus = App.getEventBus();
        initAdapter();
    }

    public void loadNotes( Cursor searchCursor ) {
        loadNotes( searchCursor, null );
    }

    /**
     * A non-null searchCursor is shown as is, and excludedNoteGlobalId then has no effect; the
     * exclusion applies only to the folder and all-notes queries.
     */
    public void loadNotes( Cursor searchCursor, String excludedNoteGlobalId ) {

        notesListAdapter.changeCursor( getNotesListCursor( searchCursor, excludedNoteGlobalId ) );
        notesListAdapter.notifyDataSetChanged();

        // The empty-list check runs 500 ms later on the view's handler and reads the item count at
        // that moment. Each call posts its own check, so several quick loads post several events.
        recyclerView.postDelayed( () -> updateNoNotesState(), 500 );
    }

    /**
     * NO_FOLDER_NOTES is posted for any empty list, including an empty search result or an empty
     * all-notes list; any item at all posts HIDE.
     */
    final void updateNoNotesState() {
        if ( notesListAdapter.getItemCount() == 0 ) {
            eventBus.post( new NoNotesFrameStateEvent( NoNotesFrameStateEvent.STATE.NO_FOLDER_NOTES ) );
        } else {
            eventBus.post( new NoNotesFrameStateEvent( NoNotesFrameStateEvent.STATE.HIDE ) );
        }
    }

    /**
     * Reads the view-mode settings again through initAdapter, then reloads with no search cursor,
     * so the folder or tag query fills the new adapter.
     */
    public void changeAdapter() {
        initAdapter();
        loadNotes( null );
    }

    /**
     * Each call builds a new adapter and a new layout manager and attaches both, dropping the
     * previous adapter from the view.
     */
    private void initAdapter() {
        notesListAdapter = getNotesListAdapter();

        if ( DeviceUtils.isTablet( activity ) && notesListAdapter instanceof AllNotesListPlatesAdapter ) {
        }
        // Vertical, and false keeps items in normal top-to-bottom order.
        linearLayoutManager = new LinearLayoutManager( activity, LinearLayoutManager.VERTICAL, false );

        recyclerView.setLayoutManager( linearLayoutManager );

        recyclerView.setAdapter( notesListAdapter );
    }

    /**
     * Keeps the current adapter but gives it the database's empty cursor and a default
     * LinearLayoutManager, which is vertical. Unlike loadNotes, it posts no empty-state event.
     */
    public void cleanList() {

        DBOperation dbOperation = App.getDBOperation();
        recyclerView.setLayoutManager( new LinearLayoutManager( activity ) );
        notesListAdapter.changeCursor( dbOperation.getEmptyCursor() );
        recyclerView.setAdapter( notesListAdapter );
    }

    /**
     * Opens the database connection if it is closed, even when a search cursor is supplied. The
     * folder value "ALL_NOTES" selects the all-notes query and ignores the tag; any other value,
     * null included, goes with the tag to getNoteList.
     */
    private Cursor getNotesListCursor( Cursor searchCursor, String excludedNoteGlobaId ) {
        DBOperation dbOperation = App.getDBOperation();
        if ( !dbOperation.isOpenDBConnection() )
            dbOperation.openDBConnection();
        if ( searchCursor == null ) {
            if ( currFolder != null && currFolder.equals( "ALL_NOTES" ) ) {
                searchCursor = dbOperation.getAllNotesList( excludedNoteGlobaId );
            } else {
                searchCursor = dbOperation.getNoteList( currFolder, currentTag, excludedNoteGlobaId );
            }
        }
        return searchCursor;
    }

    /**
     * Maps Account.NOTES_LIST_VIEW_MODE to an adapter class. Modes 1, 2, 4 and 5 also use
     * NOTES_LIST_CIRCLE_PREVIEW_VIEW to pick the round or the square preview variant, while modes
     * 3, 6 and 7 ignore it. Example: mode 2 with the flag false gives
     * AllNotesListTitleSquarePreviewRightAdapter. Every adapter starts on the database's empty
     * cursor.
     */
    private AllNotesListBaseAdapter getNotesListAdapter() {
        AllNotesListBaseAdapter notesListAdapter;
        switch ( Account.NOTES_LIST_VIEW_MODE ) {
            case 1:
                if ( Account.NOTES_LIST_CIRCLE_PREVIEW_VIEW ) {
                    notesListAdapter = new AllNotesListTitlePreviewAdapter( activity, recyclerView,
                            App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                } else {
                    notesListAdapter = new AllNotesListTitleSquarePreviewAdapter( activity, recyclerView,
                            App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                }
                break;

            case 2:
                if ( Account.NOTES_LIST_CIRCLE_PREVIEW_VIEW ) {
                    notesListAdapter = new AllNotesListTitlePreviewRightAdapter( activity, recyclerView,
                            App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                } else {
                    notesListAdapter = new AllNotesListTitleSquarePreviewRightAdapter( activity, recyclerView,
                            App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                }
                break;

            case 3:
                notesListAdapter = new AllNotesListTitleOnlyAdapter( activity, recyclerView,
                        App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                break;

            case 4:
                if ( Account.NOTES_LIST_CIRCLE_PREVIEW_VIEW ) {
                    notesListAdapter = new AllNotesListTitleDescPreviewAdapter( activity, recyclerView,
                            App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                } else {
                    notesListAdapter = new AllNotesListTitleDescSquarePreviewAdapter( activity, recyclerView,
                            App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                }
                break;

            case 5:
                if ( Account.NOTES_LIST_CIRCLE_PREVIEW_VIEW ) {
                    notesListAdapter = new AllNotesListTitleDescPreviewRightAdapter( activity, recyclerView,
                            App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                } else {
                    notesListAdapter = new AllNotesListTitleDescSquarePreviewRightAdapter( activity, recyclerView,
                            App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                }
                break;

            case 6:
                notesListAdapter = new AllNotesListPlatesAdapter( activity, recyclerView,
                        App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                break;

            case 7:
                notesListAdapter = new AllNotesListTitleDescAdapter( activity, recyclerView,
                        App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                break;

            // Any value other than 1 to 7 picks the same adapters as mode 1.
            default:
                if ( Account.NOTES_LIST_CIRCLE_PREVIEW_VIEW ) {
                    notesListAdapter = new AllNotesListTitlePreviewAdapter( activity, recyclerView,
                            App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                } else {
                    notesListAdapter = new AllNotesListTitleSquarePreviewAdapter( activity, recyclerView,
                            App.getDBOperation().getEmptyCursor(), onNotesListItemClickListener );
                }
                break;
        }

        return notesListAdapter;
    }

}
