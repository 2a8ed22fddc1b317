/*
 * Builds the fixed list of about-screen rows inside an asynchronous chain and delivers it to the
 * view on the main thread. Starting a new load disposes any earlier subscription that is still
 * running. Separately, each resume posts a selection event on the bus.
 */
package co.lorretia.note.fragment.settings.about;

import co.lorretia.core.R;
import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.adapter.base.interfaces.SelectionItem;
import co.lorretia.note.adapter.common.CommonListItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class AboutUsPresenterImpl extends AboutUsPresenter {
	private Disposable loadListDisposable;

	@Override
	void loadList() {
		// Disposing the previous subscription stops an earlier call from also delivering its list
		// when loadList runs more than once.
		if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
			loadListDisposable.dispose();
		}
		loadListDisposable = ObservableCompat.getAsync()
				.map(integer -> {
					List<CommonListItem> list = new ArrayList<>();
					// The order here is the order on screen, and each id must match a case in the
					// fragment's click switch, or tapping that row does nothing.
					list.add(new CommonListItem(17, R.string.text_version_about_us_activity,
							CommonListItem.ONE_LINE));
					list.add(new CommonListItem(10, R.string.text_list_item_contact_us_settings_activity,
							CommonListItem.ONE_LINE));
					list.add(new CommonListItem(11,
							R.string.text_list_item_nimbus_clipper_settings_activity, CommonListItem.ONE_LINE));
					list.add(new CommonListItem(20, R.string.text_nimbus_note_web_client,
							CommonListItem.ONE_LINE));
					list.add(new CommonListItem(19, R.string.text_licences_about_us_activity,
							CommonListItem.ONE_LINE));
					list.add(new CommonListItem(28, R.string.settings_logs_title,
							CommonListItem.ONE_LINE));

					return list;
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(list -> ifViewAttachedWithLockCheck(view ->
						view.onListDataLoaded(list)));
	}

	@Override
	void onPostResumeTrigger() {
		// The posted SelectionItem is a lambda whose single method returns the id "9".
		Bus.post((SelectionItem) () -> String.valueOf(9));
	}
}
