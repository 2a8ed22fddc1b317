/*
 * Launches an external image editor for a note's photo and turns the edited result into a
 * ReplaceImageCommand. callEdit stores the activity, original path and note and generates a fresh
 * attachment id. If OneUtils.Images.startEditPhoto reports failure, it shows a dialog offering to
 * install or update the clipper app instead. When the editor returns, handleEdit resolves the
 * returned URI into a photo path for the note under that id, records the new path and command, and
 * calls back. callEdit must come first, since handleEdit reads the state it sets; getCommand and
 * getNewPhotoPath stay null until a handleEdit result has been mapped.
 */
package com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoEditInteractor;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoInteractor;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.note.utils.OneUtils;
import co.lorretia.note.utils.GeoUtils;
import ablack13.bulletor.android.commands.Command;
import ablack13.bulletor.android.commands.ReplaceImageCommand;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoEditInteractorImpl implements PhotoEditInteractor {
    /**
     * Intent filter string handed to OneUtils.Images.startEditPhoto along with the photo path.
     */
    private static final String EDIT_INTENT_FILTER = "com.taldevo.nimbusnote.EDIT_PHOTO";
    /**
     * Package name used both to check whether the clipper app is installed and to build the store
     * links that offer it.
     */
    private final String CLIPPER_PACKAGE = "com.selvotro.nimbus";

    private Command command;
    private Note note;
    private String photoPath;
    private String attachmentGlobalId;
    private Activity activity;
    private String newPhotoPath;

    @Override
    public void callEdit(Activity activity, String photoPath, Note note) {
        this.activity = activity;
        this.photoPath = photoPath;
        this.note = note;

        // Generated before launching so that handleEdit uses the same id for the edited image;
        // each callEdit replaces it.
        attachmentGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);
        if (!OneUtils.Images.startEditPhoto(activity, photoPath, EDIT_INTENT_FILTER)) {
            showNotFoundClipperAppDialog();
        }
    }

    @Override
    public void handleEdit(Intent data, PhotoInteractor.Callback callback) {
        // With no data or no URI this returns without calling back, so command and newPhotoPath
        // keep their previous values.
        if (data == null || data.getData() == null) return;
        Uri result = data.getData();
        // The gallery lookup is an argument to just(), so it runs immediately on the calling
        // thread; only the map and the callback below run on the main thread.
        Observable.just(
                OneUtils.Images.getPhotoFromGallery(activity, result, note, attachmentGlobalId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(photoPathFromClipper -> {
                    newPhotoPath = photoPathFromClipper;
                    // Pairs the original path stored by callEdit with the edited result.
                    command = new ReplaceImageCommand(photoPath, newPhotoPath);
                    return newPhotoPath;
                })
                .doOnNext(s -> callback.onFinish())
                .subscribe();
    }

    @Override
    public String getNewPhotoPath() {
        return newPhotoPath;
    }

    @Override
    public Command getCommand() {
        return command;
    }

    @Override
    public String getAttachmentGlobalId() {
        return attachmentGlobalId;
    }

    // *******************************************************************************************************
    // UTILS
    // *******************************************************************************************************

    private void showNotFoundClipperAppDialog() {
        int white = R.color.white;
        // The dialog only appears after the edit failed to start, so an installed clipper is
        // treated as outdated and the dialog asks for an update; otherwise it asks for an install.
        boolean installed = isClipperInstalled();

        int titleStr = installed
                ? R.string.text_to_edit_a_image_you_need_to_update_nimbus_clipper
                : R.string.text_to_edit_a_image_you_need_to_install_nimbus_clipper;
        int positive = installed ? R.string.text_update : R.string.text_install;

        new MaterialDialog.Builder(activity)
                .theme(ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT)
                .title(titleStr)
                .customView(R.layout.fragment_get_clipper, false)
                .iconRes(R.drawable.clipper_ico)
                .maxIconSize(DeviceUtils.getRealPixelsFromDp(activity, 48))
                .positiveColorRes(ThemeUtils.isDarkTheme() ? white : R.color.primary)
                .negativeColorRes(!ThemeUtils.isDarkTheme() ? R.color.primary : white)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Install and update both lead to the same store page.
                        openGplayForInstallClipper();
                    }
                })
                .positiveText(positive)
                .negativeText(R.string.text_no_thanks)
                .show();
    }

    private boolean isClipperInstalled() {
        PackageManager pm;
        boolean app_installed;
        pm = activity.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is the
            // only way this check reports false.
            pm.getPackageInfo(CLIPPER_PACKAGE, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void openGplayForInstallClipper() {
        // Without Google Play services available, pressing the positive button does nothing
        // further.
        if (GeoUtils.isGooglePlayServicesAvailable(activity)) {
            getNimbusClipper();
        }
    }

    private void getNimbusClipper() {
        // The market: scheme is tried first; if no app handles it, the ActivityNotFoundException
        // triggers the web URL fallback below.
        Uri uri = Uri.parse("market://details?id=" + CLIPPER_PACKAGE);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + CLIPPER_PACKAGE)));
        }
    }

}
