/*
 * Configures the gallery fragment's toolbar and folder spinner. The close icon cancels through
 * CancelImagesResultInteractor, the camera item starts a capture, and the done item runs
 * SetResultSelectedImagesInteractor. Picking a folder in the spinner pushes that folder's images
 * to the viewer. setViewer must precede init because it creates the folder adapter, and init asks
 * LoadFoldersListInteractor for folders, which can arrive through onFoldersListDataChanged.
 * invalidate simply reruns init.
 */
package com.taldevo.image_picker.ui.fragments.gallery;

import ablack13.blackhole_core.BH_InteractorManager;
import co.lorretia.core.utils.DeviceUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.os.Build;

import com.bvblogic.nimbusnote.R;
import com.taldevo.image_picker.adapters.FolderListAdapter;
import com.taldevo.image_picker.beans.FolderItem;
import com.taldevo.image_picker.interactors.CancelImagesResultInteractor;
import com.taldevo.image_picker.interactors.ImagePickerLoadFoldersListContract;
import com.taldevo.image_picker.interactors.LoadFoldersListInteractor;
import com.taldevo.image_picker.interactors.SetResultSelectedImagesInteractor;
import com.taldevo.image_picker.ui.ToolbarContract;
import co.lorretia.core.base.ui.view.Spinner2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NimbusGalleryToolbarPresenterImpl implements ToolbarContract.Presenter<NimbusGalleryContract.FragmentViewer>,
        ImagePickerLoadFoldersListContract {

    private Toolbar toolbar;
    private Spinner2 spinner;
    /**
     * Created once in setViewer and kept through detach, so a recreated view's spinner shows the
     * folders already loaded.
     */
    private FolderListAdapter adapter;
    private WeakReference<NimbusGalleryContract.FragmentViewer> viewer;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void init() {
        // getViewer needs setViewer to have run; the toolbar comes from the fragment's current
        // view.
        toolbar = getViewer().getToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_close_light_24px);
        toolbar.setNavigationOnClickListener((v) -> BH_InteractorManager.call(new CancelImagesResultInteractor(getViewer())));

        // Clearing the menu first keeps items from doubling when init runs again through
        // invalidate.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_gallery_fragment);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);

        spinner = toolbar.findViewById(R.id.toolbar_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedSpinner2Listener((adapterView, view, i, l) -> {
            FolderItem item = (FolderItem) adapterView.getAdapter().getItem(i);
            // Hands the folder's image list to the fragment, whose adapter then shows only those
            // images.
            getViewer().onImagesListDataChanged(item.images);
        });

        // The -56dp drop-down offset applies only below Lollipop and outside API 14 and 15; the
        // 250dp width applies everywhere except API 14 and 15.
        if (DeviceUtils.isPreLollipop() && !DeviceUtils.isIceCreamSandvichV14_15()) {
            spinner.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(getViewer().getActivity(), 56));
        }

        if (!DeviceUtils.isIceCreamSandvichV14_15()) {
            spinner.setDropDownWidth(DeviceUtils.getRealPixelsFromDp(getViewer().getActivity(), 250));
        }

        // A new folder load runs on every init.
        BH_InteractorManager.call(new LoadFoldersListInteractor(this));
    }

    @Override
    public void invalidate() {
        // Reruns the full setup, including another folder load.
        init();
    }

    @Override
    public void setViewer(NimbusGalleryContract.FragmentViewer viewer) {
        this.viewer = new WeakReference<>(viewer);
        // The adapter survives detach and reattach, so the folder list is kept when the view is
        // recreated; it is given the application's context, as it outlives the activity.
        if (adapter == null) {
            adapter = new FolderListAdapter(getViewer().getActivity().getApplicationContext(), new ArrayList<>());
        }
    }

    @Override
    public void onDetachViewer() {
        // The toolbar belongs to the destroyed view and is dropped; the adapter is kept for the
        // next view.
        toolbar = null;
        viewer.clear();
        viewer = null;
    }

    @Override
    public NimbusGalleryContract.FragmentViewer getViewer() {
        return viewer.get();
    }

    /**
     * Any item click returns true, so the click is always consumed, even for items other than
     * camera and done.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = item -> {
        int ID = item.getItemId();
        if (ID == R.id.action_camera_toolbar) {
            getViewer().takeImageFromCamera();
        } else if (ID == R.id.action_done_toolbar) {
            BH_InteractorManager.call(new SetResultSelectedImagesInteractor(getViewer()));
        }

        return true;
    };

    @Override
    public void onFoldersListDataChanged(List<FolderItem> folderItems) {
        // Replaces the spinner adapter's items. The cast requires an ArrayList.
        adapter.setItems((ArrayList<FolderItem>) folderItems);
    }

    @Override
    public Activity getActivity() {
        // Delegates to the viewer, so it is valid only while a viewer is attached.
        return getViewer().getActivity();
    }
}
