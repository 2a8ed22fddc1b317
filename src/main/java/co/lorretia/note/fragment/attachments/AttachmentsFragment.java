/*
 * Shows a note's attachments in a list and lets the user add photos, videos, files and voice
 * recordings, and open, rename, download, cancel downloads of, or delete existing ones. The note
 * id comes from the fragment arguments in onCreate, initUI wires the buttons and adapter, and
 * loadContentData asks the presenter for the list. The presenter answers through the
 * AttachmentsView callbacks with list data, download progress, errors and open requests. Add
 * actions start other activities whose results return through onActivityResult to the presenter.
 * Edit actions are gated by WorkSpaceManager.canEdit, and back first saves the note when the
 * presenter reports changes.
 */
package co.lorretia.note.fragment.attachments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.interaction.ToolbarShadowInteraction;
import co.lorretia.core.ui.base.activity.BaseActivity;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.dialog.EditTextDialogCompat;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.FileProviderCompat;
import co.lorretia.core.utils.FileUtils;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerView;
import co.lorretia.note.adapter.AttachmentsListAdapter;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.dialog.FullLimitDialog;
import co.lorretia.note.exception.QuotaLimitException;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.fragment.audio.AudioRecorderView;
import co.lorretia.note.utils.Utils;
import co.lorretia.note.utils.permission.PERMISSION;
import co.lorretia.note.view.FixedLinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttachmentsFragment extends BasePanelFragment<AttachmentsView, AttachmentsPresenter> implements AttachmentsView, View.OnClickListener {

    /**
     * Being static, it is shared by every instance and outlives a recreated fragment object in the
     * same process, so onActivityResult can still find where the camera wrote its output; the
     * photo and video flows both write it, and the last one started wins.
     */
    private static Uri outputCameraUri;

    private ImageView ivAddAudio;
    private ImageView ivAddFile;
    private ImageView ivAddVideo;
    private RecyclerView recyclerView;
    private View emptyItemHolder;

    private AttachmentsListAdapter adapter;
    private String noteGlobalId;

    /**
     * Values stored in the context menu map so a picked label can be turned back into an action.
     */
    private final int CM_RENAME_ATTACH = 201;
    private final int CM_DOWNLOAD_ATTACH = 202;
    private final int CM_DELETE_ATTACH = 203;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int CAMERA_INTENT = 1102;
    private final int FILE_INTENT = 1103;
    private final int VIDEO_INTENT = 1104;

    private MaterialDialog progressDialog;

    public static final String SHOW_ONLY_IN_LIST = "SHOW_ONLY_IN_LIST";
    private boolean showOnlyInList;

    @Override
    public AttachmentsPresenter createPresenter() {
        // The presenter lists the note's in-list attachments, which is what every caller asks for
        // (showOnlyInList is true from the preview).
        return new AttachmentsPresenterImpl();
    }

    /**
     * Writes the same keys getExtrasFromIntent later reads from the fragment arguments, so the key
     * strings must stay in sync.
     */
    public static void addExtrasToBaseIntent(Intent intent, String parentId, boolean showOnlyInList) {
        intent.putExtra("note_global_id", parentId);
        intent.putExtra(SHOW_ONLY_IN_LIST, showOnlyInList);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_attachments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a note id there is nothing to list, so the screen is left through back.
        if (!getExtrasFromIntent()) getActivity().onBackPressed();
        adapter = new AttachmentsListAdapter(noteGlobalId);
    }

    private boolean getExtrasFromIntent() {
        // Reads the arguments only while no id is set, so the first id read is kept; a missing
        // SHOW_ONLY_IN_LIST key reads as false, and the result is true only when an id was found.
        if (getArguments() != null && noteGlobalId == null) {
            noteGlobalId = getArguments().getString("note_global_id");
            showOnlyInList = getArguments().getBoolean(SHOW_ONLY_IN_LIST);
        }
        return noteGlobalId != null;
    }

    @Override
    public void initUI(View rootView) {
        ImageView ivInsertPhoto = rootView.findViewById(R.id.iv_insert_photo_from_gallery_attachments_activity);
        ivAddAudio = rootView.findViewById(R.id.iv_insert_voice_file_attachments_activity);
        ivAddFile = rootView.findViewById(R.id.iv_insert_file_attachments_activity);
        ivAddVideo = rootView.findViewById(R.id.iv_insert_video_attachments_activity);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyItemHolder = rootView.findViewById(R.id.no_attachments_container);

        // When editing is not allowed, the four add buttons lose their click listener and are
        // dimmed to 30% opacity but stay visible.
        WorkSpaceManager.canEdit(enable -> {
            ivInsertPhoto.setOnClickListener(enable ? this : null);
            ivAddAudio.setOnClickListener(enable ? this : null);
            ivAddFile.setOnClickListener(enable ? this : null);
            ivAddVideo.setOnClickListener(enable ? this : null);

            ivInsertPhoto.setAlpha(enable ? 1f : 0.3f);
            ivAddAudio.setAlpha(enable ? 1f : 0.3f);
            ivAddFile.setAlpha(enable ? 1f : 0.3f);
            ivAddVideo.setAlpha(enable ? 1f : 0.3f);

            return null;
        });

        adapter.setOnActionClickListener(new AttachmentsListAdapter.OnActionListener() {

            @Override
            public void onSingleClick(AttachmentObj attachmentObj) {
                getPresenter().prepareAttachmentForOpen(attachmentObj);
            }

            @Override
            public void onDoubleClick(AttachmentObj attachmentObj) {
                WorkSpaceManager.canEdit(enable -> {
                    // Renaming by double tap needs both a downloaded attachment and edit rights;
                    // otherwise the tap does nothing.
                    if (attachmentObj.isDownloaded() && enable) {
                        showRenameAttachmentDialog(attachmentObj.realmGet$globalId());
                    }

                    return null;
                });

            }

            @Override
            public void onLongClick(AttachmentObj attachmentObj) {
                showContextMenu(attachmentObj);
            }

            @Override
            public void onDownloadClick(AttachmentObj attachmentObj) {
                downloadAttachment(attachmentObj);
            }

            @Override
            public void onStopDownloadClick(AttachmentObj attachmentObj) {
                stopDownloadAttachment(attachmentObj);
            }
        });
        // INVISIBLE rather than GONE keeps the placeholder's space in the layout when the list has
        // items.
        adapter.setOnCountChangeListener(count -> changeEmptyHolderVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE));
        adapter.setOnWarningCallback(() -> showLimitDialog());

        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        ToolbarLayoutView toolbar = getToolbar1();

        DeviceUtils.setStatusBarResColor(getContext(), co.lorretia.core.R.color.grey_dark_primary_color_dark);
        ((ToolbarShadowInteraction) getContext()).getToolbarShadow().setVisibility(View.GONE);
        toolbar.setBackgroundColor(getResources().getColor(co.lorretia.core.R.color.grey_primary_color_light));
        toolbar.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow, () -> getActivity().onBackPressed());
        toolbar.setTitle(getString(com.selvotro.cropper.R.string.text_attachments));
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    private void showContextMenu(final AttachmentObj attachmentObj) {
        WorkSpaceManager.canEdit(enable -> {
             // LinkedHashMap keeps insertion order, so the menu reads rename, download, delete;
             // for example an editable, not yet downloaded attachment gets all three items, while
             // a read-only, downloaded one gets none and no dialog is shown.
             Map<String, Integer> contextMenuList = new LinkedHashMap<>();

            if (enable) contextMenuList.put(getString(com.selvotro.cropper.R.string.text_rename), CM_RENAME_ATTACH);

            if (!getPresenter().isAttachDownloaded(attachmentObj.realmGet$globalId())) {
                contextMenuList.put(getString(com.selvotro.cropper.R.string.text_download), CM_DOWNLOAD_ATTACH);
            }

            if (enable) contextMenuList.put(getString(com.selvotro.cropper.R.string.text_delete), CM_DELETE_ATTACH);

            if (contextMenuList.keySet().size() == 0) {
                return null;
            }

            // The dialog needs a String array; the index it reports maps through items[i] back to
            // the map key and so to the action id.
            Object[] array = contextMenuList.keySet().toArray();
            final String[] items = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                items[i] = (String) array[i];
            }

            new MaterialDialog.Builder(getContext())
                    .theme(ThemeUtils.getMaterialDialogTheme())
                    .items(items)
                    .itemsCallback((dialog, view, i, text) -> {
                        int selection = contextMenuList.get(items[i]);

                        switch (selection) {
                            case CM_RENAME_ATTACH:
                                showRenameAttachmentDialog(attachmentObj.realmGet$globalId());
                                break;
                            case CM_DOWNLOAD_ATTACH:
                                downloadAttachment(attachmentObj);
                                break;
                            case CM_DELETE_ATTACH:
                                showDeleteAttachSnackbar(attachmentObj);
                                break;
                        }
                    })
                    .build()
                    .show();

            return null;
        });
    }

    private void showDeleteAttachSnackbar(final AttachmentObj attachment) {
        // Deletion is provisional: the attachment goes to trash as soon as the snackbar shows,
        // undo restores it, and any other dismissal erases it for good.
        SnackCompat.getInstance(getActivity(), getString(com.selvotro.cropper.R.string.text_attach_deleted, attachment.getDisplayName()))
                .setCallback(new SnackCompat.Callback() {
                    @Override
                    public void onShown() {
                        getPresenter().moveAttachToTrash(attachment.realmGet$globalId());
                    }

                    @Override
                    public void onDismiss(SnackCompat SnackCompat, int event) {
                        // 1 is the dismiss event caused by the undo action
                        if (event != 1) {
                            getPresenter().eraseAttachFromTrash(attachment.realmGet$globalId());
                        }
                    }
                }).setAction(com.selvotro.cropper.R.string.text_undo, view -> getPresenter().restoreAttachFromTrash(attachment.realmGet$globalId()))
                .show();
    }

    /**
     * Without a current workspace the request is silently dropped.
     */
    private void downloadAttachment(AttachmentObj attachmentObj) {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        if (workSpace != null) {
            getPresenter().downloadAttachment(attachmentObj.realmGet$globalId());
        }
    }

    private void stopDownloadAttachment(AttachmentObj attachmentObj) {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        if (workSpace != null) {
            getPresenter().stopDownloadAttachment(attachmentObj.realmGet$globalId());
        }
    }

    private void changeEmptyHolderVisibility(int visibility) {
        // Setting the visibility only when it differs avoids needless layout passes on every count
        // change.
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

        // Cancelled captures or picks add nothing, and a temporary camera or video file left in
        // the cache is not cleaned up here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CAMERA_INTENT:
                // The camera writes to the EXTRA_OUTPUT uri, so the stored uri is used rather than
                // the result intent, which can be null in that mode.
                getPresenter().handleCameraAttach(outputCameraUri);
                break;
            case FILE_INTENT:
                // For a picked file, the result intent carries the chosen content uri.
                getPresenter().handleFileAttach(data);
                break;
            case VIDEO_INTENT:
                getPresenter().handleVideoAttach(outputCameraUri);
                break;
            // result of the audio recorder
            case OpenFragmentManager.AUDIO_REQUEST_CODE:
                getPresenter().handleAudioAttach();
                break;
        }
    }

    private void showRenameAttachmentDialog(String attachId) {
        AttachmentObj attachment = getPresenter().getAttachment(attachId);
        if (attachment != null) {
            // The lookahead splits only at the last dot that has at least one non-dot character
            // after it: "report.v2.pdf" gives ["report.v2", "pdf"], "README" and "archive." stay
            // whole, and ".bashrc" gives ["", "bashrc"], so the dialog opens with an empty name.
            String[] split = attachment.getDisplayName().split("\\.(?=[^\\.]+$)");
            EditTextDialogCompat.show(
                    getActivity(),
                    com.selvotro.cropper.R.string.dialog_title_rename_attach,
                    split[0],
                    newFileName -> {
                        // An unchanged name skips the rename; otherwise the old extension is
                        // re-appended, so "report.v2.pdf" edited to "summary" becomes
                        // "summary.pdf" and the extension cannot be changed here.
                        if (!split[0].equals(newFileName)) {
                            newFileName = newFileName + (split.length > 1 ? "." + split[split.length - 1] : "");
                            getPresenter().renameAttach(attachment.realmGet$globalId(), newFileName);
                        }
                    });

        }
    }

    private void showLimitDialog() {
        IWorkSpace workspace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteGlobalId);
        // A note with no known workspace is reported with limit 0 and as not the user's own
        // workspace.
        long limit = (workspace == null) ? 0 : workspace.getLimitAttachmentSize();
        boolean isUserWorkspace = workspace != null && workspace.isUserWorkSpace();
        FullLimitDialog.attachmentsListSizeLimit((BaseActivity) getActivity(), new QuotaLimitException(QuotaLimitException.TYPE.ATTACHMENTS, new ArrayList<>(), limit, isUserWorkspace));
    }

    @Override
    public void onClick(View view) {
        // This fragment is the click listener only for the four add buttons, and only while
        // editing is allowed.
        switch (view.getId()) {
            case R.id.iv_insert_file_attachments_activity:
                addFileAttach();
                break;
            case R.id.iv_insert_photo_from_gallery_attachments_activity:
                addCameraAttach();
                break;
            case R.id.iv_insert_video_attachments_activity:
                addVideoAttach();
                break;
            case R.id.iv_insert_voice_file_attachments_activity:
                addAudioAttach();
                break;
        }
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void onListDataLoaded(List<AttachmentObj> items) {
        adapter.setItems(items);
    }

    @Override
    public void onHandleAttachError(Throwable t) {
        Utils.tryShowErrorOnUI(t, getActivity());
        // Rows are refreshed so any state the failed attach left in the list is redrawn.
        adapter.updateAll();
        SnackCompat.getInstance(getContext(), com.selvotro.cropper.R.string.error_attach_handle).show();
    }

    @Override
    public void onDownloadEncryptLargeFileAttachError() {
        BaseDialogCompat.getIntance(getContext()).content(com.selvotro.cropper.R.string.crypt_large_files_error)
                .positiveText(com.selvotro.cropper.R.string.text_ok_change_tags_activity)
                .show();
    }

    @Override
    public void hideAddAttachmentProgress() {
        // Dismissing can throw IllegalArgumentException when the dialog's window is no longer
        // attached, for example after the activity went away; that case is only logged.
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
            // Any dialog still showing is dismissed first, since the field is overwritten and
            // hideAddAttachmentProgress could no longer reach the old one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .theme(Theme.LIGHT)
                    .title(getString(co.lorretia.core.R.string.text_please_wait))
                    .progress(true, 0)
                    .show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoteUpdated() {
        // RESULT_OK tells the calling activity the note changed before the screen is closed.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void onDownloadAttachProgressChanged(String attachGlobalId, long progress, long total) {
        // Progress is applied to the adapter row whose attachment has this global id.
        adapter.updateAttachDownloadState(attachGlobalId, progress, total);
    }

    @Override
    public void onDownloadAttachCancel(String attachGlobalId) {
        adapter.updateAttachDownloadCancel(attachGlobalId);
    }

    @Override
    public void showSearchFeaturesinDocumentDialog() {
        FullLimitDialog.ocrLimitDialog(getActivity(), new QuotaLimitException(QuotaLimitException.TYPE.OCR, 0L, WorkSpaceManager.isCurrentWorkSpaceOwner()));
    }

    @Override
    public void onAtachmentReadyForOpenByOtherApp(AttachmentObj attachment) {
        if (attachment != null) {
            if (attachment.isDownloaded()) {
                try {
                    File file = new File(attachment.getLocalPath());
                    // The extension is taken from the file uri string and mapped to a MIME type,
                    // so "scan.pdf" gives "pdf" and then "application/pdf"; an unknown extension
                    // yields a null type.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file.getAbsoluteFile()).toString());
                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    // A FileProvider content uri with a read grant is used because file uris
                    // cannot be passed to other apps on Android 7 and later.
                    Uri uri = FileProviderCompat.fromFile(getContext(), file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, mimetype);
                    startActivity(intent);
                } catch (Exception e) {
                    SnackCompat.getInstance(getContext(), com.selvotro.cropper.R.string.text_not_found_application_for_opetn_this_attachement).show();
                }
            } else {
                SnackCompat.getInstance(getContext(), com.selvotro.cropper.R.string.tap_on_the_arrow_for_download_file).show();
            }
        }
    }

    @Override
    public void onAtachmentReadyForOpenByImageViewer(AttachmentObj attachment) {
        if (attachment != null) {
            if (attachment.isDownloaded()) {
                // The viewer opens in preview mode at this file, with every image attachment of
                // the note passed along so the user can page through them.
                OpenFragmentManager.openImageViewer(this, ImageViewerView.MODE.PREVIEW, this.getNoteGlobalId(), attachment.getLocalPath(), getPresenter().getImageAttachments(this.getCurrentNoteId()), new HashMap<>(), 0);
            } else {
                SnackCompat.getInstance(getContext(), com.selvotro.cropper.R.string.tap_on_the_arrow_for_download_file).show();
            }
        }
    }

    private void addCameraAttach() {
        // The camera request runs from the storage callback, so storage is asked first and the
        // capture starts only once both callbacks have run.
        getPermissionsInteraction().requestImportantPermission(()-> {
            getPermissionsInteraction().requestImportantPermission(() -> {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The cache file name is fixed, so each capture overwrites the previous
                // "camera.jpg" until the presenter has handled it.
                File f = FileUtils.INSTANCE.getCacheStorageFile("camera.jpg");
                Uri outputFileUri = FileProviderCompat.fromFile(getContext(), f);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Stored before launching so the result handler knows where the photo was written.
                outputCameraUri = outputFileUri;
                startActivityForResult(intent, CAMERA_INTENT);
            }, PERMISSION.CAMERA);
        }, PERMISSION.EXTERNAL_STORAGE);
    }

    private void addAudioAttach() {
        getPermissionsInteraction().requestImportantPermission(()-> {
            // Storage then microphone is requested; the recorder's result comes back under
            // OpenFragmentManager.AUDIO_REQUEST_CODE.
            getPermissionsInteraction().requestImportantPermission(() -> OpenFragmentManager.openAudioRecorder(AttachmentsFragment.this, getCurrentNoteId(), AudioRecorderView.ACTION.NEW_AUDIO_NOTE), PERMISSION.MICROPHONE);
        }, PERMISSION.EXTERNAL_STORAGE);
    }

    private void addFileAttach() {
        getPermissionsInteraction().requestImportantPermission(()-> {
            Intent intent = new Intent();
            // Any MIME type is allowed, and a chooser lets the user pick the source app.
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(com.selvotro.cropper.R.string.text_select_file)), FILE_INTENT);
        }, PERMISSION.EXTERNAL_STORAGE);
    }

    private void addVideoAttach() {
        getPermissionsInteraction().requestImportantPermission(()-> {
            getPermissionsInteraction().requestImportantPermission(() -> {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Same pattern as the photo flow but with a fixed "video.mp4" cache file, sharing
                // outputCameraUri with it.
                File f = FileUtils.INSTANCE.getCacheStorageFile("video.mp4");
                Uri outputFileUri = FileProviderCompat.fromFile(getContext(), f);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                outputCameraUri = outputFileUri;
                startActivityForResult(intent, VIDEO_INTENT);
            }, PERMISSION.CAMERA);
        }, PERMISSION.EXTERNAL_STORAGE);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes back while the presenter saves; the screen closes later from
        // onNoteUpdated, otherwise the default back handling runs.
        if (getPresenter().isAttachmentsChanged()) {
            Logger.d("onBackPressed", "updateNote");
            getPresenter().updateNote();
            return true;
        }
        return super.onBackPressed();
    }
}
