/*
 * Shows the folder list with a toolbar that holds a sort spinner plus add and search actions, and
 * slides that toolbar in and out as the list scrolls. Its mode comes from the arguments: in
 * FOLDERS_SEARCH mode each resume pushes a search fragment into the foreground with the current
 * query. While resumed it listens on the app EventBus; events reload the list, optionally
 * excluding one folder, or track the search text. On stop it takes a snapshot of which folders are
 * expanded, and Icepick keeps that snapshot across recreation so the loader can reopen the same
 * hierarchy. Picking a sort option updates the shared sort type, persists it, rebuilds the spinner
 * and reloads the list.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.adapters.FoldersListToolbarSpinnerAdapter;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.interfaces.IFragmentIndex;
import com.taldevo.nimbusnote.material.v3.interfaces.IToolbarSupport;
import com.taldevo.nimbusnote.material.v3.models.beans.SortListItem;
import com.taldevo.nimbusnote.material.v3.models.sdk.FolderOperator;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import com.taldevo.nimbusnote.material.v3.utils.HidingListViewScrollListener;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NavigationDrawerStateEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.SearchBoxTextChangedEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateFoldersListEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateFoldersListWithoutFolderEvent;
import com.taldevo.nimbusnote.material.v3.utils.loaders_helpers.FoldersListLoaderHelper;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import com.taldevo.nimbusnote.utils.list.FolderListItem;
import com.taldevo.nimbusnote.utils.SortType;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.Icicle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FoldersListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FoldersListFragment extends Fragment implements IFragmentIndex {
    private ListView listView;
    private Toolbar toolbar;
    private RelativeLayout rlToolbarContainer;
    /**
     * Guard that swallows the first onItemSelected after the spinner is set up, since setting the
     * adapter and selection fires that callback without user input.
     */
    private boolean isSpinnerInit;

    private ArrayList<SortListItem> spinnerToolbarData;

    @Icicle
    ArrayList<FolderListItem> folderList;
    /**
     * Expanded-folder snapshot taken in onStop and passed to the loader on every reload.
     */
    @Icicle
    ArrayList<String> openFoldersListHierarhyStates;

    /**
     * Not saved by Icepick; onCreate reads it again from the arguments each time.
     */
    MODE currMode;

    public static final String SEARCH_ARG = "search_arg";

    @Icicle
    String searchQuary;

    private EventBus eventBus;

    private FoldersListLoaderHelper foldersListLoaderHelper;

    /**
     * Search replaces the main content with a new instance in FOLDERS_SEARCH mode, which then
     * shows the search fragment when it resumes. The listener reports every item as handled.
     */
    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()){
                case R.id.menu_search:
                    ((IContentManager)getActivity()).setMainContent(FoldersListFragment.newInstance(MODE.FOLDERS_SEARCH));
                    break;
                case R.id.menu_add:
                    addNewFolder();
                    break;
            }
            return true;
        }
    };

    /**
     * Scroll callbacks drive the toolbar container's translation through the two animation helpers
     * near the end of the class.
     */
    private HidingListViewScrollListener hidingListViewScrollListener = new HidingListViewScrollListener() {
        @Override
        public void onHide() {
            showToolbarWithAnim();
        }

        @Override
        public void onShow() {
            hideToolbarWithAnim();
        }
    };

    @Override
    public int getFragmentIndex() {
        return 4;
    }

    /**
     * The mode is stored under "MODE" so that getMode can read it back after recreation.
     */
    public static FoldersListFragment newInstance(MODE mode) {
        FoldersListFragment fragment = new FoldersListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MODE", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Also stores the query under SEARCH_ARG; getMode uses it only when no query was restored.
     */
    public static FoldersListFragment newInstance(MODE mode, String searchQuary) {
        FoldersListFragment fragment = new FoldersListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_ARG, searchQuary);
        bundle.putSerializable("MODE", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken at attach time so that onResume and onStop can register and unregister.
        eventBus = App.getEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded so that a repeated resume does not register the same subscriber twice.
        if (!eventBus.isRegistered(this)) eventBus.register(this);
        // In search mode the search fragment is shown again on every resume, using the latest
        // query.
        if (isInSearchMode()) {
            showSearchFragment();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reset so that the next spinner setup again ignores its first selection callback.
        isSpinnerInit = false;
        // The open-folder state is captured here, so the next loadFolders call and the saved state
        // both carry it.
        openFoldersListHierarhyStates = foldersListLoaderHelper.getAllOpenFoldersHierarhy();
        if (eventBus.isRegistered(this)) eventBus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every @Icicle field into the bundle; onCreate restores them before reading
        // arguments.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // This runs after the Icepick restore, so when arguments exist, their mode is taken. Their
        // query is taken only when none was restored, so the user's typed text survives a
        // recreation.
        getMode();
    }

    private void getMode() {
        if (getArguments() != null) {
            currMode = (MODE) getArguments().getSerializable("MODE");
            if (searchQuary == null) searchQuary = getArguments().getString(SEARCH_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        View rootView = inflater.inflate(R.layout.fragment_folders_list_material, null, false);
        initUI(rootView);
        initListeners();
        return rootView;
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        listView = rootView.findViewById(R.id.list_view);
        rlToolbarContainer = rootView.findViewById(R.id.toolbar_container);
    }

    private void initListeners() {
        listView.setOnScrollListener(hidingListViewScrollListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here because it needs both the activity and the list view created in onCreateView.
        foldersListLoaderHelper = new FoldersListLoaderHelper(getActivity(), listView);
        init();
    }

    private boolean isInSearchMode() {
        return currMode == MODE.FOLDERS_SEARCH;
    }

    private void showSearchFragment() {
        Log.d("showSearchFragment", "searchQuary: " + searchQuary);
        ((IContentManager)getActivity()).setForegroundContent(SearchFoldersFragment.newInstance(searchQuary));
    }

    private void init() {
        initToolbar();
        //get list data
        updateList();
    }

    private void updateList() {
        updateList(null);
    }

    private void updateList(String excludedFolderGlobaId) {
        //add list header
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(createListHeader());
        }
        // The excluded id is null for a plain reload and a folder id when the event names one.
        foldersListLoaderHelper.loadFolders(openFoldersListHierarhyStates, excludedFolderGlobaId);
    }

    private void initToolbar(){
        ((IToolbarSupport)getActivity()).setDefaultDrawerToggle(toolbar);
        toolbar.setTitle("");
        ToolbarHelper.removeAllViews(toolbar);
        // Clearing the menu first keeps a repeated init from duplicating the add and search items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_folders_list_fragment_material);
        initDefaultToolbarMenu();
        addFolderListSortToolbarSpinner();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addFolderListSortToolbarSpinner() {
        spinnerToolbarData = new ArrayList<>();
        spinnerToolbarData = fillSortList();

        //add spinner view
        final View spinnerContainer = getActivity().getLayoutInflater().inflate(R.layout.toolbar_spinner, null, false);
        ViewGroup.LayoutParams paramsSC = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Removing earlier views means that a rebuild after sorting replaces the old spinner
        // instead of adding a second one.
        ToolbarHelper.removeAllViews(toolbar);
        ToolbarHelper.addView(toolbar, paramsSC, spinnerContainer);

        final Spinner toolbarSpinner = spinnerContainer.findViewById(R.id.toolbar_spinner);

        //shift the dropdown up by the toolbar height on pre-Lollipop devices (except API 14-15)
        if (DeviceUtils.isPreLollipop() && !DeviceUtils.isIceCreamSandvichV14_15()) {
            toolbarSpinner.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(getActivity(), 56));
        }
        // The listener and adapter are attached in a posted runnable, after the spinner is
        // attached. By then the fragment may be detached, which is why getActivity is checked.
        toolbarSpinner.post(new Runnable() {
            @Override
            public void run() {
                toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        if (!isSpinnerInit) {
                            isSpinnerInit = true;
                        } else {
                            isSpinnerInit = false;
                            sortFolders(position);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                //set spinner data and adapter
                if (getActivity() != null) {
                    toolbarSpinner.setAdapter(new FoldersListToolbarSpinnerAdapter(getActivity(), spinnerToolbarData));
                    //set current selection
                    toolbarSpinner.setSelection(getItemPositionBySortType());
                }
            }
        });
    }

    /**
     * Maps the shared sort type to a spinner position. It must match the order in fillSortList and
     * the cases in sortFolders, and an unmatched type gives 0.
     */
    private int getItemPositionBySortType(){
        int pos = 0;
        switch (Account.SORT_FOLDER_TYPE){
            case SortType.SORT_AZ:
                pos = 3;
                break;

            case SortType.SORT_ZA:
                pos = 4;
                break;

            case SortType.SORT_19:
                pos = 0;
                break;

            case SortType.SORT_91:
                pos = 1;
                break;

            case SortType.SORT_WITH_SUBFOLDERS:
                pos = 2;
                break;
        }
        return pos;
    }

    private void selectCurrentSortItem(Spinner spinner){
        spinner.setSelection(getItemPositionBySortType());
    }

    /**
     * Item order defines the spinner positions: 0 last added, 1 last updated, 2 with subfolders, 3
     * A to Z, 4 Z to A. The current sort item is flagged as selected.
     */
    private ArrayList fillSortList() {
        ArrayList<SortListItem> items = new ArrayList<SortListItem>();
        items.add(new SortListItem(getActivity().getString(R.string.text_last_added), false));
        items.add(new SortListItem(getActivity().getString(R.string.text_last_updated), false));
        items.add(new SortListItem(getActivity().getString(R.string.text_with_subfolders),false));
        items.add(new SortListItem(getActivity().getString(R.string.text_from_a_to_z),false));
        items.add(new SortListItem(getActivity().getString(R.string.text_from_z_to_a),false));
        int currPos = getItemPositionBySortType();
        items.get(currPos).setSelected(true);

        return items;
    }

    /**
     * For example, position 3 sets SORT_AZ and saves it under "sort_folder_type", and
     * getItemPositionBySortType then returns 3 again. The spinner is rebuilt so the adapter's
     * selected flag moves, and the list reloads with the new order.
     */
    private void sortFolders(int position) {
        switch (position) {
            case 0:
                Account.SORT_FOLDER_TYPE = SortType.SORT_19;
                break;
            case 1:
                Account.SORT_FOLDER_TYPE = SortType.SORT_91;
                break;
            case 2:
                Account.SORT_FOLDER_TYPE = SortType.SORT_WITH_SUBFOLDERS;
                break;
            case 3:
                Account.SORT_FOLDER_TYPE = SortType.SORT_AZ;
                break;
            case 4:
                Account.SORT_FOLDER_TYPE = SortType.SORT_ZA;
                break;
        }
        // Saved even when the position matched no case, in which case the previous type is written
        // back.
        App.getAppPreferences().putInt("sort_folder_type", Account.SORT_FOLDER_TYPE);
        addFolderListSortToolbarSpinner();
        updateList();
    }

    private void initDefaultToolbarMenu(){
        Menu menu = toolbar.getMenu();
        MenuItem addMenuItem = menu.findItem(R.id.menu_add);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        addMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        searchMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    private View createListHeader(){
        return getActivity().getLayoutInflater().inflate(R.layout.item_header_folders_list_material, null, false);
    }

    /**
     * Opening and closing the drawer both bring the toolbar fully back into view.
     */
    public void onEvent(NavigationDrawerStateEvent event) {
        switch (event.getState()) {
            case OPENED:
                showToolbarWithAnim();
                break;
            case CLOSED:
                showToolbarWithAnim();
                break;
        }
    }

    public void onEvent(UpdateFoldersListEvent event) {
        updateList();
    }

    public void onEvent(UpdateFoldersListWithoutFolderEvent event) {
        // Events without a folder id are ignored and trigger no reload.
        if (event.getFolderGlobalId() != null) {
            updateList(event.getFolderGlobalId());
        }
    }

    public void onEvent(SearchBoxTextChangedEvent event) {
        // Only the field changes; the search fragment picks up the new query at the next resume.
        searchQuary = event.getSearchQuery();
    }

    private void showToolbarWithAnim() {
        // Slides the container back to its resting place, decelerating as it arrives.
        rlToolbarContainer.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
    }

    private void hideToolbarWithAnim() {
        // Moves the container up by its own height so it leaves the screen, using the height at
        // the moment of the call.
        rlToolbarContainer.animate()
                .translationY(-rlToolbarContainer.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));
    }

    private void addNewFolder() {
        FolderOperator.addNewRootFolder(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public enum MODE implements Serializable {
        ALL_FOLDERS, FOLDERS_SEARCH
    }
}
