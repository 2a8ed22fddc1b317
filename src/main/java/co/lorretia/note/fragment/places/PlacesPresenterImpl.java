/*
 * Presents the places screen by loading location-bearing notes and the places drawer list off the
 * main thread, then handing each result on the main thread to the attached view. Each load
 * disposes its previous subscription before starting, and detachView disposes both. firstInited
 * turns true once notes arrive and is cleared by a workspace change event, which also notifies the
 * view.
 */
package co.lorretia.note.fragment.places;

import android.content.Intent;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.utils.GeoUtils;
import co.lorretia.note.utils.event_bus.WorkSpaceChangeEvent;
import co.lorretia.note.utils.map.MapClusterItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlacesPresenterImpl extends PlacesPresenter {

  private Disposable loadNotesListDisposable;
  private Disposable loadPlacesListDisposable;
  private boolean firstInited;

  @Override
  boolean isGooglePlayServicesAvailable() {
    return GeoUtils.isGooglePlayServicesAvailable(App.getGlobalAppContext());
  }

  @Override
  void loadNotesListWithLocation() {
    ifViewAttachedWithLockCheck(view -> {
      // A still-running earlier load is cancelled so that only the newest query result reaches the
      // view.
      if (loadNotesListDisposable != null && !loadNotesListDisposable.isDisposed()) {
        loadNotesListDisposable.dispose();
      }
      loadNotesListDisposable = ObservableCompat.getAsync()
          .map(i -> noteObjDao.getClusterNotesListWithLocation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              noteObjs -> {
                // Attachment is checked again here because the view may detach while the query
                // runs in the background.
                ifViewAttachedWithLockCheck(
                    view1 -> {
                      view1.onNotesLoaded(noteObjs);
                    });
                // This is set even when no view is attached at delivery time.
                firstInited = true;
              }
          );
    });
  }

  @Override
  void loadPlacesList() {
    if (loadPlacesListDisposable != null && !loadPlacesListDisposable.isDisposed()) {
      loadPlacesListDisposable.dispose();
    }

    loadPlacesListDisposable = ObservableCompat.getAsync()
        .map(i -> noteObjDao.getPlacesDrawerList())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            items -> ifViewAttachedWithLockCheck(
                view1 -> {
                  view1.onPlaceItemsLoaded(items);
                })
        );
  }

  @Override
  void handlePlaceNotesResult(Intent data) {
  }

  @Override
  void handleBottomSheetResult(Intent data) {
    if (data != null) {
      // getSerializableExtra returns null when the extra is absent, so the view may receive a null
      // cluster.
      MapClusterItem deletedCluster = (MapClusterItem)data.getSerializableExtra("extra_cluster");
      ifViewAttachedWithLockCheck(view -> {
        view.onNoteDeleted(deletedCluster);
      });
    }
  }

  @Override
  boolean isFirstInited() {
    return firstInited;
  }

  @Override
  boolean canEdit() {
    return WorkSpaceManager.canEdit();
  }

  @Override
  public void detachView() {
    super.detachView();

    // Disposing keeps pending results from being delivered after the view is gone.
    if (loadNotesListDisposable != null && !loadNotesListDisposable.isDisposed()) {
      loadNotesListDisposable.dispose();
    }
    if (loadPlacesListDisposable != null && !loadPlacesListDisposable.isDisposed()) {
      loadPlacesListDisposable.dispose();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(WorkSpaceChangeEvent event) {
    // isFirstInited reports false until notes for the new workspace have loaded.
    firstInited = false;
    ifViewAttachedWithLockCheck(PlacesView::onChangeWorkSpace);
  }
}
