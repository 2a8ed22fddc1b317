/*
 * Shows one gallery image in a zoomable, subsampling image view inflated from a layout. After
 * construction, callers pass a file path to setImage, which turns it into a content URI through a
 * file-provider helper and hands that URI to the image view.
 */
package co.lorretia.note.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import co.lorretia.core.utils.FileProviderCompat;

import com.bvblogic.nimbusnote.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

public class GalleryItemView extends RelativeLayout {

    // views
    private SubsamplingScaleImageView imageView;

    public GalleryItemView(Context context) {
        this(context, null);
    }

    public GalleryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    // private methods
    private void setup() {
        // Inflating with attachToRoot true puts the layout's children directly under this view, so
        // initUI must run after it or findViewById finds nothing.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_nimbus_image_viewer_item, this, true);

        initUI();
    }

    private void initUI() {
        imageView = findViewById(R.id.image_view);
    }

    // public methods
    public void setImage(String imagePath) {
        Uri uri = FileProviderCompat.fromFile(getContext(), "com.bvblogic.nimbusnote", new File(imagePath));
        imageView.setImage(ImageSource.uri(uri));
    }

}
