/*
 * Shows the account settings screen as a single list of rows. The adapter is created in onCreate
 * and attached to the RecyclerView in initUI. loadContentData asks the presenter to build the
 * rows, and they arrive back through onListDataLoaded. Row clicks are routed by item id to the
 * presenter or to navigation, and the presenter calls the view methods here to show dialogs, log
 * out or open purchase. A successful result with request code 11114 asks the presenter to refresh
 * premium state, which leads to the list being rebuilt.
 */
package co.lorretia.note.fragment.settings.account_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.R;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.adapter.common.SimpleDividerItemDecoration;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.LogoutManager;
import co.lorretia.note.utils.validation.SizeFormat;

import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.List;

public class AccountInfoFragment extends BasePanelFragment<AccountInfoView, AccountInfoPresenter> implements AccountInfoView {
    /**
     * Created once in onCreate, before initUI attaches it. Its contents are replaced as a whole
     * each time onListDataLoaded delivers a new list.
     */
    private CommonListAdapter adapter;

    @Override
    public AccountInfoPresenter createPresenter() {
        return new AccountInfoPresenterImpl();
    }

    public static AccountInfoFragment newInstance() {
        AccountInfoFragment fragment = new AccountInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dispatches on the ids the presenter assigns: 29 for the shared-email row and 12 for the
        // manage-subscription row. Other rows carry id 0 and match no case here.
        adapter = new CommonListAdapter(item -> {
            switch (item.getId()) {
                // email for sending notes
                case 29:
                    getPresenter().copyEmailForSendingNotes();
                    break;
                // manage subscription
                case 12:
                    manageSubscription();
                    break;

            }
        });
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.v4_fragment_general_settings;
    }

    @Override
    public void inflateToolbar() {
        getCurrentToolbar().removeAllViews();
        getCurrentToolbar().setTitle(getString(R.string.text_account_info_account_settings_activity));
        // Back navigation goes to the host activity. Any exception is swallowed, for example the
        // NullPointerException thrown if getActivity() returns null after detach.
        getCurrentToolbar().setNavigation(R.drawable.ic_back_arrow_styled, () -> {
            try {
                getActivity().onBackPressed();
            } catch (Exception ignore) {
            }
        });
        // removeAllViews and clearMenu leave the toolbar with only the title and back arrow set in
        // this method.
        getCurrentToolbar().clearMenu();
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one, so the presenter's bus post repeats each
        // time the screen returns to the foreground.
        getPresenter().onPostResumeTrigger();
    }

    @Override
    public void initUI(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext(), RecyclerView.VERTICAL));
    }

    private void manageSubscription() {
        OpenFragmentManager.openManageSubscription(this);
    }

    @Override
    public void onListDataLoaded(List<CommonListItem> data) {
        adapter.setItems(data);
    }

    @Override
    public void onEmailForSendingCopied(String email) {

        // The copied address is inserted into the formatted string resource. The Share action
        // sends the same address as plain text through ACTION_SEND.
        String message = String.format(App.resources().getString(R.string.text_shared_email_copied_to_clipboard), email);
        SnackCompat.getInstance(getContext(), message)
                .setAction(R.string.text_share, view -> {
                    Intent sharedIntent = new Intent();
                    sharedIntent.setAction(Intent.ACTION_SEND);
                    sharedIntent.putExtra(Intent.EXTRA_TEXT, email);
                    sharedIntent.setType("text/plain");
                    startActivity(sharedIntent);
                })
                .show();
    }

    @Override
    public void showOnLeftPeriodNotification() {
        try {
            // The traffic limit is read from the current workspace when the row is clicked, not
            // taken from the list. Any exception while reading it or building the dialog is
            // swallowed, so nothing is shown in that case.
            IWorkSpace currentWS = DaoProvider.getWorkSpaceDao().getCurrent();
            String trafficLimit = SizeFormat.humanReadableTrafficByteCount(currentWS.getLimitTraffic());
            BaseDialogCompat.getInstance(getContext())
                    .content(getString(R.string.text_left_in_period_help_info, trafficLimit))
                    .positiveText(R.string.ok)
                    .show();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void showOnNoteLimitNotification(long limit) {
        // Premium users get a generic message. Free users get the limit inserted as text, so a
        // limit of 100 becomes "100".
        if (NimbusSDK.getAccountManager().isPremiumActive()) {
            BaseDialogCompat.getInstance(getContext())
                    .content(getString(R.string.notes_count_limit_message_detailed_premium))
                    .positiveText(R.string.ok)
                    .show();
        } else {
            BaseDialogCompat.getInstance(getContext())
                    .content(getString(R.string.notes_count_limit_message_detailed_free, limit + ""))
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    @Override
    public void makeLogout() {
        new LogoutManager(getContext()).logout();
    }

    @Override
    public void openPurchase() {
        OpenFragmentManager.openPurshase(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. They are forwarded to the target fragment, if there
        // is one, before the request code is checked.
        if (resultCode == Activity.RESULT_OK) {
            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(requestCode, resultCode, data);
            }
            // returned from purchasing
            if (requestCode == 11114) {
                // Posts a PremiumStateEvent. The presenter's onEvent handles it by reloading the
                // list, so the account type row reflects the new state.
                getPresenter().invalidatePremiumState();
            }
        }
    }
}
