/*
 * Builds the navigation drawer panel, which holds a menu list and a workspace switcher that trade
 * places inside a ViewSwitcher, plus a bottom panel with a theme switch and a sync button. The
 * presenter loads both lists, and the results come back through onListDataLoaded and
 * onWorkSpaceListDataLoaded, which fill the two adapters and the workspace header. The
 * isWorkSpaceOpened flag records which page is showing, so openWorkSpaceMenu and
 * closeWorkSpaceMenu only act when the state actually changes. Drawer actions cast the host
 * context or activity to IDrawerStateChange, so the host must implement that interface. onDrawer
 * resets the switcher when the drawer closes and reloads the menu when it opens.
 */
package co.lorretia.note.fragment.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.views.AvatarView;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.adapter.menu.MenuListAdapter;
import co.lorretia.note.adapter.menu.WorkSpaceMenuAdapter;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.menu.MenuFragmentItem;
import co.lorretia.note.utils.search.SearchHighlightedParserUtil;
import co.lorretia.note.view.interfaces.IDrawerStateChange;
import co.lorretia.note.view.interfaces.MenuBottonPanelViewInteraction;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacesMoreThanLimitError;

import java.util.List;

public class MenuFragment extends BasePanelFragment<MenuView, MenuPresenter> implements MenuView,
        MenuBottonPanelViewInteraction, IMenuImpl {

    private ImageView ivSyncIco;
    private View ivDropDown;
    private TextView tvWorkSpaceTitle;
    private TextView tvWorkSpaceHint;
    private View llWorkSpaceChange;
    private View llWokrSpaceChangeReverse;
    private ListView listView;
    private ViewSwitcher viewSwitcher;

    private RecyclerView rvWorkSpaces;
    private LinearLayout llBottomPanel;
    private LinearLayout llThemeContainer;
    private LinearLayout llSyncContainer;
    private SwitchCompat switchCompat;
    private View llAddNewWorkSpace;
    private AvatarView avatarView;

    private MenuListAdapter menuAdapter;
    private WorkSpaceMenuAdapter workSpacesAdapter;


    /**
     * Built once in iniViewSwitcherEnterAnim and shared by several views, so one instance can run
     * on more than one view at the same moment.
     */
    private TranslateAnimation animationViewTopInAnim;
    private TranslateAnimation animationBottomInAnim;
    private TranslateAnimation animationTopOutAnim;
    private TranslateAnimation animationBottomOutAnim;

    /**
     * True while the workspace page of the ViewSwitcher is showing. It is changed only in
     * onOpenWorkSpaceMenu and onCloseWorkSpaceMenu, and it stops a second showNext or showPrevious
     * from flipping the two-child switcher back to the wrong page.
     */
    private boolean isWorkSpaceOpened;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public MenuPresenter createPresenter() {
        return new MenuPresenterImpl();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_menu;
    }

    @Override
    public boolean isBaseLoadContentBlocked() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters are created here rather than in initUI, so they outlive the view. That is
        // why onDestroyView detaches their listeners.
        menuAdapter = new MenuListAdapter();
        workSpacesAdapter = new WorkSpaceMenuAdapter();
        isWorkSpaceOpened = false;

    }

    @Override
    public void initUI(View view) {
        viewSwitcher = view.findViewById(R.id.view_switcher);
        llWorkSpaceChange = view.findViewById(R.id.ll_change_workspace_container);
        llWokrSpaceChangeReverse = view.findViewById(R.id.ll_change_workspace_container_reverse);

        ivDropDown = view.findViewById(R.id.iv_drop_down);
        tvWorkSpaceHint = view.findViewById(R.id.tv_hint);
        tvWorkSpaceTitle = view.findViewById(R.id.tv_subtitle);
        avatarView = view.findViewById(R.id.av_avatar);
        llAddNewWorkSpace = view.findViewById(R.id.ll_add_new_workspace);

        listView = view.findViewById(R.id.list_view);
        rvWorkSpaces = view.findViewById(R.id.rv_workspaces_list);

        llBottomPanel = view.findViewById(R.id.ll_bottom_panel);
        llThemeContainer = view.findViewById(R.id.ll_theme_container);
        llSyncContainer = view.findViewById(R.id.ll_sync_container);
        switchCompat = view.findViewById(R.id.switch_view);
        ivSyncIco = view.findViewById(R.id.iv_sync_ico);

        // The starting state is set before initListeners attaches the change listener, so
        // restoring it does not call invertAppTheme and restart the theme.
        switchCompat.setChecked(ThemeUtils.isDarkTheme());


        listView.setAdapter(menuAdapter);
        rvWorkSpaces.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvWorkSpaces.setAdapter(workSpacesAdapter);
        rvWorkSpaces.setNestedScrollingEnabled(false);
        rvWorkSpaces.setItemAnimator(new DefaultItemAnimator());

        initListeners();
        iniViewSwitcherEnterAnim();

        // For offline accounts the drop-down arrow and the header row that opens the switcher are
        // both hidden.
        ivDropDown.setVisibility(NimbusSDK.getAccountManager().isOfflineAccount() ? View.GONE : View.VISIBLE);
        llWorkSpaceChange.setVisibility(NimbusSDK.getAccountManager().isOfflineAccount() ? View.GONE : View.VISIBLE);


    }

    private void initListeners() {
        // The avatar and the normal header row both open the switcher, and the reverse header row
        // shown on the workspace page closes it.
        llAddNewWorkSpace.setOnClickListener(view -> addNewWorkSpace());
        avatarView.setOnClickListener(view -> openWorkSpaceMenu(true));

        menuAdapter.setClickListener(menuClickListener);
        workSpacesAdapter.setListener(workSpacesAdapterListener);

        llBottomPanel.setOnClickListener(view -> Logger.d("click", "stub"));
        // Tapping the row only flips the switch, and the switch's listener then does the theme
        // change, so both inputs go through invertAppTheme.
        llThemeContainer.setOnClickListener(view -> {
            switchCompat.setChecked(!switchCompat.isChecked());
        });
        llSyncContainer.setOnClickListener(view -> invertSyncState());
        switchCompat.setOnCheckedChangeListener((compoundButton, b) -> {
            invertAppTheme(b);
        });
        llWorkSpaceChange.setOnClickListener(view -> openWorkSpaceMenu(true));
        llWokrSpaceChangeReverse.setOnClickListener(view -> closeWorkSpaceMenu(true));

    }


    @Override
    public void onDestroyView() {
        // The adapters live beyond the view, so their click listeners are removed here. Otherwise
        // they would keep pointing at this fragment's dead views.
        super.onDestroyView();
        if (menuAdapter != null) {
            menuAdapter.removeClickListener();
        }
        if (workSpacesAdapter != null) {
            workSpacesAdapter.removeClickListener();
        }
    }

    private void collapseDrawer() {
        collapseDrawer(true);
    }

    /**
     * Either way the collapse is posted rather than run at once: 300 ms when delay is true, 30 ms
     * when false. The context is cast to IDrawerStateChange only when the posted task runs.
     */
    private void collapseDrawer(boolean delay) {
        if (delay) {
            HandlerUtils.postDelayed(() -> ((IDrawerStateChange) getContext()).collapseDrawer(), 300);
        } else {
            HandlerUtils.postDelayed(() -> ((IDrawerStateChange) getContext()).collapseDrawer(), 30);
        }
    }

    @Override
    public View getBottomPanelView() {
        return llBottomPanel;
    }

    @Override
    public void loadContentData() {
        // Asks the presenter for both lists. The results arrive later through onListDataLoaded and
        // onWorkSpaceListDataLoaded.
        super.loadContentData();
        getPresenter().loadMenuList();
        getPresenter().loadWorkSpacesList();
    }

    @Override
    public void changeBasisVisibility(boolean isBasisVisible) {
        // The overlay lookup may return null, and then nothing happens. When the overlay is
        // present, its click listener is set again on every call, and a tap asks the presenter to
        // invert the basis.
        if (getView() != null) {
            View fabMenuOverlay = getView().findViewById(R.id.fab_menu_tablet_overlay);

            if (fabMenuOverlay != null) {
                fabMenuOverlay.setOnClickListener(v -> {
                    getPresenter().invertBasis();
                });
                fabMenuOverlay.setVisibility(isBasisVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onListDataLoaded(List<MenuFragmentItem> menuData) {
        menuAdapter.setItems(menuData);
    }

    @Override
    public void onWorkSpaceListDataLoaded(List<IWorkSpace> workSpaces) {
        // The first workspace flagged as current is used. If none is flagged, the header gets an
        // empty title and subtitle, an empty avatar URL, a null background color and the default
        // text color.
        IWorkSpace currentWorkSpace = null;
        for (IWorkSpace workSpace : workSpaces) {
            if (workSpace.isCurrent()) {
                currentWorkSpace = workSpace;
                break;
            }
        }

        String title = "";
        String subtitle = "";
        String avatarUrl = "";
        Integer logoBgColor = null;
        boolean useDefaultTextColor = true;
        if (currentWorkSpace != null) {
            title = currentWorkSpace.getTitle();
            subtitle = getString(R.string.workspace);
            // The tap-to-change hint is appended until the user has picked a workspace once, since
            // workSpacesAdapterListener.onClick sets that flag. Until then the subtitle reads as
            // the workspace string followed by the hint in parentheses.
            if (!AppConf.get().isWorkSpaceOnceChange()){
                subtitle += " (" + getString(R.string.tap_to_change)+")";
            }
            avatarUrl = currentWorkSpace.getAvatarUrl();
            logoBgColor = currentWorkSpace.getLogoColorInt();
            useDefaultTextColor = currentWorkSpace.useDefLogoTextColor();
        }

        tvWorkSpaceTitle.setText(title);
        tvWorkSpaceHint.setText(subtitle);

        // The adapter receives the full list, including the current workspace, while the header is
        // drawn from the current one only.
        workSpacesAdapter.setItems(workSpaces);
        avatarView.invalidateView(title, avatarUrl, logoBgColor, useDefaultTextColor);
    }

    private void invertSyncState() {
        getPresenter().startSync();
    }

    private void invertAppTheme(boolean nightTheme) {
        SearchHighlightedParserUtil.clearCache();
        ThemeUtils.setTheme(getActivity(), nightTheme, MainActivity.class);

    }

    private void iniViewSwitcherEnterAnim() {

        viewSwitcher.setInAnimation(getActivity(), R.anim.fade_in);
        viewSwitcher.setOutAnimation(getActivity(), R.anim.fade_out);

        // Top-in slides from 100 px above into place and bottom-in slides from 100 px below, and
        // the two out animations move the same 100 px the other way. The float constructor takes
        // absolute pixel deltas. All four run 150 ms, the in animations accelerating and the out
        // animations decelerating.
        animationViewTopInAnim = new TranslateAnimation(
                0f, 0f, -100f, 0f);

        animationBottomInAnim = new TranslateAnimation(
                0f, 0f, 100f, 0f);
        animationTopOutAnim = new TranslateAnimation(
                0f, 0f, 0f, -100f);

        animationBottomOutAnim = new TranslateAnimation(
                0f, 0f, 0f, 100f);

        animationViewTopInAnim.setDuration(150);
        animationBottomInAnim.setDuration(150);
        animationTopOutAnim.setDuration(150);
        animationBottomOutAnim.setDuration(150);

        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        animationBottomInAnim.setInterpolator(accelerateInterpolator);
        animationViewTopInAnim.setInterpolator(accelerateInterpolator);
        animationTopOutAnim.setInterpolator(decelerateInterpolator);
        animationBottomOutAnim.setInterpolator(decelerateInterpolator);

    }

    /**
     * The drawer is collapsed at once here, not posted. The limit check then answers through a
     * callback: true opens the add-workspace screen, and false posts a limit error on the Bus
     * carrying whether premium is active.
     */
    private void addNewWorkSpace() {
        ((IDrawerStateChange) getContext()).collapseDrawer();
        WorkSpaceManager.canAddNewWorkSpace(aBoolean -> {
            if (aBoolean) {
                OpenFragmentManager.openAddWorkSpace(getActivity());
            } else {
                Bus.post(new WorkSpacesMoreThanLimitError(NimbusSDK.getAccountManager().isPremiumActive()));
            }
            return null;
        });

    }

    /**
     * On a pick, the switcher closes with animation, the one-time-change flag is stored (dropping
     * the header hint next time), and the drawer collapses after 30 ms. The presenter is asked to
     * switch only when a different workspace was picked.
     */
    private WorkSpaceMenuAdapter.WorkSpaceMenuAdapterListener workSpacesAdapterListener = new WorkSpaceMenuAdapter.WorkSpaceMenuAdapterListener() {
        @Override
        public void onClick(IWorkSpace workSpace) {

            closeWorkSpaceMenu(true);
            AppConf.get().setWorkSpaceOnceChange();
            collapseDrawer(false);
            if (!workSpace.isCurrent() ) {
                getPresenter().changeWorkSpace(workSpace.isDefault(), workSpace.getLocalId());
            }

        }

        @Override
        public void onClickMore(IWorkSpace workSpace, View v) {
            showContextMenu(workSpace, v);
        }
    };

    /**
     * The fade set on the ViewSwitcher swaps the pages, while the translate animations slide the
     * header rows and the lists in step. The arrow rotates next, and onOpenWorkSpaceMenu then sets
     * the flag and opens the drawer if it is closed.
     */
    public void openWorkSpaceMenu(boolean animated) {
        if (isWorkSpaceOpened) {
            return;
        }
        viewSwitcher.showNext();
        if (animated) {
            animateViewTopInAnim(llWokrSpaceChangeReverse);
            animateViewTopOutAnim(llWorkSpaceChange);

            animateViewBottomOutAnim(listView);
            animateViewBottomInAnim(rvWorkSpaces);
            animateViewBottomInAnim(llAddNewWorkSpace);
        }
        changeToggleBtnState(true, animated);
        onOpenWorkSpaceMenu();
    }


    /**
     * Mirrors openWorkSpaceMenu with the directions reversed, but does not touch the drawer.
     * onDrawer calls it unanimated while the drawer is closing.
     */
    public void closeWorkSpaceMenu(boolean animated) {
        if (!isWorkSpaceOpened) {
            return;
        }
        viewSwitcher.showPrevious();
        if (animated) {
            animateViewTopInAnim(llWorkSpaceChange);
            animateViewTopOutAnim(llWokrSpaceChangeReverse);
            animateViewBottomOutAnim(rvWorkSpaces);
            animateViewBottomOutAnim(llAddNewWorkSpace);
            animateViewBottomInAnim(listView);
        }
        changeToggleBtnState(false, animated);
        onCloseWorkSpaceMenu();

    }

    private void animateViewTopInAnim(View view) {
        view.startAnimation(animationViewTopInAnim);
    }

    private void animateViewBottomInAnim(View view) {
        view.startAnimation(animationBottomInAnim);
    }

    private void animateViewTopOutAnim(View view) {
        view.startAnimation(animationTopOutAnim);
    }

    private void animateViewBottomOutAnim(View view) {
        view.startAnimation(animationBottomOutAnim);
    }

    /**
     * rotate_in is used when opening and rotate_out when closing. With animated false the duration
     * is 0, so the rotation finishes at once.
     */
    private void changeToggleBtnState(boolean opened, boolean animated) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), opened ? R.anim.rotate_in : R.anim.rotate_out);
        anim.setDuration(animated? 200 : 0);
        ivDropDown.startAnimation(anim);
    }

    public void onOpenWorkSpaceMenu() {
        isWorkSpaceOpened = true;
        ((IDrawerStateChange)getActivity()).openIfClosed();
    }

    public void onCloseWorkSpaceMenu() {
        isWorkSpaceOpened = false;
    }

    // Menu item ids: 1 account, 2 sign in, 3 all notes, 4 folders, 5 tags, 6 places, 7 settings, 8 premium
    private MenuListAdapter.OnDrawerMenuItemClickListener menuClickListener = item -> {
        // The collapse is posted 300 ms out while the chosen screen opens right away. Ids outside
        // the switch only collapse the drawer.
        collapseDrawer();

        switch (item.getId()) {
            case 1:
                OpenFragmentManager.openAccountInfoInPanel1(MenuFragment.this);
                break;
            case 2:
                OpenFragmentManager.openSignIn(MenuFragment.this, true);
                break;
            case 3:
                OpenFragmentManager.openAllNotes(MenuFragment.this);
                break;
            case 4:
                OpenFragmentManager.openFolders(MenuFragment.this);
                break;
            case 5:
                OpenFragmentManager.openTags(MenuFragment.this);
                break;
            case 6:
                OpenFragmentManager.openPlaces(MenuFragment.this);
                break;
            case 7:
                OpenFragmentManager.openGeneralSettingsScreen(MenuFragment.this);
                break;
            case 8:
                OpenFragmentManager.openPurshase(MenuFragment.this);
                break;
        }

    };

    /**
     * Items are removed by permission. Invite goes when canInviteMembers is false, manage only
     * when both canManageMembers and canTransfer are false, and leave for the user's own
     * workspace. For example, a workspace with transfer rights but no manage rights still shows
     * manage.
     */
    private void showContextMenu(IWorkSpace workSpace, View anchor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor, Gravity.TOP);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.workspace_menu, popupMenu.getMenu());

        if (!workSpace.canInviteMembers()) {
            popupMenu.getMenu().removeItem(R.id.action_invite);
        }

        if (!workSpace.canManageMembers() && !workSpace.canTransfer()) {
            popupMenu.getMenu().removeItem(R.id.action_manage);
        }
        if (workSpace.isUserWorkSpace()){
            popupMenu.getMenu().removeItem(R.id.action_leave);
        }

        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_invite:
                    OpenFragmentManager.openInvitationFragment(MenuFragment.this);
                    break;
                case R.id.action_leave:
                   getPresenter().leaveCurrentWorkSpace();
                    break;
                case R.id.action_manage:
                    OpenFragmentManager.openManageWorkSpace(MenuFragment.this);
                    break;
            }
            // Runs after any item click, including ids the switch does not handle, and collapses
            // the drawer after 30 ms.
            collapseDrawer(false);
            return true;
        });
        popupMenu.show();

    }

    @Override
    public void onDrawer(boolean isOpen) {
        // When the drawer closes with the switcher showing, the switcher is reset without
        // animation so the next opening starts on the menu list. Each opening reloads the menu
        // list, and closing with the switcher already shut does nothing.
        if (!isOpen && isWorkSpaceOpened){
            closeWorkSpaceMenu(false);
        } else if (isOpen){
            getPresenter().loadMenuList();
        }
    }

    @Override
    public void onLeaveWorkSpace(String workSpaceId) {
        // The workspace list is reloaded after leaving, so the header and adapter move to whatever
        // workspace is now flagged current.
        getPresenter().loadWorkSpacesList();
    }


    @Override
    public void onSync(boolean isSyncing) {
        // The sync animation starts only while a context is available, since loading the animation
        // needs one. Stopping clears only an animation that is actually running on the icon.
        if (isSyncing) {
            Context context = getContext();
            if (context != null) {
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.sync_ico_anim);
                ivSyncIco.startAnimation(anim);
            }

        } else {
            if (ivSyncIco.getAnimation() != null) {
                ivSyncIco.clearAnimation();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. The manage-workspace code reloads the workspace
        // list, the other listed code refreshes the premium state and the menu list, and every
        // other code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case OpenFragmentManager.MANAGE_WORKSPACE_CODE:
                    getPresenter().loadWorkSpacesList();
                    break;
                case 11114:
                    getPresenter().invalidatePremiumState();
                    getPresenter().loadMenuList();
                    break;
            }
        }

    }
}
