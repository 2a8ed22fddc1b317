/*
 * Lets the user choose which tags belong to one note. The note comes from restored Icepick state
 * or, failing that, from the serializable "NOTE" intent extra. A loader keyed by the note's global
 * id produces ChangeTagItem rows, and onLoadFinished sorts them into a checked section and an
 * unchecked section of a ChangeTagsAdapter. Tag changes reported by the adapter callback, an
 * UpdateTagsListEvent or closing search all clear the filter and restart the loader, which
 * rebuilds both sections. Search typing filters the existing adapter in place, and the add item
 * hands tag creation to TagOperator.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.adapters.ChangeTagsAdapter;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.interfaces.OnNoteTagChangeListener;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.models.sdk.TagOperator;
import com.taldevo.nimbusnote.material.v3.utils.KeyboardHelper;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateTagsListEvent;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import com.taldevo.nimbusnote.utils.AsyncTaskLoaders.ChangeTagsListLoader;
import com.taldevo.nimbusnote.utils.ChangeTagItem;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.Icicle;

import java.util.ArrayList;

/**
 * Screen for change/add tags in note
 */
public class ChangeTagsActivity extends NimbusActivity implements OnNoteTagChangeListener,
        LoaderManager.LoaderCallbacks<ArrayList<ChangeTagItem>> {

    /**
     * Saved and restored by Icepick, so a recreated activity keeps this note; onCreate reads the
     * intent extra only when restore left it null.
     */
    @Icicle
    Note note;

    private ListView noteTagsListView;
    private ChangeTagsAdapter tagsAdapter;
    private DBOperation dbOperation;
    private final int TAG_LIST_LOADER = 101;
    /**
     * Created once per activity instance in onCreateLoader and reused on every later restart of
     * TAG_LIST_LOADER.
     */
    private ChangeTagsListLoader tagsListLoader;

    private Toolbar toolbar;
    private Toolbar searchToolbar;

    private EventBus eventBus;

    /** Icepick library require do this **/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes the @Icicle fields (here note) into the same bundle after the framework
        // has written its own state.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the null check on note below; on a first launch savedInstanceState is
        // null and note stays null.
        Icepick.restoreInstanceState(this, savedInstanceState);

        setContentView(R.layout.change_tags_activity);

        eventBus = App.getEventBus();
        // Guarded because onResume also registers, and register is not called twice for the same
        // subscriber.
        if (!eventBus.isRegistered(this)) eventBus.register(this);

        // Without extras the activity finishes at once, and the DB, views and toolbar are not set
        // up.
        if (getIntent().getExtras() != null) {
            // Opens the shared connection before onStart starts the loader.
            initDBOperation();
            if (note == null) {
                note = (Note) getIntent().getSerializableExtra("NOTE");
            }
            initUI();
            initToolbar();
        } else {
            finish();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop unregisters, so a stopped activity that comes back must register again here;
        // events posted while it is stopped are not delivered.
        if (!eventBus.isRegistered(this)) eventBus.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (eventBus.isRegistered(this)) eventBus.unregister(this);
    }

    private void initDBOperation() {
        dbOperation = App.getDBOperation();
        if (!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //  create adapter for noteTagsListView in that activity
        setNoteTagsListView();
    }

    /**
     * This method initialize or reset loader that load and set tags list
     * to listView with checkbox for change note tags state
     */
    private void setNoteTagsListView() {
        // initLoader returns the loader it created or already holds. When one exists, it is
        // destroyed and initLoader is called again, which calls onCreateLoader and forces a fresh
        // load. In either branch, every call ends with a new load.
        Loader taskLoaderLoader = getLoaderManager().initLoader(TAG_LIST_LOADER, null, this);
        if (taskLoaderLoader == null) {
            getLoaderManager().initLoader(TAG_LIST_LOADER, null, this).forceLoad();
        } else {
            taskLoaderLoader = getLoaderManager().getLoader(TAG_LIST_LOADER);
            if (taskLoaderLoader != null) {
                // Destroying first makes the next initLoader go through onCreateLoader again
                // instead of handing back the old loader and its last result.
                getLoaderManager().destroyLoader(TAG_LIST_LOADER);
            }
            getLoaderManager().initLoader(TAG_LIST_LOADER, null, this).forceLoad();
        }
    }

    private void initUI() {
        toolbar = findViewById(R.id.toolbar);

        searchToolbar = findViewById(R.id.search_toolbar);

        noteTagsListView = findViewById(R.id.listView_note_tags_change_tags_activity);
    }

    /**
     * Method for initialize toolbar
     */
    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /** remove all views from toolbar **/
        ToolbarHelper.removeAllViews(toolbar);

        /** Set title **/
        ToolbarHelper.setTitle(this, toolbar, getString(R.string.text_set_tags));

        /** Set default menu **/
        initDefaultToolbarMenu();
    }

    /**
     * Method for initialize default Toolbar menu
     */
    private void initDefaultToolbarMenu() {
        /** init menu **/
        toolbar.getMenu().clear();
        // A shared menu resource; only menu_add and menu_search get listeners, so any other items
        // in it do nothing on this screen.
        toolbar.inflateMenu(R.menu.menu_folders_list_fragment_material);

        Menu menu = toolbar.getMenu();
        MenuItem addMenuItem = menu.findItem(R.id.menu_add);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);

        // Both items share one listener, which dispatches on the item id.
        addMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        searchMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);

    }

    /**
     * ActionBar menu item click listener
     */
    private final MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_search:
                    showSearchToolbar();
                    break;
                case R.id.menu_add:
                    addNewTagDialog();
                    break;
            }
            // Returns true for every id, so the click counts as handled even when no case matched.
            return true;
        }
    };

    /**
     * Show search Toolbar
     */
    private void showSearchToolbar() {
        final EditText etSearchBox = searchToolbar.findViewById(R.id.et_search_box);
        // Cleared before the watcher is attached, so this reset does not trigger a reload.
        etSearchBox.setText("");
        etSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Non-empty text filters the current adapter. Text cleared to empty restarts the
                // loader, which restores the full two-section list.
                if (charSequence.length() > 0) {
                    showResults(charSequence.toString());
                } else {
                    setNoteTagsListView();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        /** Search toolbar navigation item click listener **/
        searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeSearchToolbar();
            }
        });

        /** Search toolbar menu **/
        searchToolbar.getMenu().clear();
        searchToolbar.inflateMenu(R.menu.menu_search);

        MenuItem closeMenuItem = searchToolbar.getMenu().findItem(R.id.menu_close);
        closeMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                closeSearchToolbar();
                return true;
            }
        });

        // onBackPressed checks this visibility to decide whether back closes search or leaves the
        // screen.
        searchToolbar.setVisibility(View.VISIBLE);
        etSearchBox.requestFocus();
        KeyboardHelper.show(this);
    }

    private void closeSearchToolbar() {
        final EditText etSearchBox = searchToolbar.findViewById(R.id.et_search_box);
        // Order matters: the filter is reset on the current adapter first, then the loader restart
        // rebuilds all items.
        etSearchBox.setText("");
        showResults("");
        setNoteTagsListView();
        KeyboardHelper.hide(this, etSearchBox);
        searchToolbar.setVisibility(View.INVISIBLE);
    }

    /**
     * This method set results in listView with filter
     *
     * @param query - String
     */
    private void showResults(String query) {
        // Before the first load finishes tagsAdapter is null, so a query typed that early is
        // ignored.
        if (query != null && tagsAdapter != null) tagsAdapter.filter(query);
    }

    /**
     * This method simulate callback from adapter (when tag state change) and set data to listView again with new sorting
     */
    @Override
    public void onNoteTagChangeCallback() {
        // Posted to the list view's message queue, so the reload runs after the adapter's current
        // callback returns rather than inside it.
        noteTagsListView.post(new Runnable() {
            @Override
            public void run() {
                showResults("");
                setNoteTagsListView();
            }
        });
    }

    /*
    * Show dialog for adding new tag.
    * */
    void addNewTagDialog() {
        // Passes the note looked up again by its global id, not the copy held in the note field.
        TagOperator.addNewTagWithNote(ChangeTagsActivity.this, Note.getNote(note.getGlobalId()));
    }

    @Override
    public Loader<ArrayList<ChangeTagItem>> onCreateLoader(int id, Bundle args) {
        if (tagsListLoader == null) {
            tagsListLoader = new ChangeTagsListLoader(getApplicationContext(), note.getGlobalId());
        } else {
            // An existing loader is reused; onContentChanged marks its data as changed before the
            // forced load below.
            tagsListLoader.onContentChanged();
        }
        // forceLoad starts the background load right away, whether the loader is new or reused.
        tagsListLoader.forceLoad();
        return tagsListLoader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ChangeTagItem>> loader, ArrayList<ChangeTagItem> changeTagItems) {
        // The adapter is built once and then refilled on each load.
        if (tagsAdapter == null) {
            tagsAdapter = new ChangeTagsAdapter(this, note.getGlobalId());
        }

        if (tagsAdapter != null && !tagsAdapter.isEmpty()) {
            tagsAdapter.clear();
        }

        // Rows are always ordered as separator, checked tags, separator, unchecked tags. For items
        // A(checked), B, C(checked) the result is SELECTED TAGS, A, C, CHOOSE TAGS, B. Both
        // separators are added even when the loader returns null.
        tagsAdapter.addSeparatorItem(new ChangeTagItem("-9999", "SELECTED TAGS", false));

        if (changeTagItems != null) {
            for (ChangeTagItem tag : changeTagItems) {
                if (tag.isTagChecked()) {
                    tagsAdapter.addItem(tag);
                }
            }
        }

        tagsAdapter.addSeparatorItem(new ChangeTagItem("-9999", "CHOOSE TAGS", false));

        if (changeTagItems != null) {
            for (ChangeTagItem tag : changeTagItems) {
                if (!tag.isTagChecked()) {
                    Log.d("MyLOg", "tag is checked: '" + tag.getTagName() + "'");
                    tagsAdapter.addItem(tag);
                }
            }
        }

        // Reattaching the adapter makes the list redraw with the new order.
        noteTagsListView.setAdapter(tagsAdapter);
    }

    /**
     * Nothing to release: the adapter keeps its own copy of the items.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<ChangeTagItem>> loader) {

    }

    @Override
    public void onBackPressed() {
        // While search is open, back only closes the search bar.
        if (searchToolbar.getVisibility() == View.VISIBLE) {
            closeSearchToolbar();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by EventBus by method name while the activity is registered, that is, after onCreate
     * or onResume and before onStop.
     */
    public void onEvent(UpdateTagsListEvent event) {
        showResults("");
        setNoteTagsListView();
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }
}
