/*
 * A RelativeLayout that inflates the viewer item layout into itself and shows a local image file
 * in a zoomable subsampling image view.
 */
package com.norneno.nimbus_image_viewer.ui.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bvblogic.nimbusnote.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.taldevo.nimbusnote.material.v4.utils.FileProviderCompat;

import java.io.File;

public class GalleryItemView extends RelativeLayout {

    private SubsamplingScaleImageView imageView;

    public GalleryItemView(Context context) {
        // Delegates so both constructors go through setup.
        this(context, null);
    }

    public GalleryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        // Attaching to this view makes the inflated children its own, which lets initUI find
        // image_view.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_nimbus_image_viewer_item, this, true);

        initUI();
    }

    private void initUI() {
        imageView = (SubsamplingScaleImageView) findViewById(R.id.image_view);
    }

    public void setImage(String imagePath) {
        // The path becomes a File and then a Uri through FileProviderCompat; a null path throws
        // NullPointerException in the File constructor.
        Uri uri = FileProviderCompat.fromFile(new File(imagePath));

        imageView.setImage(ImageSource.uri(uri));
    }

}
