/*
 * Builds the account-settings rows on a new thread from the account manager and the current
 * workspace, then delivers them on the main thread to the view. Rows with actions carry listeners
 * that call back into the view through ifViewAttachedWithLockCheck. The presenter also copies the
 * share email to the clipboard, posts bus events on resume and after a purchase, and reloads the
 * list when a PremiumStateEvent reaches onEvent.
 */
package co.lorretia.note.fragment.settings.account_info;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import co.lorretia.core.R;
import co.lorretia.core.bus.Bus;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.adapter.base.interfaces.SelectionItem;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.utils.event_bus.PremiumStateEvent;
import co.lorretia.note.utils.validation.SizeFormat;

import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.beans.enums.Organization;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountInfoPresenterImpl extends AccountInfoPresenter {
    /**
     * A note limit at or above this value is shown as unlimited. A limit of 10000 shows
     * "unlimited", while a limit of 500 shows "current/500".
     */
    private static final int UNLIMITED_NOTES = 10000;
    /**
     * Holds the in-flight load. It is disposed before a new one starts, so an earlier, slower
     * build cannot overwrite a later result.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
        // Because of subscribeOn, the map body, with its database and account-manager reads, runs
        // on a new thread. observeOn moves delivery of the finished list to the main thread.
        loadListDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(bool -> {
                    AccountManager accountManager = NimbusSDK.getAccountManager();
                    List<CommonListItem> list = new ArrayList<>();
                    IWorkSpace currentWs = DaoProvider.getWorkSpaceDao().getCurrent();
                    //login
                    list.add(new CommonListItem(0, R.string.text_my_account, CommonListItem.HEADER));
                    list.add(new CommonListItem(0, R.string.text_username_account_info_activity, CommonListItem.TWO_LINE_INFO)
                            .setSubText(accountManager.getUserLogin()));
                    //registration date
                    list.add(new CommonListItem(0, R.string.text_registration_date_account_info_activity, CommonListItem.TWO_LINE_INFO)
                            .setSubText(accountManager.getRegisterDate()));
                    //account info
                    boolean isProActive = accountManager.isPremiumActive();
                    boolean isBusinessActive = accountManager.isBusinessActive();
                    // Business is checked before pro, so business takes precedence. Only the free
                    // row is UPGRADE_TO_PRO and carries the purchase listener.
                    if (isBusinessActive) {
                        list.add(new CommonListItem(0, R.string.text_account_type_account_info_activity, CommonListItem.TWO_LINE_INFO)
                                .setSubTextResId(R.string.account_type_business));
                    } else if (isProActive) {
                        list.add(new CommonListItem(0, R.string.text_account_type_account_info_activity, CommonListItem.TWO_LINE_INFO)
                                .setSubTextResId(R.string.account_type_pro));
                    } else {
                        list.add(new CommonListItem(0, R.string.text_account_type_account_info_activity, CommonListItem.UPGRADE_TO_PRO)
                                .setSubTextResId(R.string.account_type_free)
                                .setListener(() -> ifViewAttachedWithLockCheck(AccountInfoView::openPurchase)));
                    }

                    // The days-left-in-period row is left out for business workspaces.
                    if (currentWs.getType() != Organization.BUSINESS) {
                        //left in latest period
                        CommonListItem.Callback listener = () -> ifViewAttachedWithLockCheck(AccountInfoView::showOnLeftPeriodNotification);
                        // Picks between the plural and singular resources: 5 uses the "days"
                        // string, while 1 or 0 uses the "day" string.
                        if (currentWs.getDaysToTrafficReset() > 1) {
                            list.add(new CommonListItem(0, R.string.text_left_in_period_account_settings_activity, CommonListItem.TWO_LINE_INFO)
                                    .setSubText(currentWs.getDaysToTrafficReset() + " " + getString(R.string.text_left_in_period_days_account_settings_activity))
                                    .setListener(listener));
                        } else {
                            list.add(new CommonListItem(0, R.string.text_left_in_period_account_settings_activity, CommonListItem.TWO_LINE_INFO)
                                    .setSubText(currentWs.getDaysToTrafficReset() + " " + getString(R.string.text_left_in_period_day_account_settings_activity))
                                    .setListener(listener));
                        }
                    }

                    //notes
                    if (currentWs.isNotesLimited() && currentWs.getLimitNotesCount() < UNLIMITED_NOTES) {
                        // The limit is captured in the listener, so the dialog shows the same
                        // value as the row. The current count comes from the note DAO for this
                        // workspace's local id.
                        long limit = currentWs.getLimitNotesCount();
                        long current = DaoProvider.getNoteObjDao(currentWs.getLocalId()).getTotalNotesCount();
                        list.add(new CommonListItem(0, R.string.notes_count, CommonListItem.TWO_LINE_INFO)
                                .setSubText(current + "/" + limit)
                                .setListener(() -> ifViewAttachedWithLockCheck(view -> view.showOnNoteLimitNotification(limit))));
                    } else {
                        list.add(new CommonListItem(0, R.string.notes_count, CommonListItem.TWO_LINE_INFO)
                                .setSubText(App.getGlobalAppContext().getString(R.string.unlimited)));
                    }
                    //shared email
                    list.add(new CommonListItem(29, R.string.text_email_for_sending_notes, CommonListItem.TWO_LINE_COPY)
                            .setSubText(accountManager.getEmailForShareNotes()));
                    //manage subscription
                    if (accountManager.isAuthorized() && accountManager.hasPremiumSubscription()) {
                        // Id 12 triggers manage-subscription in the fragment. The row is added
                        // only for an authorized user with a premium subscription.
                        list.add(new CommonListItem(12, R.string.text_manage_subscription, CommonListItem.ONE_LINE));
                    }
                    //traffic information
                    list.add(new CommonListItem(0, R.string.text_traffic_usage, CommonListItem.HEADER));
                    // Usage and limit are each made human-readable and combined into one formatted
                    // resource string for the traffic row.
                    String formattedTrafficUsage = getFormattedTraffic(currentWs.getUsageTraffic(), currentWs.getLimitTraffic());
                    list.add(new CommonListItem(0, formattedTrafficUsage, CommonListItem.TRAFFIC));
                    //logout
                    list.add(new CommonListItem(0, R.string.text_logout, CommonListItem.SINGLE_BUTTON)
                            .setListener(() -> ifViewAttachedWithLockCheck(AccountInfoView::makeLogout)));
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list ->
                        ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(list))
                );
    }

    /**
     * Reads from the app resources rather than the view, so it can run inside the background map.
     */
    private String getString(int resId) {
        return App.resources().getString(resId);
    }

    @Override
    void onPostResumeTrigger() {
        // Each resume posts an anonymous SelectionItem that returns "24" on the bus.
        Bus.post((SelectionItem) () -> String.valueOf(24));
    }

    @Override
    void copyEmailForSendingNotes() {
        // The email is read fresh from the account manager, not from the list row. The view is
        // then told the same value so its snackbar matches what was copied.
        String tmpEmail = NimbusSDK.getAccountManager().getEmailForShareNotes();
        ClipboardManager clipManager = (ClipboardManager) App.getGlobalAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("shared_email", tmpEmail);
        clipManager.setPrimaryClip(clip);
        ifViewAttachedWithLockCheck(view -> view.onEmailForSendingCopied(tmpEmail));
    }

    private String getFormattedTraffic(long usageTraffic, long limitTraffic) {
        String usage = SizeFormat.humanReadableTrafficByteCount(usageTraffic);
        String limit = SizeFormat.humanReadableTrafficByteCount(limitTraffic);
        return App.resources().getString(R.string.text_traffic_usage_formatted, usage, limit);
    }

    @Override
    void invalidatePremiumState() {
        Bus.post(new PremiumStateEvent());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PremiumStateEvent event) {
        // The reload happens only while a view is attached. The lambda's view argument is not
        // used, because loadList delivers through the view itself.
        ifViewAttachedWithLockCheck(
                view -> loadList()
        );
    }
}
