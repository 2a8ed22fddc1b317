/*
 * Shows the tags list with a toolbar that holds a sort spinner and add and search menu items. Mode
 * and an optional search query come from the arguments, and the query is also kept across
 * recreation by Icepick. onCreateView finds the views, onActivityCreated builds the loader helper
 * around the list view, and each onStart rebuilds the toolbar and reloads the tags, so the helper
 * must exist before onStart runs. Between onResume and onStop the fragment is registered on the
 * app event bus, whose events reload the list, toggle the empty panel, show the toolbar or track
 * the search text. In TAGS_SEARCH mode onResume puts a search fragment in the foreground.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.adapters.TagsListToolbarSpinnerAdapter;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.interfaces.IFragmentIndex;
import com.taldevo.nimbusnote.material.v3.interfaces.IToolbarSupport;
import com.taldevo.nimbusnote.material.v3.models.beans.SortListItem;
import com.taldevo.nimbusnote.material.v3.models.sdk.TagOperator;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import com.taldevo.nimbusnote.material.v3.utils.HidingListViewScrollListener;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NavigationDrawerStateEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NoTagsListStateEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.SearchBoxTextChangedEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateTagsListEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateTagsListWithoutTagEvent;
import com.taldevo.nimbusnote.material.v3.utils.loaders_helpers.TagsListLoaderHelper;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import com.taldevo.nimbusnote.utils.SortType;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.Icicle;

import java.util.ArrayList;

public class TagsListFragment extends Fragment implements IFragmentIndex {

    @Icicle
    String searchQuery;
    /**
     * Bundle key for the optional initial query; the mode is stored under the literal key "MODE".
     */
    private static final String SEARCH_ARG = "search_arg";
    public static TagsListFragment newInstance (MODE currMode) {
        return newInstance(currMode, null);
    }

    /**
     * The query is put into the bundle only when non-null, so getString in getMode then returns
     * null and searchQuery stays unset.
     */
    public static TagsListFragment newInstance (MODE currMode, String searchQueryArg) {
        TagsListFragment tagsFragment = new TagsListFragment();

        Bundle args = new Bundle();
        args.putSerializable("MODE", currMode);

        if(searchQueryArg != null) args.putSerializable(SEARCH_ARG, searchQueryArg);

        tagsFragment.setArguments(args);
        return tagsFragment;
    }

    MODE currMode;

    private EventBus eventBus;
    private TagsListLoaderHelper tagsListLoaderHelper;
    private RelativeLayout rlToolbarContainer;

    private Toolbar toolbar;
    private LinearLayout llNoTagsPanel;
    private ListView listView;

    private ArrayList<SortListItem> spinnerToolbarData;
    private boolean isSpinnerInit;


    @Override
    public int getFragmentIndex() {
        // Fixed index reported through IFragmentIndex; the tutorial fragment reports 0.
        return 5;
    }

    public enum MODE {
        ALL_TAGS, TAGS_SEARCH
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        eventBus = App.getEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check keeps a second register call from being made when onResume runs again without
        // an onStop in between.
        if(!eventBus.isRegistered(this)) eventBus.register(this);

        if(isInSearchMode()) {
            // Runs on every resume in search mode and passes the latest searchQuery, which may
            // have been changed by SearchBoxTextChangedEvent since creation.
            showSearchFragment();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events posted after onStop are no longer delivered, so the list is not reloaded and the
        // query is not updated while the fragment is stopped.
        if(eventBus.isRegistered(this)) eventBus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // This runs after the Icepick restore, so the argument value, or null, is taken only when
        // no searchQuery was restored.
        getMode(); // get currMode from bundle
    }


    /**
     * Get current mode state from bundle arguments
     */
    private void getMode () {
        if(getArguments() != null) {
            currMode = (MODE) getArguments().getSerializable("MODE");
            if(searchQuery == null) searchQuery = getArguments().getString(SEARCH_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent and not attached; the framework adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_tags_list_material, null, false);
        initUI(rootView);
        initListeners();
        return rootView;
    }

    private void initUI (View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        listView = rootView.findViewById(R.id.list_view);
        llNoTagsPanel = rootView.findViewById(R.id.ll_no_tags_frame);
        rlToolbarContainer = rootView.findViewById(R.id.toolbar_container);
    }

    private void initListeners () {
        // Hides or shows the toolbar container as the list scrolls; see the listener field below.
        listView.setOnScrollListener(hidingListViewScrollListener);;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here and not in onCreateView because it needs the activity and the list view,
        // which initUI has just found.
        tagsListLoaderHelper = new TagsListLoaderHelper(getActivity(), listView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the toolbar and list are rebuilt each time the fragment returns
        // to the screen.
        init();
    }

    private boolean isInSearchMode () {
        return currMode == MODE.TAGS_SEARCH;
    }

    /**
     * Requires the hosting activity to implement IContentManager, or the cast throws
     * ClassCastException.
     */
    private void showSearchFragment() {
        ((IContentManager)getActivity()).setForegroundContent(SearchTagsFragment.newInstance(searchQuery));
    }

    private void init () {
        initToolbar();
        updateList();
    }

    private void updateList () {
        // Passes null as the tag to leave out.
        updateList(null);
    }

    private void updateList(String exceptTag) {

        // The header is added only while the list has none, so repeated reloads from onStart and
        // events do not stack extra headers.
        if(listView.getHeaderViewsCount() == 0) listView.addHeaderView(createListHeader());
        tagsListLoaderHelper.loadTags(exceptTag);
    }

    public void onEvent (UpdateTagsListWithoutTagEvent updateTagsListWithoutTagEvent) {
        String tagTitle = updateTagsListWithoutTagEvent.getTagTitle();
        // An event with a null title is ignored and does not trigger a reload.
        if(tagTitle != null) updateList(tagTitle);
    }

    public void onEvent (SearchBoxTextChangedEvent event) {
        // Only stored; the new query is used the next time onResume shows the search fragment.
        this.searchQuery = event.getSearchQuery();
    }

    private void initToolbar() {
        ((IToolbarSupport)getActivity()).setDefaultDrawerToggle(toolbar);
        toolbar.setTitle("");

        // Views and menu items are cleared before inflating so that rebuilding on each onStart
        // does not add duplicates.
        ToolbarHelper.removeAllViews(toolbar);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_folders_list_fragment_material);

        initDefaultToolbarMenu();
        addTagsListSortToolbarSpinner();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addTagsListSortToolbarSpinner () {

        // Positions in this list must match the mapping in getItemPositionBySortType and
        // sortFolders: 0 last added, 1 last updated, 2 A to Z, 3 Z to A.
        spinnerToolbarData = new ArrayList<>();
        spinnerToolbarData = fillSortList();

        View spinnerContainer = getActivity().getLayoutInflater().inflate(R.layout.toolbar_spinner, null, false);
        ViewGroup.LayoutParams paramsSC = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Clears any earlier spinner, so a rebuild after a sort change leaves only one on the
        // toolbar.
        ToolbarHelper.removeAllViews(toolbar);
        ToolbarHelper.addView(toolbar, paramsSC, spinnerContainer);

        final Spinner toolbarSpinner = spinnerContainer.findViewById(R.id.toolbar_spinner);

        if(DeviceUtils.isPreLollipop() && !DeviceUtils.isIceCreamSandvichV14_15()) {
            // On pre-Lollipop devices other than API 14 and 15, the drop-down is moved up by 56dp,
            // converted to pixels for the device.
            toolbarSpinner.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(getActivity(), 56));
        }

        // The listener and adapter are set in a posted runnable, after the spinner has been added
        // to the toolbar.
        toolbarSpinner.post(new Runnable() {
            @Override
            public void run() {
                toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Selection callbacks alternate: the first one after the listener is set,
                        // which comes from setting the adapter and selection, only sets the flag;
                        // the next one resets the flag and sorts. sortFolders then builds a new
                        // spinner, whose first callback again only sets the flag.
                        if(!isSpinnerInit) isSpinnerInit = true;
                        else {
                            isSpinnerInit = false;
                            sortFolders(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // The fragment may be detached by the time the runnable runs, and getActivity then
                // returns null.
                if(getActivity() != null) {
                    toolbarSpinner.setAdapter(new TagsListToolbarSpinnerAdapter(getActivity(), spinnerToolbarData));
                    toolbarSpinner.setSelection(getItemPositionBySortType());
                }
            }
        });

    }

    private int getItemPositionBySortType () {
        int pos = 0;
        // Maps the stored sort type to a spinner position; for example SORT_AZ gives 2. A type not
        // listed leaves the position at 0.
        switch (Account.SORT_TAG_TYPE) {
            case SortType.SORT_AZ: {
                pos = 2;
                break;
            }
            case SortType.SORT_ZA: {
                pos = 3;
                break;
            }
            case SortType.SORT_19: {
                pos = 0;
                break;
            }
            case SortType.SORT_91: {
                pos = 1;
                break;
            }
        }

        return pos;
    }

    private ArrayList fillSortList () {
        ArrayList<SortListItem> items = new ArrayList<>();
        items.add(new SortListItem(getActivity().getString(R.string.text_last_added), false));
        items.add(new SortListItem(getActivity().getString(R.string.text_last_updated), false));
        items.add(new SortListItem(getActivity().getString(R.string.text_from_a_to_z), false));
        items.add(new SortListItem(getActivity().getString(R.string.text_from_z_to_a), false));

        int currPos = getItemPositionBySortType();
        // Marks the item for the current sort type as selected; the position is always 0 to 3, so
        // get cannot go out of range here.
        items.get(currPos).setSelected(true);

        return items;
    }

    private void sortFolders(int selectedItem) {

        // Inverse of getItemPositionBySortType; for example position 3 sets SORT_ZA. A position
        // outside 0 to 3 leaves the type unchanged, but it is still written to preferences.
        switch (selectedItem) {
            case 0: {
                Account.SORT_TAG_TYPE = SortType.SORT_19;
                break;
            }
            case 1: {
                Account.SORT_TAG_TYPE = SortType.SORT_91;
                break;
            }
            case 2: {
                Account.SORT_TAG_TYPE = SortType.SORT_AZ;
                break;
            }
            case 3: {
                Account.SORT_TAG_TYPE = SortType.SORT_ZA;
                break;
            }
        }
        // Saved under "sort_tag_type" as well as set on Account.
        App.getAppPreferences().putInt("sort_tag_type", Account.SORT_TAG_TYPE);

        // Update view
        addTagsListSortToolbarSpinner();
        // The spinner is rebuilt before the reload so the new sort type is shown as selected.
        updateList();
    }

    private void initDefaultToolbarMenu() {

        Menu menu = toolbar.getMenu();
        MenuItem addMenuItem = menu.findItem(R.id.menu_add);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);

        addMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        searchMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_search: {
                    ((IContentManager)getActivity()).setMainContent(TagsListFragment.newInstance(MODE.TAGS_SEARCH));
                    break;
                }
                case R.id.menu_add: {
                    addNewTag();
                    break;
                }
            }
            // Returns true for every item, including ids not handled above.
            return true;
        }
    };

    private View createListHeader () {
        return getActivity().getLayoutInflater().inflate(R.layout.item_header_folders_list_material, null, false);
    }

    public void onEvent (NavigationDrawerStateEvent navigationDrawerStateEvent) {
        // Both drawer states bring the toolbar back into view.
        switch (navigationDrawerStateEvent.getState()) {
            case OPENED: {
                showToolbarWithAnim();
                break;
            }
            case CLOSED: {
                showToolbarWithAnim();
                break;
            }
        }
    }

    public void onEvent (UpdateTagsListEvent updateTagsListEvent) {
        updateList();
    }

    public void onEvent (NoTagsListStateEvent noTagsListStateEvent) {
        switch (noTagsListStateEvent.getState()) {
            case HIDE: {
                // INVISIBLE keeps the panel's space in the layout, unlike GONE.
                llNoTagsPanel.setVisibility(View.INVISIBLE);
                break;
            }
            case NO_TAGS: {
                llNoTagsPanel.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Instance of a scroll listener which can track necessity of
     * the hide/show toolbar anim action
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

    private void hideNoTagsPanel () {
    }

    private void showNoTagsPanel () {
    }

    private void showToolbarWithAnim () {
        // Moves the container back to its laid-out position, slowing down toward the end.
        rlToolbarContainer.animate().translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
    }

    private void hideToolbarWithAnim () {
        // Moves the container up by its own height so it leaves the top edge, speeding up as it
        // goes; before layout the height is 0 and nothing moves.
        rlToolbarContainer.animate().translationY(-rlToolbarContainer.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));
    }

    private void addNewTag () {
        TagOperator.addNewTag(getActivity());
    }

}
