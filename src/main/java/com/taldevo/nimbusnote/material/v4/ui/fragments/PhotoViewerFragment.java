/*
 * Shows a note's photos full-screen in a dialog, with swipe paging and toolbar actions for
 * editing, rotating, replacing, deleting, sharing and discarding. newInstance packs the photo
 * list, the clicked path, the note id and the mode into arguments. onCreate reads them and builds
 * the interactors, onCreateView binds the views, and onActivityCreated then builds the toolbar and
 * pager. Each change produces a Command plus attachment info, which is recorded in
 * commanderInteractor. addCommand then rewrites the shared photo list and resets the pager. On
 * close, the commander goes to the host's PhotoViewerCallbacks as either a successful close or a
 * cancel.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.callbacks.PhotoViewerCallbacks;
import com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer.PhotoDeleteInteractorImpl;
import com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer.PhotoEditInteractorImpl;
import com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer.PhotoReplaceInteractorImpl;
import com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer.PhotoRotateInteractorImpl;
import com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer.PhotoShareInteractorImpl;
import com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer.PhotoViewerCommanderInteractorImpl;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoDeleteInteractor;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoEditInteractor;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoReplaceInteractor;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoRotateInteractor;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoShareInteractor;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoViewerCommanderInteractor;
import com.taldevo.nimbusnote.material.v4.utils.HackyViewPager;
import com.taldevo.nimbusnote.material.v4.viewers.PhotoViewFragmentViewer;
import ablack13.bulletor.android.commands.Command;
import com.squareup.picasso.Picasso;

import icepick.Icepick;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewerFragment extends DialogFragment implements PhotoViewFragmentViewer {


    /**
     * Chooses the toolbar menu: EDITOR gets the editing menu, and any other value, null included,
     * gets the preview menu.
     */
    public enum MODE implements Serializable {
        EDITOR, PREVIEW
    }

    private static final String PHOTOS_ARG = "photos_arg";
    private static final String CLICKED_PHOTO_PATH_ARG = "current_photo_path";
    private static final String NOTE_GLOBAL_ID_ARG = "note_global_id_arg";
    private static final String PHOTOS_MODE = "photos_mode";
    /**
     * The same list object is handed to PhotosPagerAdapter, so edits made through the adapter's
     * photosPath show up here too.
     */
    private ArrayList<String> photos;
    /**
     * Page to open at first; getPhotoPathByPosition overwrites it with the current page, and the
     * operation callbacks set it to the new path or to null, which drives the branch taken in
     * addCommand.
     */
    private String clickedPhotoPath;
    private String noteGlobalId;
    private MODE mode;

    private HackyViewPager viewPager;
    private Toolbar toolbar;

    private PhotoEditInteractor photoEditInteractor;
    /**
     * Accumulates the commands and attachment paths of every change made while the dialog is open;
     * it is handed to the host when the dialog closes.
     */
    private PhotoViewerCommanderInteractor commanderInteractor;
    private PhotoReplaceInteractor photoReplaceInteractor;
    private PhotoRotateInteractor photoRotateInteractor;
    private PhotoDeleteInteractor photoDeleteInteractor;
    private PhotoShareInteractor photoShareInteractor;
    private PhotoViewerCallbacks viewerCallbacks;

    private PhotosPagerAdapter photosPagerAdapter;

    /**
     * Index of the page that menu actions act on, kept current by the page-change listener and
     * moved back by one after a deletion.
     */
    private int pagePosition = 0;

    /**
     * Arguments go into a Bundle rather than fields so the framework can hand them back after it
     * recreates the fragment.
     */
    public static PhotoViewerFragment newInstance(MODE mode, String clickedPhotoPath, ArrayList<String> photos, String noteGlobalId) {
        PhotoViewerFragment photoViewerFragment = new PhotoViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CLICKED_PHOTO_PATH_ARG, clickedPhotoPath);
        bundle.putString(NOTE_GLOBAL_ID_ARG, noteGlobalId);
        bundle.putSerializable(PHOTOS_MODE, mode);
        bundle.putStringArrayList(PHOTOS_ARG, photos);
        photoViewerFragment.setArguments(bundle);
        return photoViewerFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement PhotoViewerCallbacks leaves viewerCallbacks null, so
        // closing only dismisses the dialog and nothing is reported.
        if (activity instanceof PhotoViewerCallbacks) {
            viewerCallbacks = (PhotoViewerCallbacks) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Interactors are created once per fragment instance, so commands collected before the
        // fragment is recreated are not carried into the new commanderInteractor.
        initInteractors();

        Bundle args = getArguments();
        if (args != null) {
            clickedPhotoPath = args.getString(CLICKED_PHOTO_PATH_ARG);
            noteGlobalId = args.getString(NOTE_GLOBAL_ID_ARG);
            mode = (MODE) args.getSerializable(PHOTOS_MODE);
            photos = args.getStringArrayList(PHOTOS_ARG);
        }
    }

    private void initInteractors() {
        commanderInteractor = new PhotoViewerCommanderInteractorImpl();
        photoEditInteractor = new PhotoEditInteractorImpl();
        photoReplaceInteractor = new PhotoReplaceInteractorImpl();
        photoRotateInteractor = new PhotoRotateInteractorImpl();
        photoDeleteInteractor = new PhotoDeleteInteractorImpl();
        photoShareInteractor = new PhotoShareInteractorImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_viewer, null, false);
        initUI(view);
        initListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound toolbar and viewPager, and after onCreate has read
        // photos; both init methods need these.
        initToolbar();
        initViewPager();
    }

    private void initViewPager() {
        photosPagerAdapter = new PhotosPagerAdapter(getActivity(), photos);
        viewPager.setAdapter(photosPagerAdapter);
        // Opens on the clicked photo; for example, with photos [a, b, c] and clicked "c" the pager
        // starts at index 2.
        viewPager.setCurrentItem(getClickedPhotoPosition());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the leftmost visible page, so pagePosition follows
                // the page being dragged as well as the settled page.
                pagePosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private String getPhotoPathByPosition() {
        // Also overwrites clickedPhotoPath as a side effect, so after any menu action it names the
        // photo that was acted on.
        return clickedPhotoPath = photos.get(pagePosition);
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_donewhite);
        int menuId = (mode == MODE.EDITOR) ? R.menu.photo_viewer : R.menu.preview_photo_viewer;
        toolbar.inflateMenu(menuId);
        // The done button always reports a successful close with the collected commands, whatever
        // their count, then dismisses.
        toolbar.setNavigationOnClickListener(v -> {
            if (viewerCallbacks != null) {
                viewerCallbacks.onPhotoViewerCloseSuccessful(commanderInteractor);
            }
            dismiss();
        });
        toolbar.setOnMenuItemClickListener(menuItem -> {
            boolean isHandled;
            // With an empty pager, no action runs and the click is reported as unhandled, which
            // also keeps photos.get(pagePosition) from being called on an empty list.
            if (getPhotoViewerPhotosCount() == 0) {
                isHandled = false;
            } else {
                String currPhoto = getPhotoPathByPosition();
                isHandled = true;
                switch (menuItem.getItemId()) {
                    case R.id.menu_action_bar_discard:
                        discard();
                        break;
                    case R.id.menu_action_bar_edit:
                        editPhoto(currPhoto);
                        break;
                    case R.id.menu_action_bar_delete:
                        deletePhoto(currPhoto);
                        break;
                    case R.id.menu_action_bar_share:
                        sharePhoto(currPhoto);
                        break;
                    case R.id.menu_action_bar_replace:
                        replacePhoto(currPhoto);
                        break;
                    case R.id.menu_action_bar_rotate:
                        rotatePhoto(currPhoto);
                        break;

                }
            }
            return isHandled;
        });

    }

    private void editPhoto(String currPhoto) {
        // The result of this flow comes back through onActivityResult under the EDIT_MODE request
        // code.
        photoEditInteractor.callEdit(getActivity(), currPhoto,
                Note.getNote(noteGlobalId));
    }

    private void sharePhoto(String currPhoto) {
        photoShareInteractor.share(getActivity(), currPhoto);
    }

    private void replacePhoto(String currPhoto) {
        photoReplaceInteractor.callReplace(getActivity(), currPhoto,
                Note.getNote(noteGlobalId));
    }

    private void rotatePhoto(String currPhoto) {
        // The lambda runs when the rotation finishes; the rotated file's path replaces the current
        // page's entry through addCommand.
        photoRotateInteractor.callRotate(currPhoto, Note.getNote(this.noteGlobalId), () -> {
            Command cmd = photoRotateInteractor.getCommand();
            clickedPhotoPath = photoRotateInteractor.getNewPhotoPath();
            String attId = photoRotateInteractor.getAttachmentGlobalId();
            addUsedInOperationPhotoPath(attId, clickedPhotoPath);
            addCommand(cmd);
        });
    }

    private void deletePhoto(String currPhoto) {
        try {
            photoDeleteInteractor.delete(currPhoto);
            Command command = photoDeleteInteractor.getCommand();
            // Setting this to null makes addCommand take its removal branch, dropping the current
            // page instead of replacing it.
            clickedPhotoPath = null;
            String photoPath = photoDeleteInteractor.getPhotoPath();
            String attId = photoDeleteInteractor.getAttachmentGlobalId();
            addUsedInOperationPhotoPath(attId, photoPath);
            addCommand(command);
            // Once the last photo is gone, the viewer reports success and closes itself, but only
            // when a host callback exists; otherwise it stays open on an empty pager.
            if (getPhotoViewerPhotosCount() == 0) {
                if (viewerCallbacks != null) {
                    viewerCallbacks.onPhotoViewerCloseSuccessful(commanderInteractor);
                    dismiss();
                }
            }
        } catch (Exception e) {
            // Any failure inside the delete flow is only printed, so no command is recorded and
            // the pager stays as it was.
            e.printStackTrace();
        }
    }

    private void discard() {
        // Closes without calling any host callback, so commands collected so far are not handed
        // over.
        dismiss();
    }

    private int getClickedPhotoPosition() {
        // Returns the first index whose path equals clickedPhotoPath; a null path or a path not in
        // the list falls back to 0.
        if (clickedPhotoPath != null) {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).equals(clickedPhotoPath)) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }


    private void initUI(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        toolbar = view.findViewById(R.id.toolbar);
    }

    private void initListeners() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoEditInteractor.EDIT_MODE:
                    photoEditInteractor.handleEdit(data, () -> {
                        clickedPhotoPath = photoEditInteractor.getNewPhotoPath();
                        Command cmd = photoEditInteractor.getCommand();
                        String attId = photoEditInteractor.getAttachmentGlobalId();
                        addUsedInOperationPhotoPath(attId, clickedPhotoPath);
                        addCommand(cmd);
                    });
                    break;
                case PhotoReplaceInteractor.REPLACE_MODE:
                    photoReplaceInteractor.handleReplace(data, () -> {
                        clickedPhotoPath = photoReplaceInteractor.getNewPhotoPath();
                        Command cmd = photoReplaceInteractor.getCommand();
                        String attId = photoReplaceInteractor.getAttachmentGlobalId();
                        addUsedInOperationPhotoPath(attId, clickedPhotoPath);
                        addCommand(cmd);
                    });
                    break;
            }
        }
    }

    /**
     * Records which attachment was touched and at what path, so the host can act on those files
     * later through the commander.
     */
    private void addUsedInOperationPhotoPath(String usedInOperationPhotoAttId, String usedInOperationPhotoPath) {
        Log.d("addUsedInOperationPhotoPath", "path(" + usedInOperationPhotoAttId + "): " + usedInOperationPhotoPath);
        commanderInteractor.addPhotoInfo(usedInOperationPhotoAttId, usedInOperationPhotoPath);
    }

    private void addCommand(Command command) {
        commanderInteractor.addCommand(command);
        if (clickedPhotoPath != null) {
            // photosPath and photos are the same list, so this set also updates photos before the
            // new adapter is built from it and the pager jumps to the new path.
            photosPagerAdapter.photosPath.set(pagePosition, clickedPhotoPath);
            photosPagerAdapter = new PhotosPagerAdapter(getActivity(), photos);
            viewPager.setAdapter(photosPagerAdapter);
            viewPager.setCurrentItem(getClickedPhotoPosition());
        } else {
            if (photos.size() > 0) {
                // Removes the current page from the shared list and moves back one page; for
                // example, deleting index 2 of three photos leaves two and shows index 1, while
                // deleting index 0 stays at 0.
                photosPagerAdapter.photosPath.remove(pagePosition);
                viewPager.setAdapter(photosPagerAdapter);
                pagePosition = Math.max(pagePosition - 1, 0);
                viewPager.setCurrentItem(pagePosition);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With unsaved commands, super.onCancel is skipped and the decision is left to the warning
        // dialog; with none, the host is told it was a cancel and the dialog closes normally.
        if (commanderInteractor.getCommands().size() > 0) {
            showWarningLostCommandsDialog();
        } else {
            if (viewerCallbacks != null) {
                viewerCallbacks.onPhotoViewerCloseByCancel(commanderInteractor);
            }
            super.onCancel(dialog);
        }
    }

    private void showWarningLostCommandsDialog() {
        new MaterialDialog.Builder(getActivity())
                .theme(ThemeUtils.getMaterialDialogTheme())
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (PhotoViewerFragment.this.viewerCallbacks != null) {
                            PhotoViewerFragment.this.viewerCallbacks.onPhotoViewerCloseSuccessful(PhotoViewerFragment.this.commanderInteractor);
                        }
                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if (PhotoViewerFragment.this.viewerCallbacks != null) {
                            PhotoViewerFragment.this.viewerCallbacks.onPhotoViewerCloseByCancel(PhotoViewerFragment.this.commanderInteractor);
                        }
                        super.onNegative(dialog);
                    }
                })
                .show();
    }

    private int getPhotoViewerPhotosCount() {
        // Counts the adapter's list, which is the same list as photos, so it reflects deletions at
        // once; it fails if called before initViewPager creates the adapter.
        return photosPagerAdapter.getCount();
    }

    /**
     * Static so it holds no hidden reference to the fragment; it gets the Activity for inflating
     * views and for Picasso.
     */
    private static class PhotosPagerAdapter extends PagerAdapter {

        private ArrayList<String> photosPath;
        private Activity activity;
        /**
         * Holds only the most recently created page's view; each instantiateItem call replaces it.
         */
        private PhotoView photoView;

        public PhotosPagerAdapter(Activity activity, ArrayList<String> photos) {
            this.activity = activity;
            this.photosPath = photos;
        }

        @Override
        public int getCount() {
            return photosPath.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page inflates a new item view, and Picasso loads the photo at that index from
            // its path.
            View view = activity.getLayoutInflater().inflate(R.layout.fragment_photo_viewer_item, null, false);
            photoView = view.findViewById(R.id.photo_view);
            Picasso.with(activity)
                    .load(photosPath.get(position))
                    .into(photoView);
            // The -1 sizes equal MATCH_PARENT, so each page fills the pager.
            container.addView(view, -1, -1);
            // The tag is set on the shared container, so it names the most recently built page,
            // not the visible one.
            container.setTag(photosPath.get(position));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        // Forces pages to be recreated whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            // Needed because addCommand edits the list in place; without it the pager could keep
            // showing a stale image for a replaced or removed path.
            return POSITION_NONE;
        }
    }
}
