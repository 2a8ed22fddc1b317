/*
 * Turns the viewer's selected images into file Uris and hands them back; on any error it logs,
 * cancels and finishes the viewer's activity, then detaches.
 */
package com.taldevo.image_picker.interactors;

import ablack13.blackhole_core.BH_Interactor;
import ablack13.blackhole_core.utils.Logger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;

import com.taldevo.image_picker.beans.ImageItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetResultSelectedImagesInteractor extends BH_Interactor<SetResultSelectedImagesContract> {

    public SetResultSelectedImagesInteractor(SetResultSelectedImagesContract viewer) {
        super(viewer);
    }

    @SuppressLint("LongLogTag")
    @Override protected void call() {
        // getSelectedImages is read right away on the calling thread, since just takes a ready
        // value; observeOn comes before map, so the conversion runs on the main thread.
        Observable.just(getViewer().getSelectedImages())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(imageItems -> {
                    List<Uri> uris = new ArrayList<>();
                    // Order is kept: the Nth selected image becomes the Nth Uri, built from its
                    // path as a file scheme Uri.
                    for (ImageItem imageItem : imageItems) {
                        uris.add(Uri.fromFile(new File(imageItem.getPath())));
                    }
                    return uris;
                })
                .subscribe(uris ->
                        getViewer().onImageResult(uris),
                        throwable -> {
                            Logger.d("SetResultSelectedImagesInteractor", "throwable::" + throwable.getMessage());
                            getViewer().getActivity().setResult(Activity.RESULT_CANCELED);
                            getViewer().getActivity().finish();
                            onDetachViewer();
                        });
    }

}
