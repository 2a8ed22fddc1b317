/*
 * Drawer menu panel that shows the navigation list built by its presenter, with a theme switch and
 * a sync button in the bottom panel. A list tap collapses the drawer shortly afterwards and opens
 * the screen that matches the item id set by MenuPresenterImpl. Through the MenuView callbacks the
 * presenter drives the list, the visibility of the fab basis button and the sync icon animation.
 * The instance is retained, so the adapter outlives view recreation; its click listener is
 * attached in initUI and removed in onDestroyView.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.menu;

import ablack13.blackhole_core.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.menu.MenuListAdapter;
import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.MenuBottonPanelViewInteraction;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.utils.menu.MenuFragmentItem;
import com.taldevo.nimbusnote.material.v4.utils.search.SearchHighlightedParserUtil;

import java.util.List;

public class MenuFragment extends BasePanelFragment<MenuView, MenuPresenter> implements MenuView, MenuBottonPanelViewInteraction {
    private MenuListAdapter adapter;
    private ListView listView;
    private LinearLayout llBottomPanel;
    private LinearLayout llThemeContainer;
    private LinearLayout llSyncContainer;
    private SwitchCompat switchCompat;
    private ImageView ivSyncIco;

    /**
     * Item ids come from MenuPresenterImpl.loadList: 1 is the signed-in account, 2 sign-in, 3 to 7
     * the fixed entries and 8 the upgrade entry. Any other id only collapses the drawer.
     */
    private MenuListAdapter.OnDrawerMenuItemClickListener clickListener = (MenuFragmentItem item) -> {
        // The host context must implement DrawerStateChangeInteraction or this cast throws; the
        // collapse is posted 30 ms later instead of running inside the click.
        listView.postDelayed(() -> ((DrawerStateChangeInteraction) getContext()).collapseDrawer(), 30);
        switch (item.getId()) {
            case 1: {
                OpenFragmentManager.openAccountInfoInPanel1(this);
            }
            break;

            case 2: {
                OpenFragmentManager.openSignIn(this);
            }
            break;

            case 3: {
                OpenFragmentManager.openAllNotes(this);
            }
            break;

            case 4: {
                OpenFragmentManager.openFolders(this);
            }
            break;

            case 5: {
                OpenFragmentManager.openTags(this);
            }
            break;

            case 6: {
                OpenFragmentManager.openPlaces(this);
            }
            break;

            case 7: {
                OpenFragmentManager.openGeneralSettingsScreen(this);
            }
            break;

            case 8: {
                OpenFragmentManager.openPurshase(this);
            }
            break;
        }
    };

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public MenuPresenter createPresenter() {
        return new MenuPresenterImpl();
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_menu;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, not per view, because the instance is retained and
        // each reload fills the same adapter.
        adapter = new MenuListAdapter();
    }

    @Override
    public void initUI(View rootView) {
        listView = rootView.findViewById(R.id.list_view);
        llBottomPanel = rootView.findViewById(R.id.ll_bottom_panel);
        llThemeContainer = rootView.findViewById(R.id.ll_theme_container);
        llSyncContainer = rootView.findViewById(R.id.ll_sync_container);
        switchCompat = rootView.findViewById(R.id.switch_view);
        ivSyncIco = rootView.findViewById(R.id.iv_sync_ico);

        // Set before initListeners attaches the change listener, so restoring the current theme
        // state does not call invertAppTheme.
        switchCompat.setChecked(ThemeUtils.isDarkTheme());

        listView.setAdapter(adapter);

        initListeners();
    }

    private void initListeners() {
        adapter.setClickListener(clickListener);

        llBottomPanel.setOnClickListener(v -> {
            //stub
            Logger.d("click", "stub");
        });

        llThemeContainer.setOnClickListener((View view) -> {
            // Tapping the row only flips the switch; the switch listener then applies the theme.
            switchCompat.setChecked(!switchCompat.isChecked());
        });

        llSyncContainer.setOnClickListener((View view) -> {
            invertSyncState();
        });

        switchCompat.setOnCheckedChangeListener((CompoundButton compoundButton, boolean icSwitchChecked) -> {
            invertAppTheme(icSwitchChecked);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Drops the adapter's reference to clickListener, which captures this fragment, once
            // the views are gone; initUI attaches it again.
            adapter.removeClickListener();
        }
    }

    @Override
    public View getBottomPanelView() {
        return llBottomPanel;
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // Each content load rebuilds the menu list through the presenter.
        getPresenter().loadList();
    }

    @Override
    public void changeBasisVisibility(boolean isVisible) {
        if (getView() != null) {
            View view = getView().findViewById(R.id.fab_basis);
            if (view != null) {
                // The click handler is set again on every call; INVISIBLE keeps the button's space
                // in the layout.
                view.setOnClickListener(v -> getPresenter().invertBasis());
                view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onListDataLoaded(List<MenuFragmentItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void onSyncStarted() {
        Context context = getContext();
        // getContext is null once the fragment is detached, and the animation is then skipped.
        if (context != null) {
            ivSyncIco.startAnimation(AnimationUtils.loadAnimation(context, R.anim.sync_ico_anim));
        }
    }

    @Override
    public void onSyncFinished() {
        // Clears the animation only when one is running.
        if (ivSyncIco.getAnimation() != null) {
            ivSyncIco.clearAnimation();
        }
    }

    @Override
    public void onSyncFailed() {
        // A failed sync stops the spinning icon the same way a finished one does.
        if (ivSyncIco.getAnimation() != null) {
            ivSyncIco.clearAnimation();
        }
    }

    private void invertSyncState() {
        // Despite the name, this never stops a sync: each tap enables autosync and starts a sync
        // through the presenter.
        getPresenter().startSync();
    }

    private void invertAppTheme(boolean isDarkActive) {
        // The highlight cache is cleared before the theme changes.
        SearchHighlightedParserUtil.clearCache();
        ThemeUtils.setTheme(getActivity(), isDarkActive);
    }

    @Override
    public boolean isBaseLoadContentBlocked() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // purchase request
                case 11114: {
                    // The posted PremiumStateEvent can trigger another reload; loadList disposes
                    // any pending build, so the last call is the one delivered.
                    getPresenter().invalidatePremiumState();
                    getPresenter().loadList();
                }
                break;
            }
        }
    }
}
