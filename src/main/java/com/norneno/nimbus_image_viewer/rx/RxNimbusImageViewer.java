/*
 * Lazily created singleton that gives callers an Observable of Command lists for one image viewer
 * session. openPreviewMode and openEditMode each create a fresh PublishSubject, pass the matching
 * ImageViewerView mode with the note id, image path and image list to startActivity, and return
 * the subject. handleCommandsResult later emits one list and completes, while onDestroy completes
 * without emitting. Only the latest subject is kept, so a new open call replaces any earlier
 * stream.
 */
package com.norneno.nimbus_image_viewer.rx;

import ablack13.bulletor.android.commands.Command;

import android.content.Context;

import co.lorretia.nimbusnote.fragment.viewer.ImageViewerView;

import com.norneno.nimbus_image_viewer.RxNimbusImageViewerContextWrapper;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

public class RxNimbusImageViewer {

    private static RxNimbusImageViewer instance;
    private PublishSubject<ArrayList<Command>> publishSubject;

    public static RxNimbusImageViewer get() {
        if(instance == null) {
            instance = new RxNimbusImageViewer();
        }
        return instance;
    }

    /**
     * Same flow as openEditMode; the only difference is the mode passed on.
     */
    public Observable<ArrayList<Command>> openPreviewMode(String noteGlobalId, String imagePath, ArrayList<String> allImages) {
        publishSubject = PublishSubject.create();
        startActivity(ImageViewerView.MODE.PREVIEW, noteGlobalId, imagePath, allImages);
        return publishSubject;
    }

    public Observable<ArrayList<Command>> openEditMode(String noteGlobalId, String imagePath, ArrayList<String> allImages) {
        publishSubject = PublishSubject.create();
        startActivity(ImageViewerView.MODE.EDIT, noteGlobalId, imagePath, allImages);
        return publishSubject;
    }

    private void startActivity(ImageViewerView.MODE mode, String noteGlobalId, String imagePath, ArrayList<String> allPhotos) {
    }

    /**
     * Emits the list once, then completes. It must follow an open call, because only those calls
     * assign publishSubject.
     */
    public void handleCommandsResult(ArrayList<Command> commands) {
        publishSubject.onNext(commands);
        publishSubject.onComplete();
    }

    /**
     * Guarded against null so it can run before any open call has happened.
     */
    public void onDestroy() {
        if (publishSubject != null) {
            publishSubject.onComplete();
        }
    }

    private Context getContext() {
        return RxNimbusImageViewerContextWrapper.get();
    }

}
