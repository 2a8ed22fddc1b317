/*
 * Shows the online account's settings list in a panel. The rows are built by a presenter and
 * arrive through onListDataLoaded into a SettingsListAdapter. That adapter is created in onCreate
 * and attached to the RecyclerView in initUI, so it must exist before initUI runs. loadContentData
 * starts the build, and onResume has the presenter post a selection event. Row actions set by the
 * presenter come back through view callbacks such as openPurchase, makeLogout and
 * showOnLeftPeriodNotification. A successful activity result is passed to the target fragment, and
 * request code 11114 also makes the presenter refresh premium state.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.SettingsListAdapter;
import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.MultiPanelInteraction;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.views.SnackbarCompat;
import com.taldevo.nimbusnote.utils.LogoutManager;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

public class AccountInfoOnlineFragment extends BasePanelFragment<AccountInfoOnlineView, AccountInfoOnlinePresenter> implements AccountInfoOnlineView,
        MultiPanelInteraction.FullscreenPanel1 {
    private SettingsListAdapter adapter;

    /**
     * Only an item id of 12 does anything here; the presenter gives that id just to the
     * manage-subscription row and builds every other row with id 0, so those fall through the
     * switch. Long clicks are ignored.
     */
    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> clickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            switch (item.getId()) {
                case 12:
                    manageSubscription();
                    break;
            }
        }

        @Override
        public void onItemLongClickListener(SettingListItem item) {

        }
    };

    @Override
    public AccountInfoOnlinePresenter createPresenter() {
        return new AccountinfoOnlinePresenterimpl();
    }

    /**
     * The argument bundle stays empty because the fragment takes no parameters.
     */
    public static AccountInfoOnlineFragment newInstance() {
        AccountInfoOnlineFragment fragment = new AccountInfoOnlineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; initUI attaches this same adapter and click listener
        // to each new RecyclerView, so the adapter must be built here first.
        adapter = new SettingsListAdapter(getContext());
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // The panel mode chooses the navigation icon and action. Standalone and second-panel
        // portrait tablet modes get a back arrow that triggers the activity's back press.
        // First-panel tablet modes get a menu icon that toggles the drawer. Any other mode leaves
        // the toolbars as the base class set them.
        switch (getPanelMode()) {
            case PORTRAIT_TABLET_PANEL_2:
            case STANDALONE:
                getToolbar1().removeAllViews();
                getToolbar1().setTitle(getString(R.string.text_account_info_account_settings_activity));
                getToolbar1().setNavigation(R.drawable.ic_arrow_back_light_24px,
                        () -> getActivity().onBackPressed());
                getToolbar1().clearMenu();
                getToolbar2().clearMenu();
                break;
            case PORTRAIT_TABLET_PANEL_1:
            case HORIZONTAL_TABLET_PANEL_1:
                getToolbar1().removeAllViews();
                getToolbar1().setTitle(getString(R.string.text_account_info_account_settings_activity));
                // The host context is cast when the icon is tapped, so a host that does not
                // implement DrawerStateChangeInteraction throws ClassCastException at that point.
                getToolbar1().setNavigation(R.drawable.ic_menu_light_24px,
                        () -> ((DrawerStateChangeInteraction) getContext())
                                .changeDrawerLayoutState());
                getToolbar1().clearMenu();
                getToolbar2().clearMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The presenter builds the rows on a background thread and answers on the main thread
        // through onListDataLoaded.
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the selection event is posted again each
        // time the fragment returns.
        getPresenter().onPostResumeTrigger();
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_general_settings;
    }

    @Override
    public void initUI(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(clickListener);
    }

    private void manageSubscription() {
        OpenFragmentManager.openManageSubscription(this);
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> items) {
        // Replaces the adapter's items with the freshly built list; a reload after a premium
        // change comes through here as well.
        adapter.setItems(items);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onEmailForSendingCopied(String email) {
        // The resource string is used as a format pattern with the email substituted in. The
        // Snackbar's share action sends that same address as plain text through ACTION_SEND.
        String firstPart = App.resources().getString(R.string.text_shared_email_copied_to_clipboard);
        String message = String.format(firstPart, email);
        SnackbarCompat.getInstance(getContext(), message)
                .setAction(R.string.text_share, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, email);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    }
                })
                .show();
    }

    @Override
    public void showOnLeftPeriodNotification() {
        new MaterialDialog.Builder(getContext())
                .theme(ThemeUtils.getMaterialDialogTheme())
                .content(R.string.text_left_in_period_help_info)
                .positiveColorRes(R.color.primary)
                .positiveText(R.string.text_ok_change_tags_activity)
                .show();
    }

    @Override
    public void makeLogout() {
        // Logout uses the fragment's current context, so it relies on the fragment still being
        // attached when the row's listener fires.
        new LogoutManager(getContext()).logout();
    }

    @Override
    public void openPurchase() {
        OpenFragmentManager.openPurshase(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled here; any other result goes to super alone. The
        // target fragment receives the result before the request-code switch runs. For 11114,
        // invalidatePremiumState posts a PremiumStateEvent, which makes the presenter rebuild the
        // list.
        if (resultCode == Activity.RESULT_OK) {

            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(requestCode, resultCode, data);
            }

            switch (requestCode) {
                case 11114:
                    getPresenter().invalidatePremiumState();
                    break;
            }
        }
    }
}
