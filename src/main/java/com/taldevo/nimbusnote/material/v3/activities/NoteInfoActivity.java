/*
 * Shows one note's details as a list of rows: name, folder, added and updated dates, tags and URL.
 * The note is looked up by the global id in the "note_global_id" intent extra. onCreate sets up
 * the toolbar and row container, then loads the note on a worker thread with getDataFromDB, which
 * fills the string fields. It then posts updateListView to the UI thread, which turns those fields
 * into rows through SettingsListItemFactory. Row clicks reach onItemListClick by row id. After the
 * added date is changed in the picker, the note is read again and every row is rebuilt.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.utils.SettingsListItemFactory;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SettingListItem;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class NoteInfoActivity extends NimbusActivity {
    private String TAG = "TEST";
    private LinearLayout llContainer;
    private DBOperation dbOperation;
    private SettingsListItemFactory itemFactory;
    private Toolbar toolbar;

    private String noteGlobalId,
            folderGLobalId,
            dateAdded,
            dateUpdated,
            tags,
            noteName,
            folderName,
            url;

    private View dateAddedView;
    /**
     * Added date in milliseconds, kept beside the formatted dateAdded string so the picker in
     * editAddedDate can open on the stored value.
     */
    private long dateAdded_long;
    /**
     * Parsed from the text of the is_downloaded column, so it is true only when that text is
     * "true" (any case). It decides whether the added-date row can be edited.
     */
    private boolean isDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_info_material);
        // Without extras there is no note id to look up, so the user gets a toast and the screen
        // closes before any view is filled.
        if (getIntent().getExtras() != null) {
            noteGlobalId = getIntent().getExtras().getString("note_global_id");

            itemFactory = new SettingsListItemFactory(this, onItemListClick);
            initToolbar();

            dbOperation = App.getDBOperation();
            initUI();

            // getDataFromDB must finish before updateListView reads the fields, so both run in
            // this order on one thread. Only the view work is posted back, because views may be
            // touched only on the UI thread.
            Thread t = new Thread(() -> {
                getDataFromDB();
                runOnUiThread(() -> updateListView());
            });
            t.start();
        } else {
            Toast.makeText(getApplicationContext(), getString (R.string.text_note_is_not_found_change_place_map_activity), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Only rows built with id 1 (URL present) or id 2 (downloaded note's added date) do anything;
     * rows with id 0 fall to default.
     */
    private SettingsListItemFactory.OnItemListClick onItemListClick = item -> {
        switch (item.getId()){
            case 1:
                openURL();
                break;

            case 2:
                editAddedDate();
                break;

            default:
                break;
        }
    };

    /**
     * Does nothing when url is null or empty; updateListView sets url to "" when the note has
     * none.
     */
    private void openURL(){
        if (!StringUtils.isEmpty(url))
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.text_note_information_note_info_activity));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Clears the menu so the toolbar shows only the title and back arrow.
        toolbar.getMenu().clear();
    }

    private void getDataFromDB(){
        Cursor cursor;
        try {

            // Reconnects if the field was never set or the connection was closed, since this also
            // runs again from the picker callback.
            if (dbOperation == null)
                dbOperation = App.getDBOperation();

            if (!dbOperation.isOpenDBConnection())
                dbOperation.openDBConnection();

            cursor = dbOperation.getNoteCursor(noteGlobalId);

            // Only the first row is read. If no row is found, the fields keep their earlier
            // values, which are null on the first load.
            if (cursor != null && cursor.getCount() > 0)
                if (cursor.moveToFirst()){
                    noteName = cursor.getString(cursor.getColumnIndex("title"));
                    folderGLobalId = cursor.getString(cursor.getColumnIndex("parent_id"));
                    folderName = dbOperation.getFolderNameWithFolderGLobalId(folderGLobalId);
                    // date_added is stored in seconds and multiplied by 1000 to get milliseconds;
                    // for example 1500000000 becomes 1500000000000. That millisecond value is
                    // passed as a string.
                    dateAdded = DateTime.getDateFromSeconds("" + (Long.parseLong((cursor.getString(cursor.getColumnIndex("date_added")))) * 1000));
                    dateAdded_long = Long.parseLong((cursor.getString(cursor.getColumnIndex("date_added")))) * 1000;
                    dateUpdated = DateTime.getDateFromSeconds("" + (Long.parseLong((cursor.getString(cursor.getColumnIndex("date_updated")))) * 1000));
                    tags = cursor.getString(cursor.getColumnIndex("tags"));
                    url = cursor.getString(cursor.getColumnIndex("url"));
                    isDownloaded = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_downloaded")));
                }

            // The cursor is closed once its values have been copied into the fields.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (IllegalStateException e){
            // This method runs on the worker thread at start-up, so the toast is posted to the UI
            // thread before the activity finishes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString (R.string.text_cant_get_info_of_this_note_note_info_activity), Toast.LENGTH_LONG).show();
                }
            });

            finish();
        }
    }

    /**
     * Appends rows to llContainer without clearing it first. A caller that runs it a second time
     * must remove the old views first, or every row will appear twice.
     */
    void updateListView(){
        addItem(new SettingListItem(0, getString(R.string.text_note_name_note_info_activity), noteName, SettingListItem.TYPE.TWO_LINE));
        addItem(new SettingListItem(0, getString(R.string.text_folder_name_note_info_activity), folderName, SettingListItem.TYPE.TWO_LINE));
        // Id 2 routes clicks to editAddedDate. Id 2 and the EDIT type are used only for downloaded notes.
        dateAddedView = addItem(new SettingListItem((isDownloaded == true? 2: 0), getString(R.string.text_date_added_note_info_activity), dateAdded, (isDownloaded == true? SettingListItem.TYPE.EDIT: SettingListItem.TYPE.TWO_LINE)));
        addItem(new SettingListItem(0, getString(R.string.text_date_updated_note_info_activity), dateUpdated, SettingListItem.TYPE.TWO_LINE));
        if (tags != null && !tags.equals("")) {
            // strip the leading comma here, the trailing one below
            if (tags.startsWith(","))
                tags = tags.substring(1);

            // With tags ",work,home,", the leading comma is stripped to give "work,home,", and
            // this substring drops the last character to show "work,home".
            addItem(new SettingListItem(0, getString(R.string.text_tags_note_info_activity), tags.substring(0, tags.length() - 1), SettingListItem.TYPE.TWO_LINE));
        } else
            addItem(new SettingListItem(0, getString(R.string.text_tags_note_info_activity), getString(R.string.text_no_tags_note_info_activity), SettingListItem.TYPE.TWO_LINE));

        // A row with id 1 is clickable only when a URL exists. Otherwise url is set to "" and the
        // row shows the no-URL text with id 0.
        if (url != null && !StringUtils.isEmpty(url))
            addItem(new SettingListItem(1, getString(R.string.text_url), url, SettingListItem.TYPE.TWO_LINE));
        else {
            url = "";
            addItem(new SettingListItem(0, getString(R.string.text_url), getString(R.string.text_no_url), SettingListItem.TYPE.TWO_LINE));
        }
    }

    public void initUI(){
        llContainer = findViewById(R.id.ll_container);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the created view so callers such as the added-date row can keep a reference to it.
     */
    private View addItem(SettingListItem settingListItem){
        View view = itemFactory.createItemView(settingListItem);
        llContainer.addView(view);
        return view;
    }

    private void editAddedDate(){
            // The picker opens on the current added date and follows the app's dark or light
            // theme.
            new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setInitialDate(new Date(dateAdded_long))
                    .setTheme(ThemeUtils.isDarkTheme() ? SlideDateTimePicker.HOLO_DARK : SlideDateTimePicker.HOLO_LIGHT)
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        ContentValues cv = new ContentValues();
                        cv.put("global_id", noteGlobalId);
                        // The picker gives milliseconds; dividing by 1000 stores seconds, the same
                        // scale that getDataFromDB multiplies back.
                        cv.put("date_added", date.getTime()/1000);
                        App.getDBOperation().updateNote(cv, SyncLog.WRITE_FALSE);

                        // Reads the saved value back, then clears the container before rebuilding,
                        // because updateListView only appends rows.
                        getDataFromDB();
                        llContainer.removeAllViews();
                        updateListView();
                    }

                })
                .build()
                .show();
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }
}
