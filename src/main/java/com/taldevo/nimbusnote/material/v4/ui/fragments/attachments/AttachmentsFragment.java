/*
 * Shows one note's attachments and lets the user add, open, rename, download and delete them.
 * onCreate reads the note id from the fragment arguments, and the presenter's list reaches the
 * adapter through onListDataLoaded. Each add button first asks for permissions, then starts a
 * camera, video, file-picker or audio-recorder screen, whose results onActivityResult passes to
 * the presenter. The camera and video paths rely on outputCameraUri being set before the capture
 * screen starts. Leaving with changed attachments saves the note first, and onNoteUpdated then
 * closes the screen with RESULT_OK.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.attachments;

import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.Logger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.AttachmentsListAdapter;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarShadowInteraction;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.EditTextDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.audio.AudioRecorderView;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.FileProviderCompat;
import com.taldevo.nimbusnote.material.v4.views.SnackbarCompat;
import com.taldevo.nimbusnote.utils.AppProtectionUtilsCompat;
import com.taldevo.nimbusnote.utils.permission.PERMISSION;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttachmentsFragment extends BasePanelFragment<AttachmentsView, AttachmentsPresenter>
        implements AttachmentsView, View.OnClickListener {


    /**
     * Context-menu action ids 201, 202 and 203. showContextMenu maps each menu label to one of
     * them, and its item callback switches on the id it gets back.
     */
    private final int CM_RENAME_ATTACH = 201;
    private final int CM_DOWNLOAD_ATTACH = CM_RENAME_ATTACH + 1;
    private final int CM_DELETE_ATTACH = CM_DOWNLOAD_ATTACH + 1;

    /**
     * Uses the same "note_global_id" key that newInstance writes and getExtrasFromIntent reads, so
     * both ways of passing the id agree.
     */
    public static void addExtrasToBaseIntent(Intent baseIntent, String globalId){
        baseIntent.putExtra("note_global_id", globalId);
    }
    public static AttachmentsFragment newInstance(String globalId) {
        AttachmentsFragment fragment = new AttachmentsFragment();
        Bundle args = new Bundle();
        args.putString("note_global_id", globalId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AttachmentsPresenter createPresenter() {
        return new AttachmentsPresenterImpl();
    }


    private ImageView ivAddPhoto;
    private ImageView ivAddAudio;
    private ImageView ivAddFile;
    private ImageView ivAddVideo;
    private RecyclerView recyclerView;
    private View emptyItemHolder;
    private String noteGlobalId;
    private MaterialDialog progressDialog;


    /**
     * Request codes 1102, 1103 and 1104 for startActivityForResult. onActivityResult dispatches on
     * them along with OpenFragmentManager.AUDIO_REQUEST_CODE, so they must not collide with that
     * value.
     */
    private final int CAMERA_INTENT = 1102;
    private final int FILE_INTENT = CAMERA_INTENT + 1;
    private final int VIDEO_INTENT = FILE_INTENT + 1;
    private AttachmentsListAdapter adapter;
    /**
     * Content Uri given to the camera or video app as EXTRA_OUTPUT. onActivityResult hands this
     * stored Uri to the presenter instead of reading the returned intent, so it must be set before
     * the capture activity starts.
     */
    private Uri outputCameraUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a note id the screen backs out at once. The adapter is still created below, so
        // initUI can attach it either way.
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
        }
        adapter = new AttachmentsListAdapter();
    }

    private boolean getExtrasFromIntent() {
        // Reads the arguments only while no id is held, so a later call keeps the id already
        // stored. Returns false when the arguments are missing or lack the key.
        if (getArguments() != null && noteGlobalId == null) {
            noteGlobalId = getArguments().getString("note_global_id", null);
        }
        return noteGlobalId != null;
    }

    @Override
    public void initUI(View rootView) {
        ivAddPhoto = rootView.findViewById(R.id.iv_insert_photo_from_gallery_attachments_activity);
        ivAddAudio = rootView.findViewById(R.id.iv_insert_voice_file_attachments_activity);
        ivAddFile = rootView.findViewById(R.id.iv_insert_file_attachments_activity);
        ivAddVideo = rootView.findViewById(R.id.iv_insert_video_attachments_activity);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyItemHolder = rootView.findViewById(R.id.no_attachments_container);

        ivAddPhoto.setOnClickListener(this);
        ivAddAudio.setOnClickListener(this);
        ivAddFile.setOnClickListener(this);
        ivAddVideo.setOnClickListener(this);
        // A single tap opens the file. A double tap renames, but only once the attachment is
        // downloaded. A long press shows the context menu, and the two download buttons start or
        // cancel the transfer through the presenter.
        adapter.setOnActionClickListener(new AttachmentsListAdapter.OnActionListener() {
            @Override
            public void onSingleClick(AttachmentObj attach) {
                openAttachment(attach);
            }

            @Override
            public void onDoubleClick(AttachmentObj attach) {
                if (attach.isDownloaded()) {
                    showRenameAttachmentDialog(attach.realmGet$globalId());
                }
            }

            @Override
            public void onLongClick(AttachmentObj attach) {
                showContextMenu(attach);
            }

            @Override
            public void onDownloadClick(AttachmentObj attach) {
                downloadAttachment(attach);
            }

            @Override
            public void onStopDownloadClick(AttachmentObj attach) {
                stopDownloadAttachment(attach);
            }
        });

        // The placeholder shows only when the adapter reports zero items. For example, deleting
        // the last attachment brings it back and adding one hides it.
        adapter.setOnCountChangeListener(integer -> changeEmptyHolderVisibility(integer == 0 ? View.VISIBLE : View.INVISIBLE));
        // Called by the adapter to warn about the attachment size limit; showLimitDialog offers
        // the upgrade.
        adapter.setOnWarningCallback(this::showLimitDialog);

        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // The cast below requires the hosting context to implement ToolbarShadowInteraction; any
        // other host throws ClassCastException.
        ToolbarLayoutView toolbar = getToolbar1();

        DeviceUtils.setStatusBarColor(getContext(), R.color.grey_dark_primary_color_dark);

        ((ToolbarShadowInteraction) getContext()).getToolbarShadow().setVisibility(View.GONE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.grey_primary_color_light));
        toolbar.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
        toolbar.setTitle(getString(R.string.text_attachments));
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // Loading is asynchronous from this side: the list arrives later through onListDataLoaded.
        getPresenter().loadList();
    }


    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_attachments;
    }


    private void showContextMenu(AttachmentObj attach) {
        // LinkedHashMap keeps insertion order, so rows appear as Rename, Download (only while not
        // downloaded), Delete. The tapped row's label is looked up back to its id, so the labels
        // must be distinct. Example: for a downloaded attachment the items are Rename and Delete,
        // and which = 1 gives "Delete", which maps to CM_DELETE_ATTACH.
        final Map<String, Integer> map = new LinkedHashMap<>();
        map.put(getString(R.string.text_rename), CM_RENAME_ATTACH);
        if (!getPresenter().isAttachDownloaded(attach.realmGet$globalId())) {
            map.put(getString(R.string.text_download), CM_DOWNLOAD_ATTACH);
        }
        map.put(getString(R.string.text_delete), CM_DELETE_ATTACH);
        // items() needs a String array, so the key set is copied over element by element.
        Object[] objects = map.keySet().toArray();
        final String[] items = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            items[i] = (String) objects[i];
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .theme(ThemeUtils.getMaterialDialogTheme())
                .items(items)
                .itemsCallback((dialog1, view, which, text) -> {
                    switch (map.get(items[which])) {
                        case CM_RENAME_ATTACH:
                            showRenameAttachmentDialog(attach.realmGet$globalId());
                            break;
                        case CM_DOWNLOAD_ATTACH:
                            getPresenter().downloadAttachment(attach.realmGet$globalId());
                            break;
                        case CM_DELETE_ATTACH:
                            showDeleteAttachSnackbar(attach);
                            break;
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Delete with undo. When the snackbar appears the attachment moves to trash. The undo action
     * restores it. Any other dismissal, such as a timeout or swipe, erases it from trash for good;
     * after an undo the dismiss event is DISMISS_EVENT_ACTION, so nothing is erased.
     */
    private void showDeleteAttachSnackbar(AttachmentObj attach) {
        SnackbarCompat.getInstance(getContext(),getString(R.string.text_attach_deleted, attach.realmGet$displayName()))
                .addCallback(new Snackbar.Callback() {

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        if (event != DISMISS_EVENT_ACTION) {
                            getPresenter().eraseAttachFromTrash(attach.realmGet$globalId());
                        }

                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        getPresenter().moveAttachToTrash(attach.realmGet$globalId());
                    }
                })
                .setAction(R.string.text_undo, v -> getPresenter().restoreAttachFromTrash(attach.realmGet$globalId()))
                .show();
    }

    private void downloadAttachment(AttachmentObj attach) {
        getPresenter().downloadAttachment(attach.realmGet$globalId());
    }

    private void stopDownloadAttachment(AttachmentObj attach) {
        getPresenter().stopDownloadAttachment(attach.realmGet$globalId());
    }

    /**
     * Only writes the visibility when it differs from the current value.
     */
    private void changeEmptyHolderVisibility(int visibility) {
        if (visibility != emptyItemHolder.getVisibility()) {
            emptyItemHolder.setVisibility(visibility);
        }
    }

    public String getNoteGlobalId() {
        return noteGlobalId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("xxx", "onActivityResult");
        // This static flag is cleared for every result, including cancelled ones, before the
        // result code is checked.
        AppProtectionUtilsCompat.isNeedToShowPassword = false;
        // Results other than RESULT_OK are ignored. Camera and video use the stored
        // outputCameraUri, the file picker passes its returned intent, and audio passes nothing.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case VIDEO_INTENT:
                    getPresenter().handleVideoAttach(outputCameraUri);
                    break;
                case CAMERA_INTENT:
                    getPresenter().handleCameraAttach(outputCameraUri);
                    break;
                case FILE_INTENT:
                    getPresenter().handleFileAttach(data);
                    break;
                case OpenFragmentManager.AUDIO_REQUEST_CODE:
                    getPresenter().handleAudioAttach();
                    break;
            }
    }

    private void showRenameAttachmentDialog(String attachId) {
        // Looks the attachment up again by id through the presenter, and does nothing if it is no
        // longer found.
        AttachmentObj attach = getPresenter().getAttachment(attachId);
        if (attach != null) {

            // The lookahead allows no dots after the match, so only the last dot splits. For
            // example, "report.final.pdf" gives ["report.final", "pdf"], and "README" gives
            // ["README"]. The dialog is pre-filled with the first part only.
            String[] displayName = attach.realmGet$displayName().split("\\.(?=[^\\.]+$)"); // FileName and Extension
            EditTextDialogCompat.show(getActivity(), R.string.dialog_title_rename_attach, displayName[0],
                    name -> {
                        // Renames only when the base name changed. The old extension, taken from
                        // the last part, is appended again. For example, typing "summary" for
                        // "report.final.pdf" sends "summary.pdf"; for "README" it sends "summary"
                        // unchanged.
                        if (!displayName[0].equals(name)) {
                            name += (displayName.length > 1 ? "." + displayName[displayName.length - 1] : "");
                            getPresenter().renameAttach(attach.realmGet$globalId(), name);
                        }
                    });
        }

    }

    /**
     * Shown from the adapter's warning callback. The positive button opens the purchase screen,
     * and the negative one just closes the dialog.
     */
    private void showLimitDialog() {
        new MaterialDialog.Builder(getContext())
                .theme(ThemeUtils.getMaterialDialogTheme())
                .content(getContext().getString(R.string.text_limit_attach_size))
                .positiveText(getContext().getString(R.string.text_upgrade_to_pro))
                .positiveColorRes(R.color.primary)
                .negativeText(getContext().getString(R.string.text_not_now))
                .negativeColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        OpenFragmentManager.openPurshase(AttachmentsFragment.this);
                        super.onPositive(dialog);
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The button whose id names the gallery starts camera capture
        // through addCameraAttach.
        switch (v.getId()) {
            case R.id.iv_insert_photo_from_gallery_attachments_activity:
                addCameraAttach();
                break;
            case R.id.iv_insert_voice_file_attachments_activity:
                addAudioAttach();
                break;
            case R.id.iv_insert_file_attachments_activity:
                addFileAttach();
                break;
            case R.id.iv_insert_video_attachments_activity:
                addVideoAttach();
                break;
        }
    }


    /* //////////////////////////
   ////////  Presenter  ////////
  //////////////////////////// */

    @Override
    public String getCurrentNoteId() {
        // Returns the same id as getNoteGlobalId; this is the presenter's way to learn which note
        // it works on.
        return noteGlobalId;
    }

    @Override
    public void onListDataLoaded(List<AttachmentObj> items) {
        adapter.setItems(items);
    }

    @Override
    public void onHandleAttachError() {
        SnackbarCompat.getInstance(getContext(),R.string.error_attach_handle).show();
    }


    @Override
    public void hideAddAttachmentProgress() {
        // Any IllegalArgumentException from the dialog is printed and ignored, so hiding never
        // throws from here.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAddAttachmentProgress() {
        try {
            // Any progress dialog still showing is dismissed first, so the field points only at
            // the newest one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.LIGHT)
                    .title(getString(R.string.text_please_wait))
                    .progress(true, 0).show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoteUpdated() {
        // Sets the result before backing out, so the hosting activity finishes with RESULT_OK
        // after the note was saved.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void onDownloadAttachProgressChanged(String currentAttachId, long total, long current) {
        // Forwards the total and current amounts of the download for that attachment id; the
        // adapter uses them to redraw the item's progress.
        adapter.updateAttachDownloadState(currentAttachId, total, current);
    }

    @Override
    public void onDownloadAttachCancel(String currentAttachId) {
        adapter.updateAttachDownloadCancel(currentAttachId);
    }

    @Override
    public void showSearchFeaturesinDocumentDialog() {


        // Premium accounts get only an acknowledge button. Other accounts get upgrade and decline
        // buttons, and upgrade opens the purchase screen.
        MaterialDialog.Builder builder = BaseDialogCompat.getIntance(getContext())
                .title(R.string.search_in_documents_dialog_title)
                .customView(R.layout.dialog_search_in_documents, true);

        if (getPresenter().isPremiumAccount()) {
            builder.positiveText(R.string.search_new_feature_dialog_ok_thanks);
        } else {
            builder.positiveText(R.string.search_new_feature_dialog_upgrade_account)
                    .negativeText(R.string.search_new_feature_dialog_no_thanks)
                    .onPositive((dialog, which) -> OpenFragmentManager.openPurshase(AttachmentsFragment.this));
        }

        builder.show();
    }

    /**
     * A null attachment is ignored. For a downloaded file the viewer gets an ACTION_VIEW intent
     * with a content Uri from FileProviderCompat and a read grant. The MIME type comes from the
     * stored extension and is null when MimeTypeMap does not know it.
     */
    private void openAttachment(AttachmentObj attach) {
        if (attach != null) {
            if (attach.isDownloaded()) {
                try {
                    File attachment = new File(attach.getLocalPath());

                    String extension = attach.realmGet$extension();
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    String mimeType = myMime.getMimeTypeFromExtension(extension);
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    Uri data = FileProviderCompat.fromFile(attachment);
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    newIntent.setDataAndType(data, mimeType);
                    startActivity(newIntent);

                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(getContext(), getString(R.string.text_not_found_application_for_opetn_this_attachement), Toast.LENGTH_LONG).show();
                }
            } else {

                // Not downloaded yet, so the snackbar points the user to the item's download
                // arrow.
                SnackbarCompat.getInstance(getContext(),R.string.tap_on_the_arrow_for_download_file).show();
            }
        }
    }

    /**
     * The storage permission is requested first, and the camera permission inside its callback, so
     * capture starts only after both are granted. Each capture uses the fixed name "camera.jpg" in
     * the external cache dir, so it targets the same file each time.
     */
    private void addCameraAttach() {
        getPermissionsInteraction().requestImportantPermission(() -> {
            getPermissionsInteraction().requestImportantPermission(() -> {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(getActivity().getExternalCacheDir(), "camera.jpg");
                        Uri fileUri = FileProviderCompat.fromFile(file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                fileUri);
                        outputCameraUri = fileUri;
                        startActivityForResult(intent, CAMERA_INTENT);
                    },
                    PERMISSION.CAMERA);
        }, PERMISSION.EXTERNAL_STORAGE);

    }

    private void addAudioAttach() {
        // The storage permission is requested first, then the microphone permission. The recorder
        // opens for the current note with the EDIT_ADD_AUDIO action.
        getPermissionsInteraction().requestImportantPermission(() -> {
            getPermissionsInteraction().requestImportantPermission(() ->
                            OpenFragmentManager.openAudioRecorder(this, getCurrentNoteId(),
                                    AudioRecorderView.ACTION.EDIT_ADD_AUDIO),
                    PERMISSION.MICROPHONE);
        }, PERMISSION.EXTERNAL_STORAGE);

    }

    private void addFileAttach() {
        getPermissionsInteraction().requestImportantPermission(() -> {
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.text_select_file)), FILE_INTENT);
                },
                PERMISSION.EXTERNAL_STORAGE);
    }

    private void addVideoAttach() {
        // Same permission chain as the camera path. Each recording targets the fixed file
        // "video.mp4" in the external cache dir, and its Uri is stored before the capture starts.
        getPermissionsInteraction().requestImportantPermission(() -> {
                    getPermissionsInteraction().requestImportantPermission(() -> {
                                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                File file = new File(getActivity().getExternalCacheDir(), "video.mp4");
                                Uri fileUri = FileProviderCompat.fromFile(file);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        fileUri);
                                outputCameraUri = fileUri;
                                startActivityForResult(intent, VIDEO_INTENT);
                            },
                            PERMISSION.CAMERA);
                },
                PERMISSION.EXTERNAL_STORAGE);
    }

    @Override
    public boolean onBackPressed() {
        // With unsaved attachment changes the back press is consumed and the note is saved.
        // Otherwise the base class decides.
        if (getPresenter().isAttachmentsChanged()) {
            Logger.d("onBackPressed", "updateNote");
            getPresenter().updateNote();
            return true;
        }
        return super.onBackPressed();
    }

}
