package co.lorretia.note.fragment.settings.interface_;

import co.lorretia.core.R;
import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.adapter.base.interfaces.SelectionItem;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.utils.AppConf;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class InterfaceSettingsPresenterImpl extends InterfaceSettingsPresenter {

    /**
     * Holds the latest list load so that a repeated loadList can cancel the one still in flight.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Disposing the previous subscription stops an older load from overwriting a newer list.
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();

        loadListDisposable = ObservableCompat.getAsync().map(aLong -> {
            List<CommonListItem> data = new ArrayList<>();
            // Id 3 is the value the fragment's click handler matches on, so the two must change
            // together.
            data.add(new CommonListItem(3, R.string.notes_favorites_bar, CommonListItem.SWITCH_ONE_LINE)
                    .setState(isNotesFavoriteBarShowed()));
            return data;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // The view may have detached while the list was being built, and in that case
                    // nothing is delivered.
                    InterfaceSettingsView view = getViewOrNull();
                    if (view != null) view.onListDataLoaded(data);
                });
    }

    @Override
    void invertNotesFavoritesBarState() {
        AppConf dataHelper = AppConf.get();
        dataHelper.setShowedNotesFavoritesBar(!dataHelper.isNeedToShowNotesFavoritesBar());
    }

    private boolean isNotesFavoriteBarShowed() {
        return AppConf.get().isNeedToShowNotesFavoritesBar();
    }

    @Override
    void onPostResumeTrigger() {
        // The lambda implements SelectionItem and returns the fixed string "15" as the value that
        // bus listeners receive.
        Bus.post((SelectionItem) () -> String.valueOf(15));
    }
}
