/*
 * Builds the interface settings rows and flips the stored display settings behind them. loadList
 * builds a single favorites-bar row whose on/off state is read from AppConf, then passes it to the
 * view on the main thread if a view is still attached. The invert methods read the current AppConf
 * or NotesListViewMode value and write its opposite. onPostResumeTrigger posts a selection event
 * with a fixed id on the bus.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.interface_;

import ablack13.blackhole_core.bus.Bus;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.utils.NotesListViewMode;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.SettingListItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class InterfaceSettingsPresenterImpl extends InterfaceSettingsPresenter {

    /**
     * Keeps the running load so that a repeated loadList can cancel it first.
     */
    private Disposable loadListDisposable;

    /* ────────────────────────   Presenter Actions ──────────────────────── */

    @Override
    void loadList() {
        // Disposing the earlier subscription keeps an older load from delivering rows after a
        // newer one has started.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
        loadListDisposable =
            ObservableCompat.getAsync()
                .map(blackHoleEvent -> {
                    List<SettingListItem> items = new ArrayList<>();

                    // The state is read when the map step runs, so a later flip shows only after
                    // loadList runs again.
                    items.add(new SettingListItem(InterfaceSettingsView.NOTES_FAVORIRES_BAR, R.string.notes_favorites_bar, 12)
                        .setState(isNotesFavoriteBarShowed()));

                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // The view may have detached during the load; with no view, the rows are
                    // dropped.
                    InterfaceSettingsView view = (InterfaceSettingsView) getViewOrNull();
                    if (view != null) view.onListDataLoaded(items);
                });
    }

    /* ──────────────────────── Support ──────────────────────── */

    @Override void invertCirclePreviewStateInListOption() {

    }

    /**
     * Toggle: if AppConf reports the bar as shown (true), false is stored, and the reverse.
     */
    @Override void invertNotesFavoritesBarState() {
        AppConf appConf = AppConf.get();
        boolean state = appConf.isNeedToShowNotesFavoritesBar();
        appConf.setShowedNotesFavoritesBar(!state);
    }

    @Override void setShowTagsStateInListOption() {
        // Writes the opposite of the current tags flag, e.g. true becomes false.
        NotesListViewMode.setNotesListViewShowTags(!isTagsShownInNotesList());
    }

    private boolean isNotesFavoriteBarShowed() {
        return AppConf.get().isNeedToShowNotesFavoritesBar();
    }

    private boolean isTagsShownInNotesList() {
        return NotesListViewMode.getNotesListViewShowTags();
    }

    @Override
    void onPostResumeTrigger() {
        SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent event = new SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent(new SelectionViewHolder.SelectionInfo() {

            @Override
            public String getSelectionId() {
                // The id is constant, so every resume reports the same selection, marked as
                // selected in the list.
                return String.valueOf(15);
            }

            @Override
            public boolean isSelectInList() {
                return true;
            }
        });

        Bus.post(event);
    }
}
