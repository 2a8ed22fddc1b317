/*
 * Builds the general settings rows and carries out the setting changes the fragment asks for.
 * loadList puts the rows together inside the map step of ObservableCompat.getAsync, using the
 * passcode, session, theme and default-screen state. It then switches to the main thread to hand
 * them to the view. A newer call disposes a pending one, so only the latest list is delivered.
 * Writes such as setDefaultFolder and deletePasscode end by calling loadList again, and selection
 * events from the event bus are passed to the view to drive the row highlight.
 */
package co.lorretia.note.fragment.settings;

import android.content.Intent;
import android.content.res.Resources;

import co.lorretia.core.R;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;
import co.lorretia.nimbusnote.utils.DefaultScreenManager;
import co.lorretia.note.adapter.base.interfaces.SelectionItem;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.Utils;

import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralSettingsPresenterImpl extends GeneralSettingsPresenter {

    /**
     * Held so that a new loadList call or detachView can dispose of a build still in progress,
     * which keeps an old list from reaching the view.
     */
    private Disposable loadListDisposable;

    @Override
    boolean isLoggedOut() {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return session == null || session.getSessionId() == null;
    }

    @Override
    void loadList() {
        // Disposing the previous build means that quick reloads, such as those after each activity
        // result, deliver only the last list.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        loadListDisposable = ObservableCompat.getAsync()
                .map(obj -> {

                    List<CommonListItem> items = new ArrayList<>();
                    boolean loggedOut = isLoggedOut();

                    // Exactly one passcode row is added: id 30 with its switch on when a passcode
                    // exists, otherwise id 5 with its switch off. The fragment dispatches on these
                    // two ids.
                    if (AppProtectionUtilsCompat.isAppProtectedByPasscode()) {
                        items.add(new CommonListItem(30, R.string.text_manage_your_passcode, CommonListItem.SWITCH)
                                .setSubTextResId(R.string.text_open_app_with_pass)
                                .setState(true));
                    } else {
                        items.add(new CommonListItem(5, R.string.text_protect_app_by_password, CommonListItem.SWITCH)
                                .setSubTextResId(R.string.text_open_app_with_pass)
                                .setState(false));
                    }

                    // Headers use id 0, which no click case in the fragment handles, so they only
                    // break the list into sections.
                    items.add(new CommonListItem(0, "", CommonListItem.HEADER));

                    items.add(new CommonListItem(3, R.string.text_editor_settings, CommonListItem.ONE_LINE));
                    items.add(new CommonListItem(15, R.string.text_interface, CommonListItem.ONE_LINE));

                    items.add(new CommonListItem(23, R.string.text_sounds, CommonListItem.TWO_LINE)
                            .setSubTextResId(R.string.sound_desc));

                    // The subtitle names the stored default screen and is worked out again on each
                    // load.
                    items.add(new CommonListItem(22, R.string.default_screen, CommonListItem.TWO_LINE)
                            .setSubText(getCurrentDefaultScreenItem()));

                    items.add(new CommonListItem(21, R.string.text_search, CommonListItem.ONE_LINE));

                    // Sync settings and account info are shown only with an active session.
                    if (!loggedOut) {
                        items.add(new CommonListItem(4, R.string.text_synchronization, CommonListItem.ONE_LINE));
                        items.add(new CommonListItem(24, R.string.text_account_info_account_settings_activity, CommonListItem.ONE_LINE));
                    }

                    items.add(new CommonListItem(27, R.string.text_gps_and_location, CommonListItem.TWO_LINE)
                            .setSubTextResId(R.string.desc_gps_and_location));

                    items.add(new CommonListItem(14, R.string.text_backup, CommonListItem.TWO_LINE)
                            .setSubTextResId(R.string.backup_subtext));

                    items.add(new CommonListItem(13, R.string.text_default_folder, CommonListItem.TWO_LINE)
                            .setSubTextResId(R.string.default_folder_subtext));

                    items.add(new CommonListItem(7, R.string.text_theme, CommonListItem.TWO_LINE)
                            .setSubTextResId(ThemeUtils.isDarkTheme() ? R.string.text_theme_name_dark : R.string.text_theme_name_light));

                    items.add(new CommonListItem(0, "", CommonListItem.HEADER));

                    items.add(new CommonListItem(16, R.string.text_quick_guide, CommonListItem.ONE_LINE));
                    items.add(new CommonListItem(8, R.string.text_list_item_rate_us_settings_activity, CommonListItem.ONE_LINE));
                    items.add(new CommonListItem(9, R.string.text_list_item_about_us_settings_activity, CommonListItem.ONE_LINE));

                    // The dev options row and its header appear only when Utils.isDevelopMode() is
                    // true.
                    if (Utils.isDevelopMode()) {
                        items.add(new CommonListItem(0, "", CommonListItem.HEADER));
                        items.add(new CommonListItem(26, "Dev options", CommonListItem.ONE_LINE));
                    }

                    return items;
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> ifViewAttachedWithLockCheck(view -> {
                    view.onListDataLoaded(list);
                }));
    }

    /**
     * Maps the stored screen index to its label: 0 notes, 1 folders, 2 tags, 3 favorites. Any
     * other value falls back to All notes. A stored 3 also shows All notes when the favorites bar
     * is off, matching a dialog that then has only three entries.
     */
    private String getCurrentDefaultScreenItem() {

        Pair<Integer, String> information = new DefaultScreenManager().getDefaultScreenInfo();

        Resources resources = App.resources();

        String itemStr;
        switch (information.component1()) {
            case 0:
            default:
                itemStr = resources.getString(R.string.text_all_notes);
                break;
            case 1:
                itemStr = resources.getString(R.string.text_all_folders);
                break;
            case 2:
                itemStr = resources.getString(R.string.text_all_tags);
                break;
            case 3: {
                if (!isFavoritesActive()) {
                    itemStr = resources.getString(R.string.text_all_notes);
                } else {
                    itemStr = resources.getString(R.string.favorites_tab);
                }
                break;
            }
        }

        return itemStr;
    }

    @Override
    String getDefaultFolder() {
        // Requires a current workspace, since the default folder is kept per workspace global id.
        return AppConf.get().getDefaultFolder(DaoProvider.getWorkSpaceDao().getCurrent().getGlobalId());
    }

    @Override
    void setDefaultFolder(String folder) {
        AppConf.get().setDefaultFolder(folder, DaoProvider.getWorkSpaceDao().getCurrent().getGlobalId());
        // Rebuilds the rows only while a view is attached.
        ifViewAttachedWithLockCheck(view -> loadList());
    }

    @Override
    boolean isFavoritesActive() {
        return AppConf.get().isNeedToShowNotesFavoritesBar();
    }

    @Override
    void deletePasscode(Intent intent) {
        // A null result Intent skips removal entirely.
        if (intent != null) {
            ObservableCompat.getAsync()
                    .map(obj -> {
                        // The passcode is removed using the encrypted password extra returned by
                        // the check-code activity.
                        AppProtectionUtilsCompat.deletePasscode(intent.getStringExtra("extra_encrypted_password"));
                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                        // After removal the list is rebuilt, so the passcode row changes to id 5.
                        // Errors from removal are ignored and leave the list as it was.
                        ifViewAttachedWithLockCheck(view -> loadList());
                    }, err -> {
                    });
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);

        // Besides the base detach, this disposes of any list build still running.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }

    /**
     * Handled on the main thread. It passes the selection's activation id to the view, which
     * stores it as the highlighted row and redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SelectionItem item) {
        ifViewAttachedWithLockCheck(view -> view.onItemSelectionChanged(item.getActivationId()));
    }
}
