/*
 * Lazily created singleton that turns an activity-based image operation into an RxJava stream.
 * make creates a fresh PublishSubject, starts ImageOperationsHolderActivity with the path and
 * operation, and returns that subject, so results arrive later through handleEdit, onCancel or
 * onDestroy pushing into it. Only one subject is held at a time, and a second make replaces it
 * before the first stream has ended. The Context comes from RxNimbusImageViewerContextWrapper,
 * which must be set before make is called.
 */
package com.norneno.nimbus_image_viewer.rx;

import ablack13.blackhole_core.utils.Logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.lorretia.note.utils.ImagePickerResultGetter;

import com.taldevo.image_picker.error.UserCancelException;
import com.norneno.nimbus_image_viewer.RxNimbusImageViewerContextWrapper;
import com.norneno.nimbus_image_viewer.ui.activities.ImageOperationsHolderActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class RxImage {

    private static RxImage instance;
    private PublishSubject<Uri> publishSubject;

    public static RxImage getInstance() {
        if(instance == null) {
            instance = new RxImage();
        }
        return instance;
    }

    public Observable<Uri> make(String imagePath, OPERATION operation) {
        // Created before the activity starts, so the subject already exists whenever a result
        // comes back; a PublishSubject only delivers items emitted after the caller subscribes.
        publishSubject = PublishSubject.create();
        startHolderActivity(imagePath, operation);
        return publishSubject;
    }

    private void startHolderActivity(String imagePath, OPERATION operation) {
        Intent intent = ImageOperationsHolderActivity.getIntent(getContext(), imagePath, operation);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public void handleEdit(Intent intent) {
        if(intent != null && intent.getData() != null) {
            ArrayList<Uri> uris = ImagePickerResultGetter.handleResult(intent);
            Logger.d(RxImage.class.getSimpleName(), ".handleEdit:: " + uris.size());
            if(uris != null && uris.size() > 0) {
                Uri uri = uris.get(0);
                publishSubject.onNext(uri);
            }
            // Completes even when no URI came back, so the caller sees an empty stream rather than
            // waiting forever; only the first URI is ever emitted.
            publishSubject.onComplete();
        }
    }

    /**
     * The null check lets this run before any make call; it ends the current stream without
     * emitting anything.
     */
    public void onDestroy() {
        if (publishSubject != null) {
            publishSubject.onComplete();
        }
    }

    public void onCancel() {
        // Cancellation reaches subscribers as an error carrying UserCancelException.
        publishSubject.onError(new UserCancelException());
        publishSubject.onComplete();
    }

    private Context getContext() {
        return RxNimbusImageViewerContextWrapper.get();
    }

    public enum OPERATION {
        EDIT,
        REPLACE,
        ROTATE,
        DELETE,
        SHARE
    }

}
