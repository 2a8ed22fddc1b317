/*
 * Turns image picking into RxJava Observables. camera(), gallery() and painter() each create a
 * fresh PublishSubject, start ImagePickActivity with a "type_arg" of CAMERA, GALLERY or PAINTER,
 * and return that subject. The result arrives later through handleCameraResult,
 * handleGalleryResult or handlePainterResult, each of which emits one value and completes. cancel
 * instead signals UserCancelException. All of these share the singleton's one publishSubject
 * field, so only the latest launch receives results, and a launch must come before any handle or
 * cancel call. The Context that starts the activity comes from NimbusImagePickerContextWrapper and
 * must be set first.
 */
package com.taldevo.image_picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.lorretia.note.utils.ImagePickerResultGetter;

import com.taldevo.image_picker.error.UserCancelException;
import com.taldevo.image_picker.ui.ImagePickActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class RxNimbusImagePicker {

    public static final int CAMERA = 911;
    public static final int GALLERY = 912;
    public static final int PAINTER = 913;

    private static RxNimbusImagePicker instance = new RxNimbusImagePicker();

    public synchronized static RxNimbusImagePicker get() {
        if (instance == null) {
            instance = new RxNimbusImagePicker();
        }
        return instance;
    }

    private PublishSubject publishSubject;

    public void handleCameraResult(Uri uri) {
        publishSubject.onNext(uri);
        publishSubject.onComplete();
    }

    public void handleGalleryResult(Intent intent) {
        // The gallery can return several images, which are collected into one list and emitted as
        // a single item.
        ArrayList<Uri> imageList = ImagePickerResultGetter.handleResult(intent);
        publishSubject.onNext(imageList);
        publishSubject.onComplete();
    }

    public void handlePainterResult(Intent intent) {
        Uri file = intent.getData();
        publishSubject.onNext(file);
        publishSubject.onComplete();
    }

    /**
     * Ends the subject without a value; subscribers receive UserCancelException in onError.
     */
    public void cancel() {
        publishSubject.onError(new UserCancelException());
    }

    /**
     * Completes the current subject so its subscribers end without a value; it does nothing if no
     * launch has happened yet.
     */
    public void onDestroy() {
        if(publishSubject != null) {
            publishSubject.onComplete();
        }
    }

    /**
     * <li>Launches captureImage from camera and returns the result to
     * <b> {@link #handleCameraResult(Uri)} </b></li>
     */
    public Observable<Uri> camera() {
        publishSubject = PublishSubject.create();
        captureFromHolderActivity();
        return publishSubject;
    }

    /**
     * <li>Launches gallery and returns the result to
     * <b> {@link #handleGalleryResult(Intent)} </b></li>
     */
    public Observable<ArrayList<Uri>> gallery() {
        publishSubject = PublishSubject.create();
        pickFromHolderActivity();
        return publishSubject;
    }

    public Observable<Uri> painter() {
        publishSubject = PublishSubject.create();
        pickFromPaintActivity();
        return publishSubject;
    }

    private static void captureFromHolderActivity() {
        Intent imagePickerIntent = new Intent(getContext(), ImagePickActivity.class);
        // Needed because the stored Context may not be an Activity, and starting an activity from
        // a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK.
        imagePickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imagePickerIntent.putExtra("type_arg", CAMERA);
        getContext().startActivity(imagePickerIntent);
    }

    private void pickFromHolderActivity() {
        Intent imagePickerIntent = new Intent(getContext(), ImagePickActivity.class);
        imagePickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imagePickerIntent.putExtra("type_arg", GALLERY);
        // Only the gallery launch asks for multiple selection.
        imagePickerIntent.putExtra("multiple_select_arg", true);
        getContext().startActivity(imagePickerIntent);
    }

    private void pickFromPaintActivity() {
        Intent imagePickerIntent = new Intent(getContext(), ImagePickActivity.class);
        imagePickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        imagePickerIntent.putExtra("type_arg", PAINTER);
        getContext().startActivity(imagePickerIntent);
    }

    private static Context getContext() {
        return NimbusImagePickerContextWrapper.get();
    }
}
