/*
 * Shows the app-protection settings as a list whose rows the presenter builds off the main thread
 * and delivers through onListDataLoaded into the adapter. A row click is dispatched by item id: it
 * either opens a child screen (set, change or enter password, add fingerprint) under a request
 * code, or calls the presenter directly. Child results return through onActivityResult, which
 * routes each request code to a presenter handler. That handler then reloads the list or calls
 * back into this view, for example to finish the activity. On a screen that is not large, an
 * unprotected app goes straight to the set-password screen on first content load.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.protection;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.SettingsListAdapter;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

public class ProtectionFragment extends BasePanelFragment<ProtectionView, ProtectionPresenter> implements ProtectionView {

    /**
     * Request codes that tell onActivityResult which child screen returned, so each value must
     * stay distinct. Each is a final field set from a constant expression, which makes it a
     * compile-time constant and lets it serve as a switch case label.
     */
    private final int FROM_SET_PASSWORD = 10111;
    private final int FROM_ADD_FIGERPRINT = 10113;
    private final int FROM_ENTER_PASSCODE_FOR_DELETE_PASSCODE = 10112;
    private final int FROM_CHANGE_FIGERPRINT = 10115;
    private final int FROM_ENTER_PASSCODE_FOR_CHANGE_FINGERPRINT = 10116;
    private final int FROM_CHANGE_PASSWORD = 10117;
    private final int FROM_CHANGE_PASSWORD_TIMEOUT = 10118;

    private SettingsListAdapter adapter;

    public static ProtectionFragment newInstance() {
        return new ProtectionFragment();
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_protection;
    }

    @Override
    public ProtectionPresenter createPresenter() {
        return new ProtectionPresenterImpl();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so that it already exists when initUI attaches it to the RecyclerView
        // and when onListDataLoaded later replaces its items.
        adapter = new SettingsListAdapter(getContext());
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Only these two panel modes replace the toolbar contents. In every other mode the toolbar
        // keeps whatever super.loadToolbarsData set up.
        switch (getPanelMode()) {
            case STANDALONE:
            case PORTRAIT_TABLET_PANEL_2:
                getToolbar1().removeAllViews();
                getToolbar1().setTitle(getString(R.string.text_protect_app_by_password));
                // The back arrow forwards to the activity's own back handling.
                getToolbar1().setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
                getToolbar1().clearMenu();
                break;
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The list load starts first, so the single Set password row is already requested before
        // the child screen opens.
        getPresenter().loadList();

        // Phones skip the list and open set-password at once when no passcode exists. On a large
        // screen the user sees the list with only the Set password row.
        if (!getPresenter().isAppProtectedByPassword() && !getPresenter().isLargeScreen()) {
            setPassword();
        }
    }

    @Override
    public void initUI(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(onClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onPostResumeTrigger();
    }

    /**
     * Dispatches on the row id. Ids not listed here, including the unused long-click path, do
     * nothing.
     */
    SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            switch (item.getId()) {
                case ProtectionView.SET_PASSWORD: {
                    setPassword();
                    break;
                }
                case ProtectionView.CHANGE_PASSWORD: {
                    changePassword();
                    break;
                }
                case ProtectionView.DELETE_PASSWORD: {
                    deletePassword();
                    break;
                }
                case ProtectionView.CHANGE_FINGERPRINT: {
                    // The fingerprint row acts as a toggle. A true state opens the fingerprint
                    // screen under FROM_CHANGE_FIGERPRINT, while false clears fingerprint
                    // identification through the presenter, which calls
                    // onFingerPrintIdentificationDeleted to reload the list.
                    if (item.isState()) {
                        changeFingerprintIdentification();
                    } else {
                        deleteFingerprint();
                    }
                    break;
                }
                case ProtectionView.CHANGE_PASSWORD_TIMEOUT: {
                    showTimeoutDialog();
                    break;
                }
                case ProtectionView.CHANGE_WIDGET_PASSCODE: {
                    invertAppWidgetsProtectByPasscode();
                    break;
                }
            }

        }

        @Override
        public void onItemLongClickListener(SettingListItem item) {

        }
    };

    private void showTimeoutDialog() {
        // Preselects the stored timeout by its index. The string array order must therefore match
        // the index scheme that setCurrentPasswordTimeout stores.
        int selectedIndex = getPresenter().getCurrentPasswordTimeoutIndex();
        String[] timeoutItems = getResources().getStringArray(R.array.password_timeout_items);

        BaseDialogCompat.getIntance(getContext())
                .title(R.string.password_timeout_text1)
                .items(timeoutItems)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, view, which, text) -> {
                    // The chosen position is saved and the list reloaded, so the timeout row's
                    // subtitle shows the new label.
                    getPresenter().setCurrentPasswordTimeout(which);
                    getPresenter().loadList();
                    return true;
                })
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .show();
    }

    private void setPassword() {
        OpenFragmentManager.openSetAppPassword(this, FROM_SET_PASSWORD);
    }

    private void changePassword() {
        OpenFragmentManager.openChangeAppPassword(this, FROM_CHANGE_PASSWORD);
    }

    private void deletePassword() {
        // Deleting first requires the current password. On RESULT_OK the presenter deletes the
        // passcode using the encrypted password returned in the result data.
        OpenFragmentManager.openEnterPassword(this, FROM_ENTER_PASSCODE_FOR_DELETE_PASSCODE);
    }

    private void deleteFingerprint() {
        getPresenter().deleteFingerprintIdentification();
    }

    private void invertAppWidgetsProtectByPasscode() {
        getPresenter().invertAppWidgetsProtectByPasscode();
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void onFingerPrintIdentificationDeleted() {
        // Reloads the list so the fingerprint row reflects the cleared state.
        getPresenter().loadList();
    }

    @Override
    public void addFingerprintIdentification() {
        OpenFragmentManager.openAddFingerprint(this, FROM_ADD_FIGERPRINT);
    }

    @Override
    public void changeFingerprintIdentification() {
        // Opens the same screen as addFingerprintIdentification but under a different request
        // code, so the result reaches handleFromChangeFingerprint instead of
        // handleFromAddFingerprintResult.
        OpenFragmentManager.openAddFingerprint(this, FROM_CHANGE_FIGERPRINT);
    }

    @Override
    public void onSetPasswordAdded() {
        // Marks the activity result OK but leaves the screen open.
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onPasswordDeleted() {
        // Marks the result OK before backing out, so the opener sees success once this screen
        // closes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public boolean isLargeScreen() {
        return DeviceUtils.isLargeScreen(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes not matched here are ignored. The add-fingerprint, change-fingerprint and
        // change-password cases pass data to the presenter whatever resultCode is, so data may be
        // null there.
        switch (requestCode) {
            case FROM_SET_PASSWORD: {
                if (resultCode == Activity.RESULT_OK) {
                    getPresenter().handleFromSetPasswordResult(data);
                } else if (DeviceUtils.isSmartScreen(getContext())) {
                    getActivity().onBackPressed();
                } else {
                    getPresenter().loadList();
                }
                break;
            }
            case FROM_ENTER_PASSCODE_FOR_DELETE_PASSCODE: {
                if (resultCode == Activity.RESULT_OK) {
                    getPresenter().handleFromEnterPasscodeForDeletePasscode(data);
                }
                break;
            }
            case FROM_ADD_FIGERPRINT: {
                getPresenter().handleFromAddFingerprintResult(data);
                break;
            }
            case FROM_CHANGE_FIGERPRINT: {
                getPresenter().handleFromChangeFingerprint(data);
                break;
            }
            case FROM_ENTER_PASSCODE_FOR_CHANGE_FINGERPRINT: {
                if (resultCode == Activity.RESULT_OK) {
                    getPresenter().handleFromEnterPasscodeForChangeFingerprint(data);
                } else {
                    // A cancelled passcode entry only refreshes the list, leaving fingerprint
                    // settings unchanged.
                    getPresenter().loadList();
                }
                break;
            }
            case FROM_CHANGE_PASSWORD: {
                getPresenter().handleFromChangePasscode(data);
                break;
            }
        }
    }
}
