/*
 * Shows a grid of images with a toolbar and lets the user pick one image, or several up to a
 * limit, and reports each pick, unpick, camera shot, cancel and done to a host activity that must
 * implement PickerCallbacks. newInstance packs the limit, camera flag, multiple flag and
 * preselected URIs into arguments, which onCreate reads before initUI builds the toolbar and grid
 * from them. Grid taps go through selectImageFromGrid, which edits resultList and notifies the
 * callbacks. The camera menu item starts a capture into mTmpFile, which survives recreation
 * through the saved state, and onActivityResult either reports that file or deletes it.
 */
package com.taldevo.image_picker.ui;

import ablack13.blackhole_core.utils.Logger;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.image_picker.adapters.FolderListAdapter;
import com.taldevo.image_picker.adapters.ImagesListAdapter;
import com.taldevo.image_picker.beans.FolderItem;
import com.taldevo.image_picker.beans.ImageItem;
import com.taldevo.image_picker.callbacks.PickerCallbacks;
import com.taldevo.image_picker.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnebitImgPickerFragment extends Fragment {

    private static final String TAG = "ImagesGridFragment";

    /**
     * Request code that onActivityResult matches to recognise the camera capture result.
     */
    private static final int REQUEST_CAMERA = 100;
    /**
     * Saved-state key under which mTmpFile is kept between onSaveInstanceState and onCreate.
     */
    private static final String KEY_TMP_FILE = "key_tmp_file";

    /**
     * Argument keys, written by newInstance and read back in getDataArguments and initUI.
     */
    public static final String EXTRA_MAX_SELECT_ITEM_COUNT =  "max_select_item_count";
    public static final String EXTRA_SHOW_CAMERA = "select_camera";
    public static final String EXTRA_ALLOW_MULTIPLE = Intent.EXTRA_ALLOW_MULTIPLE;
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";

    public static final boolean MODE_MULTIPLE = true;

    private GridView mGridView;
    private FolderListAdapter mFolderAdapter;

    private Toolbar toolbar;
    private LinearLayout llToolbarContainer;
    private ImagesListAdapter mImageAdapter;
    private PickerCallbacks callbacks;

    /**
     * File the camera app writes into; created in showCameraAction and consumed or deleted in
     * onActivityResult.
     */
    private File mTmpFile;

    /**
     * Selected images as file URIs, each built by Uri.fromFile on an image path, so equal paths
     * compare equal in contains and remove.
     */
    private ArrayList<Uri> resultList = new ArrayList<Uri>();
    private ArrayList<FolderItem> mResultFolder = new ArrayList<>();

    private int maxSelectItemCount;
    private boolean selectMultipleMode;
    private boolean cameraIsShown;

    /**
     * Fallbacks for arguments that lack the camera or multiple-mode keys.
     */
    private boolean defaultCameraIsShown = true;
    private boolean defaultSelectMultipleMode = false;


    /**
     * Use this factory so onCreate finds its arguments; a null defaultList leaves resultList
     * empty.
     */
    public static OnebitImgPickerFragment newInstance(int maxSelectItemCount, boolean cameraShown, boolean multipleFlag, ArrayList<Uri> defaultList){
        OnebitImgPickerFragment fragment = new OnebitImgPickerFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_MAX_SELECT_ITEM_COUNT, maxSelectItemCount);
        b.putBoolean(EXTRA_SHOW_CAMERA, cameraShown);
        b.putBoolean(EXTRA_ALLOW_MULTIPLE, multipleFlag);
        b.putParcelableArrayList(EXTRA_DEFAULT_SELECTED_LIST, defaultList);
        fragment.setArguments(b);
        return fragment;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity without PickerCallbacks fails immediately with a
        // ClassCastException rather than later when a callback fires.
        if(activity instanceof PickerCallbacks){
            this.callbacks = (PickerCallbacks) activity;
        }else{
            throw new ClassCastException("The Activity must implement PickerCallbacks interface!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because initUI reads cameraIsShown and selectMultipleMode
        // set here.
        getDataArguments(getArguments());
        if (savedInstanceState != null) {
            // Restoring the temp file lets a camera result that arrives after recreation still be
            // reported or cleaned up.
            mTmpFile = (File) savedInstanceState.getSerializable(KEY_TMP_FILE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_TMP_FILE, mTmpFile);
    }

    private void getDataArguments(Bundle data) {
        // Without the key the limit keeps the field's current value, which is 0 on a fresh
        // instance.
        maxSelectItemCount = data.getInt(EXTRA_MAX_SELECT_ITEM_COUNT, maxSelectItemCount);
        cameraIsShown = data.getBoolean(EXTRA_SHOW_CAMERA, defaultCameraIsShown);
        selectMultipleMode = data.getBoolean(EXTRA_ALLOW_MULTIPLE, defaultSelectMultipleMode);
        ArrayList<Uri> defaultList = data.getParcelableArrayList(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaultList != null) {
            resultList = defaultList;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v4_fragment_nimbus_gallery, null, false);
        initUI(rootView);
        return rootView;
    }

    private void initToolbar(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        llToolbarContainer = rootView.findViewById(R.id.ll_toolbar_container);

        toolbar.inflateMenu(R.menu.menu_gallery_fragment);
        // INVISIBLE hides the camera action but keeps its space in the toolbar.
        toolbar.findViewById(R.id.action_camera_toolbar).setVisibility(cameraIsShown? View.VISIBLE : View.INVISIBLE);

        toolbar.setNavigationIcon(R.drawable.ic_close_light_24px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only asks the host to cancel; the fragment itself does nothing
                // else.
                if(callbacks != null)
                    callbacks.onCancelAction();
            }
        });
        toolbar.setOnMenuItemClickListener(onMenuItemClickListener);

    }

    private void initUI(View view) {
        initToolbar(view);
        // In multiple mode the preselected list from the arguments is taken again, but only when
        // it has items, so an empty list keeps the current selection.
        if(selectMultipleMode){
            ArrayList<Uri> tmp = getArguments().getParcelableArrayList(EXTRA_DEFAULT_SELECTED_LIST);
            if(tmp != null && tmp.size() > 0){
                this.resultList = tmp;
            }
        }

        mImageAdapter = new ImagesListAdapter(getActivity(), new ArrayList<ImageItem>());
        // The selection indicator is shown only in multiple mode; single mode reports a tap
        // straight away.
        mImageAdapter.showSelectIndicator(selectMultipleMode? true : false);
        mGridView = view.findViewById(R.id.grid_view);
        mGridView.setAdapter(mImageAdapter);
        // The grid's width is unknown until layout, so column size is computed in the first global
        // layout pass, e.g. width 1080, image_size 300, space_size 10 gives 1080/300 = 3 columns
        // of (1080 - 10*2)/3 = 353 px.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                int width = mGridView.getWidth();
                int height = mGridView.getHeight();
                int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                int numCount = width/desireSize;
                int colSize = getResources().getDimensionPixelOffset(R.dimen.space_size);
                int columnWidth = (width - (colSize * (numCount - 1)))/numCount;
                mImageAdapter.setItemSize(columnWidth);
                // The listener removes itself after one pass; the shorter method name exists only
                // from API 16, older versions use the deprecated one.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }else{
                    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items from the adapter are cast to ImageItem, so the grid must keep
                // ImagesListAdapter.
                ImageItem image = (ImageItem) parent.getAdapter().getItem(position);
                selectImageFromGrid(image);
            }
        });



        mFolderAdapter = new FolderListAdapter(getActivity(), new ArrayList<FolderItem>());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CAMERA){
            if(resultCode == Activity.RESULT_OK){
                if (mTmpFile != null) {
                    if (callbacks != null) {
                        callbacks.onCameraShot(Uri.fromFile(mTmpFile));
                    }
                }
            }else{
                if(mTmpFile != null && mTmpFile.exists()){
                    mTmpFile.delete();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d(TAG, "on change");
        // A rotation changes the grid's width, so the same column formula runs once more after the
        // next layout and the listener then removes itself.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                int height = mGridView.getHeight();
                int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                Logger.d(TAG, "Desire Size = " + desireSize);
                int numCount = mGridView.getWidth()/desireSize;
                Logger.d(TAG, "Grid Size = " + mGridView.getWidth());
                Logger.d(TAG, "num count = " + numCount);
                int colSize = getResources().getDimensionPixelOffset(R.dimen.space_size);
                int columnWidth = (mGridView.getWidth() - (colSize * (numCount - 1)))/numCount;
                mImageAdapter.setItemSize(columnWidth);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }else{
                    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true for every item, marking the click as consumed even for ids not handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case R.id.action_camera_toolbar:
                    showCameraAction();
                    break;
                case R.id.action_done_toolbar:
                    if(callbacks != null){
                        callbacks.onDoneAction();
                    }
                    break;
            }
            return true;
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if(data != null){
                List<ImageItem> imageList = new ArrayList<>();
                int count = data.getCount();
                if(count > 0){
                    data.moveToFirst();
                    mImageAdapter.setItems((ArrayList<ImageItem>)imageList);
                    if(resultList != null && resultList.size() > 0){
                        mImageAdapter.setDefaultSelected(resultList);
                    }
                    mFolderAdapter.setItems(mResultFolder);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private void showCameraAction(){
        // resolveActivity checks that some app can take a picture; without one a toast is shown
        // and no temp file is created.
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(captureIntent.resolveActivity(getActivity().getPackageManager()) != null){
            mTmpFile = FileUtils.createTmpFile(getActivity());
            // EXTRA_OUTPUT makes the camera app write the full image into the temp file instead of
            // returning a thumbnail.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(captureIntent, REQUEST_CAMERA);
        }else{
            Toast.makeText(getActivity(), R.string.text_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In multiple mode a tap toggles the image in resultList and tells the callbacks; in single
     * mode it only reports the image and leaves resultList unchanged; a null image is ignored.
     */
    private void selectImageFromGrid(ImageItem image) {
        if (image != null) {
            if (selectMultipleMode) {
                if (resultList.contains(Uri.fromFile(new File(image.path)))) {
                    resultList.remove(Uri.fromFile(new File(image.path)));
                    if(callbacks != null){
                        callbacks.onImageUnselected(Uri.fromFile(new File(image.path)));
                    }
                } else {
                    // 判斷選擇數量問題
                    if (maxSelectItemCount == resultList.size()) {
                        // Hitting the limit, e.g. max 3 with 3 already chosen, drops the tap
                        // before the list or adapter changes.
                        Toast.makeText(getActivity(), R.string.text_amount_limit, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    resultList.add(Uri.fromFile(new File(image.path)));
                    if(callbacks != null){
                        callbacks.onImageSelected(Uri.fromFile(new File(image.path)));
                    }
                }
                // Runs after both adding and removing, so the adapter sees every change to the
                // selection.
                mImageAdapter.selectImage(image);
            } else {
                if(callbacks != null){
                    callbacks.onSingleImageSelected(Uri.fromFile(new File(image.path)));
                }
            }
        }
    }


}
