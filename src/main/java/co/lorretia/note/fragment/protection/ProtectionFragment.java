/*
 * A settings screen for app protection that shows rows built by the presenter and opens separate
 * screens to set, change or delete the passcode and to manage fingerprint login. Row clicks are
 * dispatched by item id. Each launched screen gets its own request code, and onActivityResult
 * routes the result back to the presenter by that code. The presenter answers through the
 * ProtectionView callbacks implemented here, mainly onListDataLoaded, which refills the adapter
 * and rebuilds the toolbar. On a screen that is not large and with no passcode set, the
 * set-password screen opens at once instead of waiting for a click.
 */
package co.lorretia.note.fragment.protection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;
import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.adapter.settings.SettingsListAdapter;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.view.FixedLinearLayoutManager;

import com.bvblogic.nimbusnote.R;

import java.util.List;

public class ProtectionFragment extends BasePanelFragment<ProtectionView, ProtectionPresenter>
        implements ProtectionView {

    public static ProtectionFragment newInstance() {
        return new ProtectionFragment();
    }

    /**
     * Request codes handed to OpenFragmentManager and matched again in onActivityResult; they must
     * stay distinct from one another or results would be routed to the wrong handler.
     */
    private final int FROM_SET_PASSWORD = 10111;
    private final int FROM_ADD_FIGERPRINT = 10113;
    private final int FROM_ENTER_PASSCODE_FOR_DELETE_PASSCODE = 10112;
    private final int FROM_CHANGE_FIGERPRINT = 10115;
    private final int FROM_ENTER_PASSCODE_FOR_CHANGE_FINGERPRINT = 10116;
    private final int FROM_CHANGE_PASSWORD = 10117;
    private final int FROM_CHANGE_PASSWORD_TIMEOUT = 10118;

    /**
     * Created in onCreate so that initUI can attach it to the RecyclerView and onListDataLoaded
     * can later replace its items.
     */
    private SettingsListAdapter adapter;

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
        adapter = new SettingsListAdapter(getContext());
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // Only standalone and portrait-tablet second-panel modes rebuild toolbar 1; in every other
        // mode the toolbar is left as the base class set it.
        switch (getPanelMode()) {
            case STANDALONE:
            case PORTRAIT_TABLET_PANEL_2:
                getToolbar1().removeAllViews();

                // The title depends on whether a passcode exists right now; because
                // onListDataLoaded calls this method, the title switches after a passcode is added
                // or removed.
                int titleId = AppProtectionUtilsCompat.isAppProtectedByPasscode() ?
                        com.selvotro.cropper.R.string.text_manage_your_passcode : com.selvotro.cropper.R.string.text_protect_app_by_password;

                getToolbar1().setTitle(getString(titleId));
                getToolbar1().setNavigation(co.lorretia.core.R.drawable.ic_arrow_back_light_24px, () ->
                        getActivity().onBackPressed());
                getToolbar1().clearMenu();
                break;
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();

        getPresenter().loadList();

        // With no passcode and a screen that is not large, the list would hold only the single
        // set-password row, so that screen opens straight away. A cancel then comes back through
        // FROM_SET_PASSWORD.
        if (!getPresenter().isAppProtectedByPassword()
                && !getPresenter().isLargeScreen()) {

            setPassword();
        }
    }

    @Override
    public void initUI(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The click listener is a field initialised at construction, so it is already non-null
        // when initUI runs.
        adapter.setOnClickListener(onClickListener);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The presenter posts a bus selection event for id "5" with isSelectInList true each time
        // this screen resumes.
        getPresenter().onPostResumeTrigger();
    }

    SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem settingListItem) {
            // Item ids as assigned in ProtectionPresenterImpl.loadList()
            switch (settingListItem.getId()) {
                case 101:
                    setPassword();
                    break;
                case 102:
                    changePassword();
                    break;
                case 103:
                    deletePassword();
                    break;
                case 104:
                    // The branch follows the row's state flag: true opens the fingerprint screen
                    // under FROM_CHANGE_FIGERPRINT, and false turns fingerprint login off through
                    // the presenter, which then reloads the list.
                    if (settingListItem.isState()) {
                        changeFingerprintIdentification();
                    } else {
                        deleteFingerprint();
                    }
                    break;

                case 105: {
                    showTimeoutDialog();
                    break;
                }

                case 106: {
                    invertAppWidgetsProtectByPasscode();
                    break;
                }
            }
        }

        @Override
        public void onItemLongClickListener(SettingListItem settingListItem) {

        }
    };

    private void showTimeoutDialog() {
        // The presenter's timeout index is used as the preselected position in
        // password_timeout_items, so the enum indexes and the array order must line up.
        int index = getPresenter().getCurrentPasswordTimeoutIndex();

        CharSequence[] items = getResources().getStringArray(com.selvotro.cropper.R.array.password_timeout_items);

        BaseDialogCompat.getIntance(getContext())
                .title(com.selvotro.cropper.R.string.password_timeout_text1)
                .items(items)
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> {
                    // The chosen position goes back to the presenter as an index; for example,
                    // picking the third entry passes 2, and loadList then rebuilds row 105 with
                    // the new timeout label as its subtext.
                    getPresenter().setCurrentPasswordTimeout(which);
                    getPresenter().loadList();
                    return true;
                })
                .positiveText(com.selvotro.cropper.R.string.text_ok_change_tags_activity)
                .negativeText(com.selvotro.cropper.R.string.text_cancel)
                .show();
    }

    private void setPassword() {
        // The result returns in onActivityResult under FROM_SET_PASSWORD; the other launch helpers
        // below follow the same pattern, each with its own code.
        OpenFragmentManager.openSetAppPassword(this, FROM_SET_PASSWORD);
    }

    private void changePassword() {
        OpenFragmentManager.openChangeAppPassword(this, FROM_CHANGE_PASSWORD);
    }

    private void deletePassword() {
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
        // The toolbar is rebuilt first so its title matches the protection state the new rows were
        // built from.
        loadToolbarsData();

        adapter.setItems(items);
    }

    @Override
    public void onFingerPrintIdentificationDeleted() {
        getPresenter().loadList();
    }

    @Override
    public void addFingerprintIdentification() {
        OpenFragmentManager.openAddFingerprint(this, FROM_ADD_FIGERPRINT);
    }

    @Override
    public void changeFingerprintIdentification() {
        OpenFragmentManager.openAddFingerprint(this, FROM_CHANGE_FIGERPRINT);
    }

    @Override
    public void onSetPasswordAdded() {
        // Marks the hosting activity's result as OK but keeps this screen open, unlike
        // onPasswordDeleted, which also navigates back.
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onPasswordDeleted() {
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

        // The change-fingerprint, change-password and add-fingerprint results are forwarded
        // whatever the result code. The other cases act differently on RESULT_OK and on a cancel.
        switch (requestCode) {
            case FROM_ENTER_PASSCODE_FOR_CHANGE_FINGERPRINT:
                if (resultCode == Activity.RESULT_OK) {
                    getPresenter().handleFromEnterPasscodeForChangeFingerprint(data);
                } else {
                    getPresenter().loadList();
                }
                break;
            case FROM_CHANGE_FIGERPRINT:
                getPresenter().handleFromChangeFingerprint(data);
                break;
            case FROM_CHANGE_PASSWORD:
                getPresenter().handleFromChangePasscode(data);
                break;
            // A cancelled passcode check for deletion does nothing, so the passcode and the list
            // stay as they were.
            case FROM_ENTER_PASSCODE_FOR_DELETE_PASSCODE:
                if (resultCode == Activity.RESULT_OK) {
                    getPresenter().handleFromEnterPasscodeForDeletePasscode(data);
                }
                break;
            case FROM_SET_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {

                    getPresenter().handleFromSetPasswordResult(data);

                } else if (DeviceUtils.isSmartScreen(getContext())) {
                    getActivity().onBackPressed();
                } else {
                    getPresenter().loadList();
                }
                break;

            case FROM_ADD_FIGERPRINT:
                getPresenter().handleFromAddFingerprintResult(data);
                break;
        }
    }
}
