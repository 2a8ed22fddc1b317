/*
 * Runs one image operation handed over in its launch intent and reports the outcome to the RxImage
 * singleton. Callers build the intent with getIntent, which stores the image path and the
 * operation's enum name as extras. onCreate reads them back, closes as cancelled when no path
 * arrived, and otherwise dispatches on the operation. Results come back through onActivityResult:
 * an OK edit result goes to handleEdit and any other result to onCancel, after which the activity
 * finishes. onDestroy also notifies RxImage.
 */
package com.norneno.nimbus_image_viewer.ui.activities;

import ablack13.blackhole_core.mvp.BaseBHActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.norneno.nimbus_image_viewer.rx.RxImage;

public class ImageOperationsHolderActivity extends AppCompatActivity {

    private final String CLIPPER_PACKAGE = "com.selvotro.nimbus";
    /**
     * Request code matched in onActivityResult to recognise a returning edit.
     */
    public static final int EDIT = 1010;
    public static final int REPLACE = 10101;
    public static final int ROTATE = 10102;
    public static final int DELETE = 10103;
    public static final int SHARE = 10104;
    private static final String EDIT_INTENT_FILTER = "com.taldevo.nimbusnote.EDIT_PHOTO";

    /**
     * Extra keys shared by getIntent, which writes them, and getExtrasFromIntent, which reads
     * them.
     */
    private static final String IMAGE_PATH_ARG = "image_uri_arg";
    private static final String IMAGE_OPERATION_NAME_ARG = "image_operation_arg";


    private String imagePath;
    private RxImage.OPERATION operation;


    /**
     * The operation travels as its name() string so valueOf can restore it; a null operation
     * throws NullPointerException here.
     */
    public static Intent getIntent(Context context, final String imagePath, RxImage.OPERATION operation) {
        final Intent intent = new Intent(context, ImageOperationsHolderActivity.class);
        intent.putExtra(ImageOperationsHolderActivity.IMAGE_PATH_ARG, imagePath);
        intent.putExtra(ImageOperationsHolderActivity.IMAGE_OPERATION_NAME_ARG, operation.name());
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        BaseBHActivity.installSupportViews(this);
        super.onCreate(savedInstanceState);
        /**
         *  External app sent some extras?
         */
        if (!getExtrasFromIntent()) {
            // Without an image path there is nothing to operate on, so the activity closes as
            // cancelled.
            finish();
            setResult(RESULT_CANCELED);
            // Returning here matters: when the intent had no extras, operation is still null and
            // the switch in startAction would throw.
            return;
        }

        /**
         *  Perform operation
         */
        startAction();
    }

    /**
     * Returns true only when an image path was supplied; extras that lack the path also give
     * false.
     */
    private boolean getExtrasFromIntent() {
        if (getIntent().getExtras() != null) {
            final Bundle data = getIntent().getExtras();
            imagePath = data.getString(IMAGE_PATH_ARG);

            // A missing operation key falls back to EDIT, so extras holding only a path run an
            // edit; a name matching no OPERATION constant makes valueOf throw
            // IllegalArgumentException.
            operation = RxImage.OPERATION.valueOf(data.getString(IMAGE_OPERATION_NAME_ARG, RxImage.OPERATION.EDIT.name()));
        }

        return imagePath != null;
    }

    /**
     * Only EDIT leads to an action; every other operation falls to the default branch and does
     * nothing here.
     */
    private void startAction() {
        switch (operation) {
            case EDIT:
                editImage();
                break;
            default:
                break;
        }
    }

    void editImage() {
    }

    private void replaceImage() {
    }

    private void rotateImage() {
    }

    private void deleteImage() {
    }

    private void shareImage() {
    }

    /**
     * Example: request code 1010 with RESULT_OK calls handleEdit only, the same code with
     * RESULT_CANCELED calls onCancel, and any other request code calls onCancel whatever the
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT:
                    RxImage.getInstance().handleEdit(data);
                    break;
            }

        }

        // Runs for every result except an OK edit, which handleEdit has already reported.
        if (resultCode != RESULT_OK || requestCode != EDIT) {
            RxImage.getInstance().onCancel();
        }

        // The activity closes after every result, whichever branch ran.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // RxImage is told each time this activity is destroyed, including after the finish calls
        // above.
        RxImage.getInstance().onDestroy();
    }
}
