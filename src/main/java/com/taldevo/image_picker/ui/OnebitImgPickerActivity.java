/*
 * Hosts the picker fragment and collects the Uris it reports through PickerCallbacks, then returns
 * them to the caller as the activity result. onCreate reads the limit, camera and multi-select
 * options from the intent and seeds the selection with a default list in multi-select mode. It
 * passes all of these to OnebitImgPickerFragment. imagesUrisList is the shared selection state
 * that the select, unselect, clear, camera and done callbacks edit; setResultToActivity packs it
 * into the result intent and finishes.
 */
package com.taldevo.image_picker.ui;

import ablack13.blackhole_core.mvp.BaseBHActivity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bvblogic.nimbusnote.R;
import com.taldevo.image_picker.callbacks.PickerCallbacks;

import java.util.ArrayList;

/**
 * The picker which supports single and multiple selection
 */
public class OnebitImgPickerActivity extends FragmentActivity
        implements PickerCallbacks {

    /**
     * Used with Intent.ACTION_GET_CONTENT for setting image selector type
     */
    public static final String ACTION_GET_CONTENT = "android.intent.action.GET_CONTENT";

    /**
     * Used with Intent.EXTRA_ALLOW_MULTIPLE for setting selection mode (single|multiple)
     */
    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";

    /**
     * The maximum image select count (defaults to 9).
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";

    /**
     * Whether or not to show camera in the image picker dialog.
     */
    public static final String EXTRA_SHOW_CAMERA = "select_camera";

    /**
     * Extra for list of default selected images.
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "android.intent.action.EXTRA_DEFAULT_SELECTED_LIST";

    /**
     * Extra for the list of selected uris on API 15 and below, where ClipData is not used
     */
    public static final String EXTRA_ICECREAM_CLIPDATA_COMPATIBLE = "extra_icecream_clipdata_compatible";

    /**
     * The multiple selection mode
     */
    public static final boolean MODE_MULTI = true;

    /**
     * Handed to the fragment only; this activity adds Uris without checking it.
     */
    private int maxSelectItemCount;

    private boolean selectMultipleMode;

    private boolean cameraIsShowed;

    /**
     * Starts empty and is replaced by the caller's default list in multi-select mode.
     */
    private ArrayList<Uri> imagesUrisList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseBHActivity.installSupportViews(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_activity_nimbus_gallery);
        boolean getWithoutError = getIntentData(getIntent());
        if (!getWithoutError) {
            finish();
        } else {
            initPickerFragment(getSupportFragmentManager());
        }
    }

    private void initPickerFragment(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .add(R.id.fl_container,
                        OnebitImgPickerFragment.newInstance(maxSelectItemCount,
                                cameraIsShowed,
                                selectMultipleMode,
                                imagesUrisList)
                ).commit();
    }

    /**
     * Fails only when there is no intent or no extras bundle; otherwise missing keys fall back to
     * 9 items, single selection and a visible camera.
     */
    private boolean getIntentData(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return false;
        }
        maxSelectItemCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        selectMultipleMode = intent.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false);

        cameraIsShowed = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);

        // A default selection is ignored in single mode, so that mode starts with an empty list.
        if (selectMultipleMode && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            imagesUrisList = intent.getParcelableArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        }
        return true;
    }

    @Override
    public void onSingleImageSelected(Uri path) {
        // Single mode returns the one Uri through setData, skipping setResultToActivity.
        Intent data = new Intent();
        imagesUrisList.add(path);
        data.setData(path);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(Uri path) {
        // The contains check keeps the selection free of duplicates when the same image is
        // selected twice.
        if (!imagesUrisList.contains(path)) {
            imagesUrisList.add(path);
        }
    }

    @Override
    public void onImageUnselected(Uri path) {
        if (imagesUrisList.contains(path)) {
            imagesUrisList.remove(path);
        }

    }

    @Override
    public void onCameraShot(Uri imagePath) {
        if (imagePath != null) {
            // A camera shot replaces the whole selection, so earlier picks are dropped and only
            // the new image is returned.
            imagesUrisList = new ArrayList<>();
            imagesUrisList.add(imagePath);
            setResultToActivity(imagesUrisList);
        }
    }

    @Override
    public void onCancelAction() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDoneAction() {
        // With nothing selected the caller receives RESULT_CANCELED rather than an empty OK
        // result.
        setResultToActivity(imagesUrisList);
    }

    @Override
    public void onClear() {
        if (imagesUrisList != null) {
            imagesUrisList.clear();
        }
    }

    private void setResultToActivity(ArrayList<Uri> photos) {
        Intent data = new Intent();
        // Packing depends on count: none cancels, one goes in setData, and several go in the
        // compatibility extra on API 15 and below or in ClipData above it.
        if (photos != null && photos.size() > 0) {
            if (photos.size() > 1) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // The first Uri also goes in setData alongside the full list in the extra.
                    data.putParcelableArrayListExtra(EXTRA_ICECREAM_CLIPDATA_COMPATIBLE, photos);
                    data.setData(photos.get(0));
                } else {
                    // ClipData reads imagesUrisList, which is the same list both callers pass as
                    // photos; for three Uris the first becomes the constructor item and the other
                    // two are added by the loop.
                    ClipData clipData = new ClipData(new ClipDescription("Images",
                            new String[]{"image/*"}),
                            new ClipData.Item(imagesUrisList.get(0)));
                    for (int i = 1; i < imagesUrisList.size(); i++) {
                        clipData.addItem(new ClipData.Item(imagesUrisList.get(i)));
                    }
                    data.setClipData(clipData);
                }
            } else {
                data.setData(photos.get(0));
            }
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

}
