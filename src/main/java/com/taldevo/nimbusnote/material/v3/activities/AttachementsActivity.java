/*
 * Shows the attachments of one note and lets the user open, rename, delete or add them. onCreate
 * reads the note's global id from the launching intent. setAttachementsListView then loads the
 * list from the database on a worker thread and binds it to the ListView through an
 * AttachementsAdapter, whose callbacks lead to opening, renaming or deleting. The add buttons
 * start the camera, a file picker, video capture or the audio recorder for a result;
 * onActivityResult copies the chosen file into the user's attachment folder on a background
 * thread, inserts an attachment row and reloads the list. The isAttachementChanged flag is set by
 * each add and delete path and makes onStop write the attachment count back to the note row.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.adapters.AttachementsAdapter;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.interfaces.OnAttachementListChangedListener;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.KeyboardHelper;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.note.utils.OneUtils;
import com.taldevo.nimbusnote.utils.AttachementListItem;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class AttachementsActivity extends NimbusActivity implements View.OnClickListener, OnAttachementListChangedListener {

    private ImageButton ivNewPhoto, ivNewFile, ivNewVideo, ivNewVoice;
    /**
     * These request codes are matched again in the onActivityResult switch. ATTACH_TYPE_FILE is
     * also reused as the id of the context-menu delete entry and as the attachType argument of
     * saveFileToExternalStorage.
     */
    private final int ATTACH_TYPE_CAMERA = 1013;
    private final int ATTACH_TYPE_FILE = 104;
    private final int ATTACH_TYPE_VIDEO = 105;
    private final int ATTACH_TYPE_AUDIO = 106;

    /**
     * Set to true by every add branch in onActivityResult and by onAttachementDelete, and never
     * reset. Renaming does not set it.
     */
    private boolean isAttachementChanged;
    /**
     * Filled only by getDataFromIntent. It becomes the parent_id of every attachment row written
     * here and the prefix of every stored file name.
     */
    private String noteGlobalId;
    private LinearLayout llNoAttachmentsContainer;
    private ListView listView;
    /**
     * Replaced as a whole by each reload. It is assigned on the worker thread in
     * setAttachementsListView and read on the UI thread and in onStop.
     */
    private ArrayList<AttachementListItem> attachementList;
    private AttachementsAdapter adapter;
    /**
     * Holds at most one progress dialog; showDialog dismisses the old one before replacing it.
     */
    private MaterialDialog progressDialog;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachements_activity);
        initToolbar();
        initUI();
        initListeners();
        // The result is set to OK at creation, so the caller receives RESULT_OK even if nothing
        // changes; the later setResult calls repeat the same value.
        setResult(RESULT_OK);
        // When no note id is found, the activity finishes before any list is loaded.
        // isAttachementChanged is still false then, so onStop skips the count update that reads
        // the list.
        if (!getDataFromIntent(getIntent())) {
            Toast.makeText(getApplicationContext(), getString(R.string.text_cant_get_note_attachements_list), Toast.LENGTH_LONG).show();
            finish();
        } else {
            setAttachementsListView();
        }
    }

    @Override
    protected void onStop() {
        // The count comes from the list as last loaded by setAttachementsListView and is not
        // queried again here.
        if (isAttachementChanged) {
            ContentValues values = new ContentValues();
            values.put("global_id", noteGlobalId);
            values.put("attachment", attachementList.size());
            App.getDBOperation().updateNote(values, SyncLog.WRITE_FALSE);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Get noteGlobalId from intent. Return true if it was found
     *
     * @param intent Intent
     * @return boolean result
     */
    private boolean getDataFromIntent(Intent intent) {
        boolean result = false;
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // Only the edit action fills noteGlobalId. With any other action the id stays null and
            // the method returns false.
            if (intent.getAction().equalsIgnoreCase("com.bvblogic.nimbusnote.activities.attachementsactivity.EDIT_ATTACHEMENTS")) {
                noteGlobalId = bundle.getString("note_global_id");
            }

            if (noteGlobalId != null)
                result = true;
        } else {
            // A missing extras bundle is reported as a non-fatal exception rather than thrown, and
            // the method returns false.
            Crashlytics.logException(new NullPointerException("getIntent.getExtras() cann't be null. Must have noteGlobalId & note download status (isNoteDownloaded)"));
        }
        return result;
    }

    private void initUI() {
        ivNewPhoto = findViewById(R.id.iv_insert_photo_from_gallery_attachments_activity);
        ivNewFile = findViewById(R.id.iv_insert_file_attachments_activity);
        ivNewVideo = findViewById(R.id.iv_insert_video_attachments_activity);
        ivNewVoice = findViewById(R.id.iv_insert_voice_file_attachments_activity);

        listView = findViewById(R.id.lv_attachements_activity);
        llNoAttachmentsContainer = findViewById(R.id.no_attachments_container);
    }

    private void initListeners() {
        ivNewPhoto.setOnClickListener(this);
        ivNewFile.setOnClickListener(this);
        ivNewVideo.setOnClickListener(this);
        ivNewVoice.setOnClickListener(this);

    }

    /**
     * Get attachements from DB and setting them to listView
     */
    private void setAttachementsListView() {
        // The database read runs off the UI thread. Only the adapter binding and visibility
        // changes are posted back through runOnUiThread, because views may only be touched on the
        // UI thread.
        new Thread() {
            @Override
            public void run() {
                attachementList = App.getDBOperation().getNoteAttachementsInList(noteGlobalId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each call builds a new adapter instead of updating the old one, so every
                        // reload after a rename, add or delete rebuilds the whole list.
                        adapter = new AttachementsAdapter(AttachementsActivity.this, attachementList, clickListener);
                        listView.setAdapter(adapter);
                        // An empty list shows the placeholder. Otherwise the placeholder is set
                        // INVISIBLE, which hides it but keeps its layout space.
                        if (attachementList.size() == 0) {
                            llNoAttachmentsContainer.setVisibility(View.VISIBLE);
                        } else {
                            llNoAttachmentsContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Opens a dialog with an editable copy of the current name. On OK it writes the new
     * display_name to the row matched by the attachment's global id and this note's id, then
     * reloads the list.
     */
    private void renameAttachmentName(AttachementListItem attachementListItem) {
        final String oldName = attachementListItem.getName();
        View customView = getLayoutInflater().inflate(R.layout.edit_text_material, null, false);
        EditText editText = customView.findViewById(R.id.et_text);
        editText.setText(oldName);
        // Puts the cursor after the last character of the prefilled name.
        editText.setSelection(oldName.length());

        new MaterialDialog.Builder(this)
                .theme(ThemeUtils.getMaterialDialogTheme())
                .title("Rename attach")
                .customView(customView, true)
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        KeyboardHelper.hide(AttachementsActivity.this, editText);
                        String newName = editText.getText().toString();
                        // An unchanged name skips both the database write and the reload.
                        if (!oldName.equals(newName)) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("global_id", attachementListItem.getAttachementGlobalId());
                            contentValues.put("parent_id", noteGlobalId);
                            contentValues.put("display_name", newName);
                            App.getDBOperation().updateAttach(contentValues, SyncLog.WRITE_FALSE);
                            setAttachementsListView();
                        }
                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        KeyboardHelper.hide(AttachementsActivity.this, dialog.findViewById(R.id.et_text));
                        super.onNegative(dialog);
                    }
                }).show();
        KeyboardHelper.show(this);
    }

    //Click handling for attachment list items
    private AttachementsAdapter.AttachmentsOnClickListener clickListener = new AttachementsAdapter.AttachmentsOnClickListener() {
        @Override
        public void onItemClick(AttachementListItem attachementItem) {
            // Opens the stored local file with ACTION_VIEW, typed by the attachment's saved MIME
            // type. If no installed app can handle that type, a toast is shown instead.
            if (attachementItem != null) {
                try {
                    File file = new File(attachementItem.getLocalPath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.fromFile(file);
                    intent.setDataAndType(data, attachementItem.getMimeType());
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_not_found_application_for_opetn_this_attachement), Toast.LENGTH_LONG).show();
                }
            }

        }

        @Override
        public void onDeleteClick(final AttachementListItem attachementItem) {
            // The dialog theme follows the app's dark-theme setting, while the rename dialog uses
            // ThemeUtils.getMaterialDialogTheme.
            Theme theme = ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT;
            new MaterialDialog.Builder(AttachementsActivity.this)
                    .theme(theme)
                    .positiveColorRes(R.color.primary)
                    .negativeColorRes(R.color.primary)
                    .content(getString(R.string.text_delete) + " '" + attachementItem.getName() + "'?")
                    .positiveText(getString(R.string.text_ok_change_tags_activity))
                    .negativeText(getString(R.string.text_cancel))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Deletion happens only when the user confirms; cancelling just closes
                            // the dialog.
                            onAttachementDelete(attachementItem);
                            super.onPositive(dialog);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }
                    })
                    .show();
            // This runs as soon as the dialog is shown, before the user answers it.
            setResult(RESULT_OK);
        }

        @Override
        public void onLongClick(AttachementListItem attachementItem) {
            // A long press goes straight to the rename dialog.
            renameAttachmentName(attachementItem);
        }
    };

    /**
     * initToolbar() sets Toolbar and settings UI
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);
        // Clears the toolbar's built-in title; the visible title is then set through
        // ToolbarHelper.
        toolbar.setTitle("");
        ToolbarHelper.removeAllViews(toolbar);
        ToolbarHelper.setTitle(this, toolbar, getString(R.string.text_attachments));
        setSupportActionBar(toolbar);
    }

    /* Init context menu for the attachments list */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The item id reuses ATTACH_TYPE_FILE, which is the value onContextItemSelected checks to
        // run a delete.
        menu.addSubMenu(0, ATTACH_TYPE_FILE, 0, getResources().getString(R.string.text_delete));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Menu item selection
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //Get current position of item
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes the adapter that was bound by the most recent reload.
        AttachementListItem attachementListItem = adapter.getItem(info.position);
        if (attachementListItem == null) return false;
        // Only the delete entry is handled; any other id returns false without calling the
        // superclass.
        switch (item.getItemId()) {
            case ATTACH_TYPE_FILE:
                onAttachementDelete(attachementListItem);
                return super.onContextItemSelected(item);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isAttachementChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow only finishes the activity. The result was already set to OK in
                // onCreate.
                if (isAttachementChanged) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
        // Returns true for every options item, so none is passed on to the superclass.
        return true;
    }

    private void getPhotoFromCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The new attachment id is saved in app preferences so that onActivityResult can rebuild
        // the same output file path after the camera returns.
        String attachmentGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);
        App.getAppPreferences().putString("attachment_global_id", attachmentGlobalId);

        Account.createAttachmentFolder();
        File folder = new File(Account.getUserAttachementPhotoFolderPath());
        // The photo file is named from the note id and the attachment id; for a note "n1" and an
        // attachment "a7" the file is n1_a7.jpg in the photo folder.
        File file = new File(folder.getPath(), noteGlobalId + "_" + attachmentGlobalId + ".jpg");
        Uri outputFileUri = Uri.fromFile(file);
        // With EXTRA_OUTPUT, the camera writes the image to this file, and onActivityResult
        // locates it again by path rather than from the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, ATTACH_TYPE_CAMERA);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_insert_photo_from_gallery_attachments_activity:
                getPhotoFromCamera();
                break;

            case R.id.iv_insert_voice_file_attachments_activity:
                Intent intent = new Intent(getApplicationContext(), AudioRecordActivity.class);
                intent.setAction("com.bvblogic.nimbusnote.activities.audiorecordactivity.ADD_AUDIO_ATTACHEMENT");
                // The audio branch of onActivityResult only reloads the list, so this activity
                // inserts no row for a recording.
                intent.putExtra("NOTE", Note.getNote(noteGlobalId));
                startActivityForResult(intent, ATTACH_TYPE_AUDIO);
                break;
            case R.id.iv_insert_file_attachments_activity:
                intent = new Intent();
                // Accepts any MIME type; the chooser lets the user pick which app supplies the
                // file.
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.text_select_file)), ATTACH_TYPE_FILE);
                break;
            case R.id.iv_insert_video_attachments_activity:
                // No output file is given, so onActivityResult reads the video's location from the
                // returned data.
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(intent, ATTACH_TYPE_VIDEO);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results do nothing: no dialog is shown and nothing is saved.
        if (resultCode == RESULT_OK) {
            // Every handled request code hides this dialog on the UI thread when its work ends.
            showDialog(getString(R.string.text_please_wait));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri selectedFileUri = null;
                    //Local file name for add to db
                    String fileName = null;
                    String attachmentGlobalId = null;
                    //Saved attachment info
                    String[] attachInfo = null;
                    //Mime Type for add to db
                    String mimeType = null;

                    switch (requestCode) {
                        case ATTACH_TYPE_CAMERA: {
                            isAttachementChanged = true;
                            // Reads back the id stored by getPhotoFromCamera, so the path built
                            // here matches the file the camera wrote.
                            attachmentGlobalId = App.getAppPreferences().getString("attachment_global_id", null);
                            File folder = new File(Account.getUserAttachementPhotoFolderPath());
                            File file = new File(folder.getPath(), noteGlobalId + "_" + attachmentGlobalId + ".jpg");

                            // Gives the photo a display name from the localized photo label, the
                            // current date and ".jpg", and fixes its MIME type to image/jpeg.
                            fileName = getString(R.string.text_fab_photo) + " " + DateTime.getDateFromSeconds(System.currentTimeMillis()) + ".jpg";
                            mimeType = "image/jpeg";
                            selectedFileUri = Uri.fromFile(file);
                        }
                        // the camera photo is then saved like a selected file
                        case ATTACH_TYPE_FILE:
                            isAttachementChanged = true;
                            // For the camera, the URI is already preset and data is not read; for
                            // the file picker, the URI comes from the returned intent.
                            if (selectedFileUri == null) {
                                selectedFileUri = data.getData();
                            }

                            if (selectedFileUri != null) {
                                // This File is built from the URI string and used only in the log
                                // line below.
                                final File file = new File(selectedFileUri.toString());
                                // Only the file-picker path reaches here with no name. The
                                // provider's display name is used when metadata is available,
                                // otherwise "File " plus the current date.
                                if (fileName == null) {
                                    final OneUtils.Files.MetaData metaData = OneUtils.Files.getFileMetaData(AttachementsActivity.this, selectedFileUri);
                                    if (null != metaData) {
                                        fileName = metaData.displayName;
                                    } else {
                                        fileName = "File " + DateTime.getDateFromSeconds(System.currentTimeMillis());
                                    }
                                }

                                Log.d("TAG", "ATTACH_TYPE_FILE getAbsoluteFile(): " + file.getAbsoluteFile());
                                final String[] filePath = new String[1];
                                // Below KitKat the media-store lookup is used directly. From
                                // KitKat on, getPath tries the document id first and falls back to
                                // the same lookup.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    filePath[0] = getFilePathFromGallery(selectedFileUri);
                                } else {
                                    filePath[0] = getPath(selectedFileUri);
                                }

                                // When no readable file path is found, the content is copied as a
                                // stream through the content resolver; otherwise it is copied from
                                // the file path.
                                if (filePath[0] == null || StringUtils.isEmpty(filePath[0])) {
                                    attachInfo = saveFileFromInternetToExternalStorage(fileName, selectedFileUri);
                                } else {
                                    Log.v("IMAGE PATH====>>>> ", filePath[0]);
                                    // The picker passes a null mimeType, so the type is derived
                                    // from the file extension. The camera passes image/jpeg.
                                    attachInfo = saveFileToExternalStorage(fileName, filePath[0], mimeType, ATTACH_TYPE_FILE);
                                }

                                if (attachInfo != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setAttachementsListView();
                                            hideDialog();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), getString(R.string.text_this_file_type_is_not_supported), Toast.LENGTH_LONG).show();
                                            hideDialog();
                                        }
                                    });
                                }

                            } else {
                                runOnUiThread(() -> hideDialog());
                            }
                            break;
                        case ATTACH_TYPE_VIDEO:
                            isAttachementChanged = true;
                            mimeType = "video/mp4";

                            Uri videoUri = data.getData();
                            // The video path is always looked up with getFilePathFromGallery,
                            // whatever the API level.
                            final String filePath = getFilePathFromGallery(videoUri);

                            // Without a usable path, the dialog is hidden and nothing is saved,
                            // with no toast.
                            if (filePath == null || StringUtils.isEmpty(filePath)) {
                                runOnUiThread(() -> hideDialog());
                                break;
                            } else {
                                Log.v("IMAGE PATH====>>>> ", filePath);
                            }

                            String videoFileName = null;
                            // fileName is still null in this branch, so the video always gets a
                            // name from the localized video label, the date and ".mp4".
                            if (fileName == null) {
                                videoFileName = getString(R.string.text_fab_video) + " " + DateTime.getDateFromSeconds(System.currentTimeMillis()) + ".mp4";
                            }
                            attachInfo = saveFileToExternalStorage(videoFileName, filePath, mimeType, ATTACH_TYPE_FILE);

                            if (attachInfo != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setAttachementsListView();
                                        hideDialog();
                                    }
                                });
                            } else {
                                runOnUiThread(() -> hideDialog());
                            }
                            break;
                        case ATTACH_TYPE_AUDIO:
                            isAttachementChanged = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setAttachementsListView();
                                    hideDialog();
                                }
                            });
                            break;
                    }
                }
            }).start();


        }
    }

    /**
     * Display circular progress dialog
     *
     * @param title String title
     */
    public void showDialog(String title) {
        // Dismissing any dialog still on screen first keeps a single progress dialog referenced by
        // the field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        //Display progress dialog
        progressDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title(title)
                .progress(true, 0)
                .show();
    }

    public void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Get real path of the file from the Uri
     *
     * @return String path of an existing file or null
     */
    public String getFilePathFromGallery(Uri uri) {

        // A null URI returns null before any query is made.
        if (uri == null) {
            return null;
        }

        String attachmentLocalPath = "";
        File file;

        // The DATA column holds a file-system path for media-store rows.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = null;

        try {
            // try to retrieve the image from the media store first
            // this will only work for images selected from gallery
            cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            // Only the first row is read. A provider that returns no rows leaves the path empty.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                attachmentLocalPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // A path is accepted only if a file exists there, and it is returned trimmed.
            if (attachmentLocalPath != null && !StringUtils.isEmpty(attachmentLocalPath)) {
                file = new File(attachmentLocalPath);
                if (file.exists()) {
                    return attachmentLocalPath.trim();
                }
            }
        } catch (IllegalArgumentException e) {
            // Errors from the query land here on the worker thread, so the toast is posted to the
            // main looper. The method then returns null without trying the later lookups.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AttachementsActivity.this, getString(R.string.text_this_file_type_is_not_supported), Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }

        // query the content resolver once more
        cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            attachmentLocalPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (attachmentLocalPath != null && !StringUtils.isEmpty(attachmentLocalPath)) {
            file = new File(attachmentLocalPath);
            if (file.exists()) {
                return attachmentLocalPath.trim();
            }
        }

        // if the result is still null, try to get the file from uri.getPath()
        attachmentLocalPath = uri.getPath();

        if (attachmentLocalPath == null || StringUtils.isEmpty(attachmentLocalPath)) {
            return null;
        }
        file = new File(attachmentLocalPath);
        if (!file.exists()) {
            return null;
        }

        return attachmentLocalPath.trim();
    }


    /**
     * Will get the file path of the image selected from gallery
     *
     * @param selectedImage the uri of the selected image from gallery
     * @return path
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getPath(Uri selectedImage) {
        String id = null;
        String filePath = null;

        try {
            // The media _ID is the text after the first "=" in the document id; for an id "x=42",
            // that is "42".
            id = DocumentsContract.getDocumentId(selectedImage).split("=")[1];
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";
            // Only the external images table is searched, so an id that matches no image leaves
            // filePath null.
            Cursor cursor = getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);

            int columnIndex = cursor.getColumnIndex(column[0]);

            // No matching row returns null, and the caller then falls back to the stream copy.
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (IllegalArgumentException e) {
            //Not a document Uri: fall back to the generic lookup
            filePath = getFilePathFromGallery(selectedImage);
        } catch (ArrayIndexOutOfBoundsException e) {
            //Document id has no "=" part: fall back to the generic lookup
            filePath = getFilePathFromGallery(selectedImage);
        }

        return filePath;
    }

    /**
     * Copy file into the user's attachment folder and register it in DB
     *
     * @param name      String attachment name
     * @param imagePath String image path
     * @return return String array with image id as first element and extension as second element
     */
    public String[] saveFileToExternalStorage(String name, String imagePath, String mimetype, int attachType) {
        // Each call generates a new attachment id, so saving the same source twice creates two
        // separate attachments.
        String attachmentGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);
        String attachName = "";
        String imagePathSplit[];

        String extension;
        MimeTypeMap mimeTypeMap;
        String mimeType;

        imagePathSplit = imagePath.split("/");
        // The source's last path segment is used only in the log line below.
        attachName = imagePathSplit[(imagePathSplit.length - 1)];

        Account.createAttachmentFolder();

        //Image path
        File fileSrc = new File(imagePath);
        File folder = new File(Account.getUserAttachementPhotoFolderPath());

        //Extension
        extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(fileSrc).toString());
        //Mime type
        if (mimetype == null) {
            // With no MIME type given, it is looked up from the extension and may come back null.
            mimeTypeMap = MimeTypeMap.getSingleton();
            mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        } else {
            mimeType = mimetype;
        }


        // The destination uses the same note-id and attachment-id naming as the camera photo, in
        // the same folder, with the source's extension.
        File fileDst = new File(folder.getPath(), noteGlobalId + "_" + attachmentGlobalId + "." + extension);

        Log.d("MyLOg", "file saved: " + attachName + ". mime: " + mimeType);

        try {
            // If the copy fails, the method returns null before the database write, so no row is
            // added for a failed copy.
            copyFile(fileSrc, fileDst);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        ContentValues values = new ContentValues();

        values.put("parent_id", noteGlobalId);
        values.put("global_id", attachmentGlobalId);
        values.put("date_added", DateTime.getCurrentTimeInSeconds());
        values.put("location", "");
        values.put("loc_path", "file://" + Account.getUserAttachementPhotoFolderPath() + noteGlobalId + "_" + attachmentGlobalId + "." + extension);
        values.put("type", "document");
        values.put("type_extra", "");
        values.put("size", "0");
        values.put("format", mimeType);
        values.put("in_list", "1");
        values.put("display_name", name);
        values.put("unique_user_name", Account.UNIQUE_USER_NAME);

        // New attachments are written with SyncLog.WRITE_TRUE, while the rename writes with
        // WRITE_FALSE.
        App.getDBOperation().updateAttach(values, SyncLog.WRITE_TRUE);

        values.clear();

        // The callers in this class only check the returned value for null.
        return new String[]{attachmentGlobalId, extension};
    }

    /**
     * coppy file from <code>File</code> src to <code>File</code> dst
     *
     * @param src File
     * @param dst File
     * @throws IOException
     */
    private void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        // Copies in 1 KB chunks; a 2,500-byte file is written as 1024, 1024 and 452 bytes. The
        // loop ends when read returns -1 at the end of the stream.
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }


    /**
     * Save file from content Uri into the user's attachment folder and register it in DB
     *
     * @param name      String attachment name
     * @param resultUri Uri
     * @return return String array with image id as first element and extension as second element
     */
    public String[] saveFileFromInternetToExternalStorage(final String name, Uri resultUri) {

        // Returns null for a null URI; the caller in onActivityResult never passes one.
        if (resultUri == null) {
            return null;
        }

        MimeTypeMap mimeTypeMap;
        String mimeType;
        String attachementExt;

        File fileSrc = new File(resultUri.getPath());

        mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the content provider rather than from a file name.
        mimeType = getContentResolver().getType(resultUri);

        // The extension is derived from the MIME type; for example, application/pdf gives "pdf".
        // An unknown or null type gives null, shows a toast and returns null before anything is
        // copied.
        attachementExt = mimeTypeMap.getExtensionFromMimeType(mimeType);
        if (null == attachementExt) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.text_this_file_type_is_not_supported), Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }

        Account.createAttachmentFolder();
        File folder = new File(Account.getUserAttachementPhotoFolderPath());

        String attachmentGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);

        File fileDst = new File(folder.getPath(), noteGlobalId + "_" + attachmentGlobalId + "." + attachementExt);

        // Exceptions during the copy are printed and the method returns null without the database
        // insert below.
        try {
            // Reading through the content resolver works for URIs that have no file-system path.
            InputStream in = this.getApplicationContext().getContentResolver().openInputStream(resultUri);
            OutputStream out = new FileOutputStream(fileDst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        ContentValues values = new ContentValues();

        values.put("parent_id", noteGlobalId);
        values.put("global_id", attachmentGlobalId);
        values.put("date_added", DateTime.getCurrentTimeInSeconds());
        values.put("location", "");
        values.put("loc_path", "file://" + Account.getUserAttachementPhotoFolderPath() + noteGlobalId + "_" + attachmentGlobalId + "." + attachementExt);
        values.put("type", "document");
        values.put("type_extra", "");
        values.put("size", "0");
        values.put("format", mimeType);
        values.put("in_list", "1");
        // The id plus extension is used as the display name only when name is null.
        // onActivityResult always sets a name before calling this method.
        values.put("display_name", (name == null) ? attachmentGlobalId + "." + attachementExt : name);
        values.put("unique_user_name", Account.UNIQUE_USER_NAME);

        App.getDBOperation().updateAttach(values, SyncLog.WRITE_TRUE);

        values.clear();

        return new String[]{attachmentGlobalId, attachementExt};
    }

    @Override
    public void onAttachementDelete(final AttachementListItem attachementItem) {
        // The flag is set before the worker starts, so onStop updates the count even if the
        // activity stops before the delete finishes.
        isAttachementChanged = true;
        Thread thread = new Thread(() -> {
            //Keep values
            ContentValues values = new ContentValues();

            // The attachment row is deleted with SyncLog.WRITE_TRUE, and the note row is then
            // updated with WRITE_FALSE.
            App.getDBOperation().deleteAttach(attachementItem.getAttachementGlobalId(), SyncLog.WRITE_TRUE);
            values.clear();

            // Marks the note as not synced and updates its date_updated to the deletion time.
            values.put("global_id", noteGlobalId);
            values.put("is_synced", "false");
            values.put("date_updated", DateTime.getCurrentTimeInSeconds());

            App.getDBOperation().updateNote(values, SyncLog.WRITE_FALSE);

            values.clear();

            // Posting through a view brings the reload back onto the UI thread; inside the lambda,
            // this is the activity. The reload itself starts another worker thread.
            ivNewPhoto.post(this::setAttachementsListView);
        });

        thread.start();
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }
}
