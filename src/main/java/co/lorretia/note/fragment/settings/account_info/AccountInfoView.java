/*
 * Callbacks the account-info presenter uses to drive the fragment: deliver rows, confirm the
 * copied email, show limit dialogs, log out, open purchase.
 */
package co.lorretia.note.fragment.settings.account_info;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.common.CommonListItem;

import java.util.List;

public interface AccountInfoView extends BaseView {
    void onListDataLoaded(List<CommonListItem> tmp);

    void onEmailForSendingCopied(String email);

    void showOnLeftPeriodNotification();

    void showOnNoteLimitNotification(long limit);

    void makeLogout();

    void openPurchase();
}
