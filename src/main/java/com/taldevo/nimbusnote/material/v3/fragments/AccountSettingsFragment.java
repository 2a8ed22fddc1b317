/*
 * Shows the signed-in account's details as a list of rows built by SettingsListItemFactory from
 * static Account fields and the "premium_active" preference. The display MODE comes from the
 * fragment arguments and decides whether the toolbar uses the host's drawer toggle or a back
 * arrow. After the activity is created the fragment sets up the toolbar, requests account info
 * from the server when the share email is unknown, and builds the list. A successful response
 * stores the email and rebuilds the list. Rows carry ids that onItemListClick maps to purchase,
 * logout and clipboard actions.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.lorretia.nimbusnote.activities.PurchaseActivity;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.interfaces.IFragmentIndex;
import com.taldevo.nimbusnote.material.v3.interfaces.IToolbarSupport;
import com.taldevo.nimbusnote.material.v3.utils.SettingsListItemFactory;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import com.taldevo.nimbusnote.net.URClientRequestExecutorService;
import com.taldevo.nimbusnote.net.responsedata.AccountInfoResponseData;
import com.taldevo.nimbusnote.synchronization.ConnectionChecker;
import co.lorretia.note.utils.LogoutManager;
import com.taldevo.nimbusnote.utils.SettingListItem;
import com.norneno.urclient.OnResponseListener;
import com.norneno.urclient.OnStartListener;
import com.norneno.urclient.Response;

import icepick.Icepick;
import icepick.Icicle;

public class AccountSettingsFragment extends Fragment  implements IFragmentIndex{

    /**
     * Request code for the purchase screen. Because that screen is started through the host
     * activity, the result goes to the activity's onActivityResult.
     */
    private final int START_UPGRADE_TO_PRO_EVENT = 101;

    private Toolbar toolbar;
    private LinearLayout llContainer;
    private FrameLayout flShadow;

    private SettingsListItemFactory itemFactory;

    /**
     * Routes taps by row id: 1 is the free-account upgrade row, 2 the logout button and 3 the
     * share-email row. Rows built with id 0 match no case, so tapping them does nothing.
     */
    private SettingsListItemFactory.OnItemListClick onItemListClick = new SettingsListItemFactory
            .OnItemListClick(){
        @Override
        public void onListItemClicked(SettingListItem item) {
           switch (item.getId()){
               case 1:
                   purchase();
                   break;
               case 2:
                   logout();
                   break;
               case 3:
                   copyShareEmailToClipboard();
                   break;
           }
        }
    };

    /**
     * On success, stores the share-notes email in Account and in preferences under
     * "email_for_share_notes". It then rebuilds the list so the email row shows the new value,
     * unless the user has left the screen (the fragment is no longer added). Failures leave the
     * list as it is.
     */
    private OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onResponseSuccessful(Response response) {
            AccountInfoResponseData responseData
                    = (AccountInfoResponseData) response.getResponseObject();
            Account.EMAIL_FOR_SHARE_NOTES
                    = responseData.getBody().getNotes_email();
            App.getAppPreferences().putString("email_for_share_notes",
                    Account.EMAIL_FOR_SHARE_NOTES);
            if (isAdded()) {
                updateListView();
            }
        }

        @Override
        public void onResponseFailed(int errorCode, String errorMessage) {

        }
    };



    /**
     * Reports a fixed index of 1 through IFragmentIndex.
     */
    @Override
    public int getFragmentIndex() {
        return 1;
    }

    public enum MODE{
        ACTIVITY,
        FRAGMENT
    }

    /**
     * Saved and restored by Icepick across recreation, then overwritten from the arguments in
     * onCreate whenever arguments exist.
     */
    @Icicle MODE currMode;

    /**
     * The mode is stored in the arguments under "MODE", so it stays with the fragment when it is
     * recreated.
     */
    public static AccountSettingsFragment newInstance(MODE mode) {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MODE", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore runs before getCurrentMode, so a mode found in the arguments wins over the
        // restored value.
        Icepick.restoreInstanceState(this, savedInstanceState);
        getCurrentMode();

    }

    /**
     * Leaves currMode untouched when there are no arguments. A null mode makes initToolbar take
     * the back-arrow branch.
     */
    private void getCurrentMode(){
        if(getArguments() != null){
            currMode = (MODE) getArguments().getSerializable("MODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_with_toolbar_material, null, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        itemFactory = new SettingsListItemFactory(getActivity(), onItemListClick);

        initToolbar();
        // Runs before updateListView, so the first list uses the current Account values; a
        // successful response rebuilds the list through onResponseListener.
        checkAccountInfoAvailable();
        updateListView();
    }

    private void copyShareEmailToClipboard(){
        ClipboardManager clipboardManager = (ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set even when the email is null or empty; only the confirmation toast is
        // skipped in that case.
        ClipData clipData = ClipData.newPlainText("shared_email", Account.EMAIL_FOR_SHARE_NOTES);
        clipboardManager.setPrimaryClip(clipData);

        if(Account.EMAIL_FOR_SHARE_NOTES != null && !TextUtils.isEmpty(Account.EMAIL_FOR_SHARE_NOTES)){
            Toast.makeText(getActivity(), getString(R.string.text_shared_email_copied_to_clipboard,
                    Account.EMAIL_FOR_SHARE_NOTES), Toast.LENGTH_LONG).show();
        }
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        llContainer = rootView.findViewById(R.id.ll_container);
        flShadow = rootView.findViewById(R.id.fl_shadow);
    }

    /**
     * Clears the container first because this also runs from the response listener; without it,
     * each rebuild would append a second copy of every row.
     */
    private void updateListView() {
        llContainer.removeAllViews();

        addItem(new SettingListItem(0, getString(R.string.text_my_account), null,
                SettingListItem.TYPE.SEPARATOR));
        addItem(new SettingListItem(0,
                getString(R.string.text_username_account_info_activity),
                Account.USER_NAME, SettingListItem.TYPE.TWO_LINE));
        addItem(new SettingListItem(0,
                getString(R.string.text_registration_date_account_info_activity),
                Account.REGISTER_DATE, SettingListItem.TYPE.TWO_LINE));

        // Premium accounts get a plain row with id 0. Free accounts get an upgrade row with id 1,
        // which triggers purchase when tapped.
        if (isPremiumAccount()) {
            addItem(new SettingListItem(0,
                    getString(R.string.text_account_type_account_info_activity),
                    getString(R.string.text_account_type_nimbus_pro_account_settings_activity),
                    SettingListItem.TYPE.TWO_LINE));
        } else {
            addItem(new SettingListItem(1,
                    getString(R.string.text_account_type_account_info_activity),
                    getString(R.string.text_account_type_nimbus_free_account_settings_activity),
                    SettingListItem.TYPE.UPGRADE_TO_PRO));
        }
        // Picks the plural or the singular day label. With DAY_TO_QUOTA_RESET at 5 the text is "5
        // " plus the plural string; at 1 or less the singular string is used.
        if(hasMoreOneDayThanQuotaReset()) {
            addItem(new SettingListItem(0,
                    getString(R.string.text_left_in_period_account_settings_activity),
                    Account.DAY_TO_QUOTA_RESET + " "
                            + getString(R.string.text_left_in_period_days_account_settings_activity),
                    SettingListItem.TYPE.TWO_LINE));
        } else {
            addItem(new SettingListItem(0,
                    getString(R.string.text_left_in_period_account_settings_activity),
                    Account.DAY_TO_QUOTA_RESET + " "
                            + getString(R.string.text_left_in_period_day_account_settings_activity),
                    SettingListItem.TYPE.TWO_LINE));
        }

        // Id 3 makes this row copy the share email. It shows the current Account value, which may
        // still be unset before the info request returns.
        addItem(new SettingListItem(3, getString(R.string.text_email_for_sending_notes),
                Account.EMAIL_FOR_SHARE_NOTES, SettingListItem.TYPE.TWO_LINE));


        addItem(new SettingListItem(0, getString(R.string.text_traffic_usage), null, SettingListItem.TYPE.SEPARATOR));
        String trafficUsage;
        // Both branches divide the traffic counters by 1,000,000 and differ only in which format
        // resource they use.
        if(isPremiumAccount()){
            trafficUsage = String.format(getString(R.string.text_number_traffic_usage_in_gb),
                    String.valueOf(Account.CURRENT_TRAFFIC / 1000000),
                    String.valueOf(Account.MAX_TRAFFIC / 1000000));

        } else {
            trafficUsage = String.format(getString(R.string.text_number_traffic_usage_in_mb),
                    String.valueOf(Account.CURRENT_TRAFFIC / 1000000),
                    String.valueOf(Account.MAX_TRAFFIC / 1000000));
        }
        addItem(new SettingListItem(0, trafficUsage, null, SettingListItem.TYPE.TRAFFIC));
        addItem(new SettingListItem(2, getString(R.string.text_logout), null, SettingListItem.TYPE.LOGOUT_BTN));
    }

    private void checkAccountInfoAvailable(){
        // Fetches account info when the email is null, whatever the connectivity. It also fetches
        // when the email is empty and ConnectionChecker reports a connection; a non-empty email
        // skips the request. For example, an empty email while offline sends nothing.
        if(Account.EMAIL_FOR_SHARE_NOTES == null || (TextUtils.isEmpty(Account.EMAIL_FOR_SHARE_NOTES)
                && ConnectionChecker.isConnected(getActivity()))){
            URClientRequestExecutorService.makeGetAccountInfo(onResponseListener);
        }
    }

    private void addItem(SettingListItem settingListItem){
        llContainer.addView(itemFactory.createItemView(settingListItem));
    }

    private boolean isFragmentInActivityMode(){
        return currMode == MODE.ACTIVITY;
    }

    private void initToolbar() {
        if(isFragmentInActivityMode()){
            // Child views are removed through ToolbarHelper before the host installs its drawer
            // toggle.
            ToolbarHelper.removeAllViews(toolbar);
            ((IToolbarSupport)getActivity()).setDefaultDrawerToggle(toolbar);
            toolbar.setTitle(getString(R.string.text_account_information));
            toolbar.getMenu().clear();
        } else {
            // Outside ACTIVITY mode, including when the mode is null, the back arrow finishes the
            // host activity.
            toolbar.setTitle(getString(R.string.text_account_information));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            toolbar.getMenu().clear();
        }
    }

    private boolean hasMoreOneDayThanQuotaReset(){
        // The comparison is strictly greater than 1, so exactly one day takes the singular label.
        return Account.DAY_TO_QUOTA_RESET > 1;
    }


    private boolean isPremiumAccount(){
        // Reads premium status from preferences with false as the default, so a missing key shows
        // the free-account rows.
        return App.getAppPreferences().getBoolean("premium_active", false);
    }
    private void logout(){
        // LogoutManager runs in onRequestStart, when the logout request begins, not after a server
        // reply.
        URClientRequestExecutorService.makeLogoutRequest(new OnStartListener() {
            @Override
            public void onRequestStart() {
                new LogoutManager(getActivity()).logout();
            }
        });
    }

    public void purchase() {
        // Launched from the host activity with START_UPGRADE_TO_PRO_EVENT, so this fragment does
        // not receive the result.
        getActivity().startActivityForResult(new Intent(getActivity(), PurchaseActivity.class),
                START_UPGRADE_TO_PRO_EVENT);
    }

}
