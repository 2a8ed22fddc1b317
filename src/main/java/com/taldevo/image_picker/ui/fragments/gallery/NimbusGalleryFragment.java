/*
 * Shows a grid of images under a toolbar and returns the chosen image URIs to the calling
 * activity. The fragment is retained, so onCreate builds the two presenters and the image adapter
 * once. Each new view then re-attaches itself to the presenters, and each destroyed view detaches
 * from them. A grid tap goes to presenter.selectImage, which calls back onImageSelected or
 * onImageUnselected to change the adapter's selection. onImageResult packs URIs into the result
 * intent and finishes the activity. The camera path captures to a cache file, processes it, and
 * returns that single URI.
 */
package com.taldevo.image_picker.ui.fragments.gallery;

import ablack13.blackhole_core.ui.BlackHoleV2_Fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.image_picker.adapters.ImagesListAdapter;
import com.taldevo.image_picker.beans.ImageItem;
import com.taldevo.image_picker.ui.ToolbarContract;
import com.taldevo.image_picker.utils.ImagePathUtils;
import com.taldevo.image_picker.utils.ImageRotateUtils;
import com.taldevo.nimbusnote.core.PermissionsAccessInteraction;
import co.lorretia.core.utils.FileProviderCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.note.utils.permission.PERMISSION;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.taldevo.image_picker.ui.activities.NimbusGalleryAPI.EXTRA_ALLOW_MULTIPLE;
import static com.taldevo.image_picker.ui.activities.NimbusGalleryAPI.EXTRA_DEFAULT_SELECTED_LIST;
import static com.taldevo.image_picker.ui.activities.NimbusGalleryAPI.EXTRA_ICECREAM_CLIPDATA_COMPATIBLE;
import static com.taldevo.image_picker.ui.activities.NimbusGalleryAPI.EXTRA_OUTPUT;
import static com.taldevo.image_picker.ui.activities.NimbusGalleryAPI.EXTRA_SELECT_COUNT;
import static com.taldevo.image_picker.ui.activities.NimbusGalleryAPI.EXTRA_SHOW_CAMERA;

public class NimbusGalleryFragment extends BlackHoleV2_Fragment implements NimbusGalleryContract.FragmentViewer {
    private NimbusGalleryContract.Presenter<NimbusGalleryContract.FragmentViewer> presenter;
    private ToolbarContract.Presenter<NimbusGalleryContract.FragmentViewer> toolbarPresenter;

    /**
     * Starts at 9 and is replaced by the EXTRA_SELECT_COUNT argument (also 9 when absent). The
     * presenter compares the selection size against this value.
     */
    private int maxSelectionItemCount = 9;
    private Toolbar toolbar;
    private GridView gridView;
    private ImagesListAdapter adapter;
    /**
     * Taken from the EXTRA_OUTPUT argument, then replaced by fillTempCameraFileUri before each
     * capture. onActivityResult reads it back, which works because the retained instance keeps it
     * across activity recreation.
     */
    private Uri cameraFileUri;

    private int maxSelectCount;
    private boolean allowMultipleSelect;
    private List<Uri> defaultSelectedList;
    private boolean showCamera;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, this runs once per fragment, so the presenters and
        // adapter persist across configuration changes.
        onCreatePresenters();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v4_fragment_nimbus_gallery, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The viewer must be attached before init, because toolbarPresenter.init reads getToolbar,
        // which initUI set from the freshly inflated view.
        onAttachViewers();
        onInitPresenters();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the presenters' references to this viewer and the toolbar while the presenters
        // themselves stay alive for the next view.
        onDetachViewers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, invalidateToolbar becomes a no-op through its null check.
        onDestroyPresenters();
    }

    /**
     * UI
     */

    protected void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);

        gridView = rootView.findViewById(R.id.grid_view);
        // The adapter was created in onCreate, which runs before onCreateView, so it is non-null
        // here and keeps its items and selection when the view is rebuilt.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            ImageItem image = (ImageItem) adapterView.getAdapter().getItem(i);
            // The presenter decides between select, unselect, or a limit warning.
            presenter.selectImage(image);
        });
        setListItemMeasureSize();
    }

    private void setListItemMeasureSize() {
        // Sizing waits for the first layout pass, because the grid's width is not yet known while
        // the view is being created.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                int width = gridView.getWidth();
                int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                int numCount = width / desireSize;
                int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
                // Fits as many columns of image_size as the width allows and spreads the leftover
                // space. For example, width 1080, image_size 300 and space_size 8 give 3 columns,
                // each (1080 - 2*8)/3 = 354 pixels.
                int columnWidth = (width - (numCount - 1) * columnSpace) / numCount;
                adapter.setItemSize(columnWidth);

                // The listener removes itself, so the size is computed once per view. Older
                // platforms only have the deprecated method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Base methods
     */

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    protected void onCreatePresenters() {
        // Arguments are read before anything else, so the limit is set before any selection can
        // happen.
        getIntentExtras();
        toolbarPresenter = new NimbusGalleryToolbarPresenterImpl();
        presenter = new NimbusGalleryPresenterImpl();
        // The adapter starts empty. Images arrive through onImagesListDataChanged when a folder is
        // picked in the toolbar spinner. It outlives the activity (the fragment is retained), so it
        // is given the application's context, not the activity.
        adapter = new ImagesListAdapter(getActivity().getApplicationContext(), new ArrayList<>());
    }

    private void getIntentExtras() {
        if (getArguments() != null) {
            // Each getter falls back to its default when the key is absent; with no arguments at
            // all, the field defaults stay.
            maxSelectCount = getArguments().getInt(EXTRA_SELECT_COUNT, 9);
            maxSelectionItemCount = maxSelectCount;
            allowMultipleSelect = getArguments().getBoolean(EXTRA_ALLOW_MULTIPLE, true);
            defaultSelectedList = (ArrayList<Uri>) getArguments().getSerializable(EXTRA_DEFAULT_SELECTED_LIST);
            showCamera = getArguments().getBoolean(EXTRA_SHOW_CAMERA, true);
            cameraFileUri = (Uri) getArguments().getSerializable(EXTRA_OUTPUT);
        }
    }

    private Uri fillTempCameraFileUri() {
        // The fixed file name means each capture overwrites the previous one in the external cache
        // directory.
        File file = new File(getActivity().getExternalCacheDir(), "camera.jpg");

        // Returns the URI and also stores it in cameraFileUri, so onActivityResult later reads the
        // same location the camera wrote to.
        return cameraFileUri = FileProviderCompat.fromFile(getActivity(), file);
    }

    protected void onAttachViewers() {
        toolbarPresenter.setViewer(this);
        presenter.setViewer(this);
    }

    protected void onDetachViewers() {
        toolbarPresenter.onDetachViewer();
        presenter.onDetachViewer();
    }

    protected void onInitPresenters() {
        toolbarPresenter.init();
    }

    protected void onDestroyPresenters() {
        toolbarPresenter = null;
        presenter = null;
    }

    /**
     * Toolbar contract
     */

    @Override
    public void invalidateToolbar() {
        if (toolbarPresenter != null) {
            toolbarPresenter.invalidate();
        }
    }

    @Override
    public String getViewerTag() {
        // This is the tag the hosting activity assigned, "fragment1".
        return getTag();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean isShownCameraAction() {
        return true;
    }

    @Override
    public boolean isInMultipleMode() {
        return true;
    }

    @Override
    public int getMaxSelectionItemCount() {
        return maxSelectionItemCount;
    }

    @Override
    public void takeImageFromCamera() {
        ((PermissionsAccessInteraction) getActivity()).requestImportantPermission(new PermissionsAccessInteraction.EndCallback() {
            @Override
            public void callOnEnd() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes into the FileProvider URI, and the read flag lets it
                // access that URI.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fillTempCameraFileUri());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Request code 911 is the one onActivityResult matches.
                startActivityForResult(intent, 911);
            }
        }, PERMISSION.CAMERA);
    }

    /**
     * NimbusGalleryFragment contract
     */

    @Override
    public void onImageSelected(ImageItem image) {
        // The adapter owns the selection state, and getSelectedImages reads it back, so the
        // presenter's limit check always sees the adapter's current list.
        adapter.selectImage(image);
    }

    @Override
    public void onImageUnselected(ImageItem image) {
        adapter.unselectImage(image);
    }

    @Override
    public List<ImageItem> getSelectedImages() {
        return adapter.getSelectedItems();
    }

    @Override
    public void onImageResult(List<Uri> resultImagesUri) {
        Intent data = new Intent();
        // A null or empty list cancels. One URI goes into setData. Several URIs go into ClipData
        // on API 16 and above: for three URIs, the constructor takes the first and the loop adds
        // the other two.
        if (resultImagesUri != null && resultImagesUri.size() > 0) {
            if (resultImagesUri.size() > 1) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    ClipData clipdata = new ClipData(new ClipDescription("Images", new String[]{"image/*"}),
                            new ClipData.Item(resultImagesUri.get(0)));
                    for (int i = 1; i < resultImagesUri.size(); i++) {
                        clipdata.addItem(new ClipData.Item(resultImagesUri.get(i)));
                    }
                    data.setClipData(clipdata);
                } else {
                    // On older platforms, all URIs travel under the compatibility key and the
                    // first is also set as data. The cast requires the list to be an ArrayList.
                    data.putParcelableArrayListExtra(EXTRA_ICECREAM_CLIPDATA_COMPATIBLE, (ArrayList<? extends Parcelable>) resultImagesUri);
                    data.setData(resultImagesUri.get(0));
                }
            } else {
                data.setData(resultImagesUri.get(0));
            }
            getActivity().setResult(Activity.RESULT_OK, data);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        // The activity finishes whether the result is OK or cancelled.
        getActivity().finish();
    }

    @Override
    public void onImagesListDataChanged(List<ImageItem> imageItems) {
        // Called with a folder's images when the toolbar spinner selection changes. The cast
        // requires an ArrayList.
        adapter.setItems((ArrayList<ImageItem>) imageItems);
    }

    @Override
    public void onCancelPickImagesAction() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled capture leaves the picker open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 911:
                    // The stored camera URI passes through ImagePathUtils.exec, then
                    // ImageRotateUtils.exec. The emitted value is ignored, and after a 50 ms post
                    // the camera URI alone is returned as the result.
                    Observable.just(cameraFileUri).flatMap(uri -> ImagePathUtils.exec(getActivity(), uri))
                            .map(ImageRotateUtils::exec).subscribe(i -> HandlerUtils.postDelayed(() -> {
                        List<Uri> imageUris = new ArrayList<>();
                        imageUris.add(cameraFileUri);
                        onImageResult(imageUris);
                    }, 50));
                    break;
            }
        }
    }
}
