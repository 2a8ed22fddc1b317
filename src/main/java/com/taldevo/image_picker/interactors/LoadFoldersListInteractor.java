/*
 * Queries the external image store and groups the results into folders for the picker. call builds
 * a CursorLoader and reads its cursor on an IO thread. It turns each row into an ImageItem and
 * files it under a FolderItem for its parent directory, and also under a leading all-images entry.
 * The finished list is delivered to the viewer on the main thread. The viewer's activity is read
 * off the main thread for the loader and the label string, and both the success and error paths
 * end by detaching the viewer.
 */
package com.taldevo.image_picker.interactors;

import ablack13.blackhole_core.BH_Interactor;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.bvblogic.nimbusnote.R;
import com.taldevo.image_picker.beans.FolderItem;
import com.taldevo.image_picker.beans.ImageItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadFoldersListInteractor extends BH_Interactor<ImagePickerLoadFoldersListContract> {
    private static final int LOADER_ALL = 0;
    private static final int LOADER_CATEGORY = 1;

    /**
     * Column order matters: the grouping code reads path, name and date by indexes 0 to 2 and
     * sorts by index 2, so reordering this array changes what those reads return.
     */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID};

    /**
     * Only emitted as the seed of the chain; the mapping step ignores its value.
     */
    private int id = LOADER_ALL;
    /**
     * Kept so the success callback can dispose its own chain after delivering.
     */
    private Disposable subscription;

    public LoadFoldersListInteractor(ImagePickerLoadFoldersListContract viewer) {
        super(viewer);
    }

    @Override
    protected void call() {
        // Both map steps run on an IO thread because of subscribeOn; observeOn moves only the
        // final delivery to the main thread.
        subscription = Observable.just(id)
                .subscribeOn(Schedulers.io())
                .map(integer -> new CursorLoader(getViewer().getActivity(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION, // Which columns to return
                        null,       // Which rows to return (all rows)
                        null,       // Selection arguments (none)
                        IMAGE_PROJECTION[2]  + " DESC")//sort by date
        )
        .map(cursorLoader -> {

            // Group the images by their parent folder, plus an "all images" folder
            List<FolderItem> resultList = new ArrayList<>();
            // loadInBackground runs the query synchronously here, which is why this step sits on
            // the IO thread.
            Cursor data = cursorLoader.loadInBackground();

            // The combined entry gets a name and images but no path; it receives every image, so
            // its list follows the cursor order.
            FolderItem allImages = new FolderItem();
            allImages.name = getViewer().getActivity().getString(R.string.all_images);
            allImages.images = new ArrayList<>();

            if (data != null && data.getCount() > 0) {
                if (data.moveToFirst()) {
                    do {
                        String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                        String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                        long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));

                        ImageItem image = new ImageItem(path, name, dateTime);

                        File file = new File(path);
                        File folderFile = file.getParentFile();

                        // A fresh FolderItem is built for each row and used as a lookup key:
                        // contains and indexOf rely on FolderItem.equals, and only the first match
                        // is kept with its cover, so each folder's cover is its first image in the
                        // cursor, the newest by DATE_ADDED.
                        FolderItem folder = new FolderItem();
                        folder.name = folderFile.getName();
                        folder.path = folderFile.getAbsolutePath();
                        folder.cover = image;
                        // For rows /a/x.jpg, /b/y.jpg, /a/z.jpg the list becomes a[x, z] then
                        // b[y], and a's cover stays x.
                        if (!resultList.contains(folder)) {
                            List<ImageItem> imageList = new ArrayList<>();
                            imageList.add(image);
                            folder.images = imageList;
                            allImages.images.add(image);
                            resultList.add(folder);
                        } else {
                            FolderItem f = resultList.get(resultList.indexOf(folder));
                            f.images.add(image);
                            allImages.images.add(image);
                        }

                    } while (data.moveToNext());
                }
            }

            // With no rows the combined entry keeps an empty list and no cover, yet it is still
            // inserted at index 0.
            if (allImages.images.size() > 0) {
                allImages.cover = allImages.images.get(0);
            }
            resultList.add(0, allImages);
            // The cursor is closed only after the loop has read every row through it.
            if (data != null && !data.isClosed()) {
                data.close();
            }

            return resultList;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(folderItems -> {
            // The viewer may be gone by delivery time, so only the callback is skipped while
            // detaching and disposing still run; on error the chain only detaches and sends no
            // list.
            if (getViewer() != null) {
                getViewer().onFoldersListDataChanged(folderItems);
            }
            onDetachViewer();
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
        }, throwable -> onDetachViewer());
    }

}
