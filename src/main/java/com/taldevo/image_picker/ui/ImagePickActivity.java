/*
 * Launches the camera, the gallery chooser or the painter according to the type extra, and
 * forwards the outcome to RxNimbusImagePicker.get() before finishing. The type read in onCreate
 * doubles as the request code, so onActivityResult can route each result back to the matching
 * handler. outputUri is saved across recreation because the camera writes to that file and its
 * result is read from there, not from the returned intent.
 */
package com.taldevo.image_picker.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bvblogic.nimbusnote.R;
import com.taldevo.image_picker.RxNimbusImagePicker;
import co.lorretia.note.fragment.OpenFragmentManager;

import java.io.File;

public class ImagePickActivity extends Activity {

    public static final String TYPE_ARG = "type_arg";
    public static final String MULTIPLE_SELECT_ARG  = "multiple_select_arg";

    private int type;
    private boolean multipleSelect;
    private Uri outputUri;

    private static final String OUTPUT_URI_STATE = "output_uri_state";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // finish() does not return early: on a first launch startAction still runs, but a type of
        // 0 matches none of its cases, so nothing is launched.
        if (!handleIntentData()) {
            finish();
        }

        // On recreation the launched activity is still pending and reports to this instance, so
        // only outputUri is restored instead of launching again.
        if (savedInstanceState == null) {
            startAction();
        } else {
            outputUri = savedInstanceState.getParcelable(OUTPUT_URI_STATE);
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(OUTPUT_URI_STATE, outputUri);
    }

    private boolean handleIntentData() {
        Bundle data = getIntent().getExtras();

        if (data != null) {
            type = data.getInt(TYPE_ARG);
            multipleSelect = data.getBoolean(MULTIPLE_SELECT_ARG);
        }

        // Missing extras or a missing TYPE_ARG leave type at 0, which counts as invalid;
        // multipleSelect then stays false.
        return type != 0;
    }

    // 911 - camera, 912 - gallery, 913 - painter; also used as request codes
    private void startAction() {
        switch (type) {
            case RxNimbusImagePicker.CAMERA: {
                takeImageFromCamera();
                break;
            }
            case RxNimbusImagePicker.GALLERY: {
                takeImageFromGallery();
                break;
            }
            case RxNimbusImagePicker.PAINTER: {
                takeImageFromPainter();
                break;
            }
        }
    }

    private void takeImageFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The same file name is reused for every shot, so each capture overwrites the last one in
        // the external cache directory.
        File file = new File(getExternalCacheDir(), "camera.jpg");
        outputUri = Uri.fromFile(file);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        startActivityForResult(takePictureIntent, RxNimbusImagePicker.CAMERA);
    }

    private void takeImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // multipleSelect is passed on as a request; the chosen gallery app decides whether to
        // honour it.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multipleSelect);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.text_select_picture)), RxNimbusImagePicker.GALLERY);
    }

    private void takeImageFromPainter() {
        OpenFragmentManager.openPainter(this, RxNimbusImagePicker.PAINTER);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancelled camera, reports a cancel; an OK
        // result with an unknown request code is dropped, and the activity finishes in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RxNimbusImagePicker.CAMERA: {
                    RxNimbusImagePicker.get().handleCameraResult(outputUri);
                    break;
                }
                case RxNimbusImagePicker.GALLERY: {
                    RxNimbusImagePicker.get().handleGalleryResult(data);
                    break;
                }
                case RxNimbusImagePicker.PAINTER: {
                    RxNimbusImagePicker.get().handlePainterResult(data);
                    break;
                }
            }
        } else  {
            RxNimbusImagePicker.get().cancel();
        }

        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Runs only when the activity finishes: a recreated one still delivers the pending result.
        if (isFinishing()) {
            RxNimbusImagePicker.get().onDestroy();
        }
    }

}
