/*
 * Builds the account settings rows from the SDK's AccountManager on a new background thread and
 * hands them to the attached view on the main thread. Rows carry listeners that call the view
 * through ifViewAttachedWithLockCheck, or call copyEmailForSendingNotes, which puts the email on
 * the clipboard and then notifies the view. Only the newest list build is kept: a new loadList
 * disposes any earlier one. invalidatePremiumState posts a PremiumStateEvent, and this class's own
 * onEvent handler rebuilds the list when that event is delivered to it.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.online;

import ablack13.blackhole_core.bus.Bus;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.StringRes;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import co.lorretia.note.utils.event_bus.PremiumStateEvent;
import com.taldevo.nimbusnote.utils.SettingListItem;
import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountinfoOnlinePresenterimpl extends AccountInfoOnlinePresenter {
    /**
     * Holds the subscription of the latest list build. A repeat call can then cancel an earlier
     * build that is still running, so its late result never overwrites a newer list.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        // just(true) only triggers the chain. The map body does all the SDK reads on the new
        // thread, and the finished list is observed on the main thread and passed to the view only
        // if it is attached.
        loadListDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(ignored -> {
                    AccountManager manager = NimbusSDK.getAccountManager();

                    ArrayList<SettingListItem> items = new ArrayList<>();

                    // The first constructor argument is the id that the fragment's click switch
                    // reads; every row here uses 0 except the manage-subscription row.
                    items.add(new SettingListItem(0, R.string.text_my_account
                            , 0));

                    items.add(new SettingListItem(0, R.string.text_username_account_info_activity
                            , 2)
                            .setSubText(manager.getUserLogin()));

                    items.add(new SettingListItem(0, R.string.text_registration_date_account_info_activity
                            , 2)
                            .setSubText(manager.getRegisterDate()));


                    // Premium accounts get a plain account-type row. Free accounts get a row with
                    // a different third argument and a listener that asks the view to open the
                    // purchase screen.
                    if (manager.isPremiumActive()) {
                        items.add(new SettingListItem(0, R.string.text_account_type_account_info_activity
                                , 2)
                                .setSubTextResId(R.string.text_account_type_nimbus_pro_account_settings_activity));

                    } else {
                        items.add(new SettingListItem(0, R.string.text_account_type_account_info_activity
                                , 3)
                                .setSubTextResId(R.string.text_account_type_nimbus_free_account_settings_activity)
                                .setListener(() -> ifViewAttachedWithLockCheck(AccountInfoOnlineView::openPurchase)));
                    }

                    // Both branches add the same row and listener and differ only in the unit
                    // text. Above 1 the plural string is used, and 1, 0 or a negative count uses
                    // the singular: 5 gives "5 " plus the days string, 1 gives "1 " plus the day
                    // string.
                    if (manager.getDaysToQuotaReset() > 1) {
                        items.add(new SettingListItem(0, R.string.text_left_in_period_account_settings_activity
                                , 10)
                                .setSubText(manager.getDaysToQuotaReset() + " " + getString(R.string.text_left_in_period_days_account_settings_activity))
                                .setListener(() -> ifViewAttachedWithLockCheck(AccountInfoOnlineView::showOnLeftPeriodNotification)));
                    } else {
                        items.add(new SettingListItem(0, R.string.text_left_in_period_account_settings_activity
                                , 10)
                                .setSubText(manager.getDaysToQuotaReset() + " " + getString(R.string.text_left_in_period_day_account_settings_activity))
                                .setListener(() -> ifViewAttachedWithLockCheck(AccountInfoOnlineView::showOnLeftPeriodNotification)));
                    }


                    // This row's listener skips the view check and calls copyEmailForSendingNotes
                    // directly, which checks the view itself after copying.
                    items.add(new SettingListItem(0, R.string.text_email_for_sending_notes
                            , 11)
                            .setSubText(manager.getEmailForShareNotes())
                            .setListener(() -> copyEmailForSendingNotes()));

                    // The id 12 row is added only when the account is authorized and has a premium
                    // subscription; it is the only row the fragment's click listener acts on.
                    if (manager.isAuthorized() && manager.hasPremiumSubscription()) {
                        items.add(new SettingListItem(12
                                , R.string.text_manage_subscription, 1));
                    }

                    items.add(new SettingListItem(0
                            , R.string.text_traffic_usage, 13));

                    // Both branches divide current and maximum traffic by the same 1,000,000 and
                    // differ only in which format string they use.
                    String trafficUsage;
                    if (manager.isPremiumActive()) {
                        trafficUsage = String.format(getString(R.string.text_number_traffic_usage_in_gb),
                                String.valueOf((manager.getTrafficCurrent() / (1000 * 1000))),
                                String.valueOf((manager.getTrafficMax() / (1000 * 1000))));
                    } else {
                        trafficUsage = String.format(getString(R.string.text_number_traffic_usage_in_mb),
                                String.valueOf((manager.getTrafficCurrent() / (1000 * 1000))),
                                String.valueOf((manager.getTrafficMax() / (1000 * 1000))));
                    }
                    items.add(new SettingListItem(0
                            , trafficUsage, 5));

                    items.add(new SettingListItem(0, R.string.text_logout
                            , 6)
                            .setListener(() -> ifViewAttachedWithLockCheck(AccountInfoOnlineView::makeLogout)));

                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items)));
    }

    private String getString(@StringRes int id) {
        return App.resources().getString(id);
    }

    @Override
    void onPostResumeTrigger() {
        // Posts a selection change naming selection id "1" with isSelectInList true. A new
        // anonymous SelectionInfo is built on every resume.
        Bus.post(new SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent(
                new SelectionViewHolder.SelectionInfo() {
                    @Override
                    public String getSelectionId() {
                        return String.valueOf(1);
                    }

                    @Override
                    public boolean isSelectInList() {
                        return true;
                    }
                }));
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    void copyEmailForSendingNotes() {
        // Reads the email from the SDK again rather than from the list row, so the current value
        // is copied even if the list is stale.
        final String emailForSendingNotes = NimbusSDK.getAccountManager().getEmailForShareNotes();

        final ClipboardManager clipboardManager = (ClipboardManager) App.getGlobalAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);

        final ClipData clipData = ClipData.newPlainText("shared_email", emailForSendingNotes);

        clipboardManager.setPrimaryClip(clipData);

        ifViewAttachedWithLockCheck(view -> view.onEmailForSendingCopied(emailForSendingNotes));

    }

    @Override
    void invalidatePremiumState() {
        // The event comes back to this presenter's onEvent, which rebuilds the rows, so the
        // account type, traffic and subscription rows reflect the new state.
        Bus.post(new PremiumStateEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PremiumStateEvent event) {
        // Runs on the main thread and reloads only while a view is attached. loadList disposes any
        // build already in progress before starting a new one.
        ifViewAttachedWithLockCheck(view -> loadList());
    }
}
