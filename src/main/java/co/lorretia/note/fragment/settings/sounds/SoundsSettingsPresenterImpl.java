/*
 * Builds the two-row reminder list and flips the reminder sound and vibration flags held in
 * AppConf. loadList cancels any earlier load, builds the rows inside map on the getAsync stream
 * with states read from AppConf at that moment, and hands them to the attached view on the main
 * thread. The invert methods read and write AppConf directly, so a later loadList shows their
 * effect.
 */
package co.lorretia.note.fragment.settings.sounds;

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

public class SoundsSettingsPresenterImpl extends SoundsSettingsPresenter {

    /**
     * Holds the most recent load so that the next loadList can dispose it first.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Without this disposal, two overlapping loads could deliver their lists in either order.
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();

        loadListDisposable = ObservableCompat.getAsync().map(aLong -> {
            List<CommonListItem> data = new ArrayList<>();
            // Each row's checkbox state mirrors its stored flag at build time; ids 1 and 2 must
            // stay in step with the fragment's click switch.
            data.add(new CommonListItem()
                    .setId(1)
                    .setTextResId(R.string.text_reminder_sound)
                    .setType(CommonListItem.CHECKBOX_ONE_LINE)
                    .setState(AppConf.get().isReminderSoundEnabled()));
            data.add(new CommonListItem()
                    .setId(2)
                    .setTextResId(R.string.text_reminder_vibration)
                    .setType(CommonListItem.CHECKBOX_ONE_LINE)
                    .setState(AppConf.get().isReminderVibrationEnabled()));
            return data;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(data)));
    }

    @Override
    void onPostResumeTrigger() {
        // Posts a SelectionItem whose returned value is the fixed string "23".
        Bus.post((SelectionItem) () -> String.valueOf(23));
    }

    @Override
    void invertSoundStateOption() {
        // Stores the negation of the current sound flag, so calling this twice restores the
        // original value.
        AppConf.get().setReminderSoundEnabled(!AppConf.get().isReminderSoundEnabled());
    }

    @Override
    void invertVibrationStateOption() {
        // Works the same way for vibration: read the flag, store its opposite.
        AppConf.get().setReminderVibrationEnabled(!AppConf.get().isReminderVibrationEnabled());
    }
}
