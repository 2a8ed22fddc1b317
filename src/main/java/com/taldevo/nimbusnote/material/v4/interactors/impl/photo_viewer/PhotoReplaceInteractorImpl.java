/*
 * Lets the user replace a note's photo with one from the gallery, the camera or a paint screen,
 * and turns the result into a ReplaceImageCommand. callReplace stores the activity, note and old
 * path, generates a fresh attachment id and shows a three-item chooser. Each item starts the
 * matching external flow with REPLACE_MODE. When the result arrives, handleReplace resolves a path
 * by trying gallery data, then paint data, then camera output, stores the new path and command,
 * and calls back. callReplace must run first, and it always returns null.
 */
package com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoInteractor;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoReplaceInteractor;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.note.utils.OneUtils;
import ablack13.bulletor.android.commands.Command;
import ablack13.bulletor.android.commands.ReplaceImageCommand;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoReplaceInteractorImpl implements PhotoReplaceInteractor {

    /**
     * Positions of the chooser items, compared against which in the items callback.
     */
    private final int FROM_GALLERY = 0;
    private final int FROM_CAMERA = 1;
    private final int FROM_PAINT = 2;

    private Command command;
    private String newPhotoPath;
    private String oldPhotoPath;
    private String attachmentGlobalId;
    private Note note;

    private Activity activity;
    private MaterialDialog materialDialog;

    @Override
    public String callReplace(Activity activity, String photoPath, Note note) {
        this.activity = activity;
        this.note = note;
        oldPhotoPath = photoPath;

        // The same id is shared by all three sources: it is passed to camera and paint when they
        // start, and again to every lookup in handleReplace.
        attachmentGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);

        showReplaceDialog();

        // The new path arrives later through handleReplace and getNewPhotoPath, so nothing is
        // returned here.
        return null;
    }

    @Override
    public Command getCommand() {
        return command;
    }

    @Override
    public void handleReplace(Intent data, PhotoInteractor.Callback callback) {
        // handleReplace(data) runs while just() is built, on the calling thread; only the doOnNext
        // step runs on the main thread.
        Observable.just(handleReplace(data))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(path -> {
                    newPhotoPath = path;
                    // Set before onFinish so the callback can already read getCommand and
                    // getNewPhotoPath.
                    command = new ReplaceImageCommand(oldPhotoPath, newPhotoPath);
                    callback.onFinish();
                })
                .subscribe();
    }

    private String handleReplace(Intent data) {
        Uri dataOfIntent = null;
        // A null intent or one without a URI leaves dataOfIntent null, and it is still passed to
        // the gallery lookup.
        if (data != null && data.getData() != null) {
            dataOfIntent = data.getData();
        }
        String replaceMe = OneUtils.Images.getPhotoFromGallery(activity, dataOfIntent, note, attachmentGlobalId);
        if (replaceMe == null || TextUtils.isEmpty(replaceMe)) {
            // The paint lookup receives the whole intent, which may be null here.
            replaceMe = OneUtils.Images.getPhotoPathFromPaintData(data, note, attachmentGlobalId);
        }

        if (replaceMe == null || TextUtils.isEmpty(replaceMe)) {
            // The camera lookup uses only the attachment id and note, not the intent, so it is the
            // last resort; whatever it returns is passed back as is, even if null or empty.
            replaceMe = OneUtils.Images.getPhotoPathFromCameraData(attachmentGlobalId, note);
        }
        return replaceMe;
    }

    @Override
    public String getNewPhotoPath() {
        return newPhotoPath;
    }

    @Override
    public String getAttachmentGlobalId() {
        return attachmentGlobalId;
    }


    /*********************************************************************************************
     * Replace actions
     ********************************************************************************************/

    private void showReplaceDialog() {
        // Dismisses a dialog still on screen from an earlier call before its reference is
        // overwritten.
        if (isDialogShowing()) {
            hideReplaceDialog();
        }

        // Item order matches FROM_GALLERY, FROM_CAMERA, FROM_PAINT
        final String[] items = new String[]{
                activity.getString(R.string.text_photo_viewer_gallery),
                activity.getString(R.string.text_photo_viewer_camera),
                activity.getString(R.string.text_photo_viewer_paint)
        };

        materialDialog = new MaterialDialog.Builder(activity)
                .theme(ThemeUtils.getMaterialDialogTheme())
                .title(R.string.text_photo_viewer_replace_by)
                .items(items)
                .itemsCallback((dialog, itemView, which, text) -> {
                    // Any other index matches no case and does nothing.
                    switch (which) {
                        case FROM_GALLERY:
                            replaceByPhotoFromGallery();
                            break;
                        case FROM_CAMERA:
                            replaceByPhotoFromCamera(attachmentGlobalId);
                            break;
                        case FROM_PAINT:
                            replaceByPhotoFromPaint(attachmentGlobalId);
                            break;
                    }
                }).build();

        materialDialog.show();
    }

    private void replaceByPhotoFromGallery() {
        // Only the gallery choice dismisses the dialog explicitly before starting its flow.
        hideReplaceDialog();
        OneUtils.Images.startGetPhotoFromGallery(activity, REPLACE_MODE);
    }

    private void replaceByPhotoFromCamera(String attachmentGlobalId) {
        OneUtils.Images.startGetPhotoFromCamera(activity, attachmentGlobalId, note, REPLACE_MODE);
    }

    private void replaceByPhotoFromPaint(String attachmentGlobalId) {
        OneUtils.Images.startGetPhotoFromPaint(activity, attachmentGlobalId, note, REPLACE_MODE);
    }

    private void hideReplaceDialog() {
        if (isDialogShowing()) {
            materialDialog.dismiss();
        }
    }

    private boolean isDialogShowing() {
        // The null check covers calls made before the first dialog is built.
        return materialDialog != null && materialDialog.isShowing() ? true : false;
    }

}
