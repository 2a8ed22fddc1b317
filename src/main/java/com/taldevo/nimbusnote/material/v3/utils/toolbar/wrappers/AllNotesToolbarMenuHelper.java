/*
 * Builds the toolbar for a notes list screen: a menu with sort orders, list view modes and a
 * search entry, plus a spinner that switches the shown folder or tag. The constructor picks a
 * folder or tag loader by mode, and the base class's init() then calls initToolbar, which clears
 * the toolbar, inflates the menu, wires the items and adds the spinner. Menu clicks write the
 * chosen sort or view mode into static Account fields and preferences, redraw the check icons and
 * post an event-bus message so the list reloads. Spinner selections store the chosen folder or tag
 * and replace the main content with a new list fragment.
 */
package com.taldevo.nimbusnote.material.v3.utils.toolbar.wrappers;

import android.annotation.TargetApi;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.os.Build;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v3.activities.PhoneStubActivity;
import com.taldevo.nimbusnote.material.v3.adapters.NotesListFromFolderToolbarSpinnerAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.NotesListFromTagToolbarSpinnerAdapter;
import com.taldevo.nimbusnote.material.v3.fragments.AllNotesListFragment;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.interfaces.IToolbarSupport;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.ToolTipManager;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.AllNotesListTypeChangedEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateNotesListEvent;
import com.taldevo.nimbusnote.material.v3.utils.loaders.TagsListLoader;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import co.lorretia.core.utils.AppPreferences;
import com.taldevo.nimbusnote.utils.AsyncTaskLoaders.FolderListLoader;
import com.taldevo.nimbusnote.utils.TagListItemOld;
import com.taldevo.nimbusnote.utils.list.FolderListItem;
import com.taldevo.nimbusnote.material.v3.utils.Fragments;
import com.taldevo.nimbusnote.utils.SortType;

import java.util.ArrayList;

public class AllNotesToolbarMenuHelper extends BaseToolbarMenuHelper {
    /**
     * Items for the toolbar spinner, as returned by whichever loader the mode selected: folder
     * items in folder mode, tag items in tag mode; the raw type lets either kind be held.
     */
    private ArrayList spinnerToolbarData;
    private FolderListLoader folderListLoader;
    private TagsListLoader tagsListLoader;
    /**
     * Mode decides which loader exists, whether a drawer toggle is set and which spinner
     * initToolbar builds.
     */
    private AllNotesListFragment.MODE currMode;

    /**
     * Shared by both spinner listeners to swallow the selection callback that setting an adapter
     * fires; it starts false and becomes true on that first callback, so only later callbacks act.
     */
    private boolean isSpinnerInit;

    public AllNotesToolbarMenuHelper(NimbusActivity activity, Toolbar toolbar, String currentFolder, String currentTag, AllNotesListFragment.MODE currMode) {
        super(activity, toolbar);
        this.currMode = currMode;
        // Only one loader is created: tagsListLoader in TAG_NOTES mode, folderListLoader in every
        // other mode including search, which matches the spinner method initToolbar picks for the
        // same mode.
        if (currMode == AllNotesListFragment.MODE.TAG_NOTES)
            tagsListLoader = new TagsListLoader(currentTag, getActivity());
        else
            folderListLoader = new FolderListLoader(currentFolder, getActivity());
    }

    @Override
    protected void initToolbar() {
        // Search mode gets no drawer toggle; in the other modes the activity must implement
        // IToolbarSupport or this cast throws.
        if (currMode != AllNotesListFragment.MODE.SEARCH_NOTES)
            ((IToolbarSupport) getActivity()).setDefaultDrawerToggle(toolbar);

        // Title, custom views and old menu are cleared first so calling this again on the same
        // toolbar does not stack a second spinner or duplicate menu items.
        toolbar.setTitle("");
        ToolbarHelper.removeAllViews(toolbar);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_all_notes_fragment_material);
        // Must run after inflateMenu, since the menu setup looks items up by id and would get null
        // from an empty menu.
        initToolbarMenu();
        if (currMode == AllNotesListFragment.MODE.TAG_NOTES) {
            addNoteListFromTagToolbarSpinner();
        }
        else {
            addNoteListFromFolderToolbarSpinner();
        }
    }

    @Override
    protected void initToolbarMenu() {
        initSortMenu();
        initNotesViewModeMenu();
    }

    /**
     * Binds the shared click listener and marks the active sort with a check icon; it is rerun
     * after each sort change so the check moves to the new item.
     */
    private void initSortMenu() {
        // this method initialise sort menu of the toolbar
        Menu menu = toolbar.getMenu();
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        MenuItem sortReminderMenuItem = menu.findItem(R.id.menu_reminders_sort);
        MenuItem sortTodoListMenuItem = menu.findItem(R.id.menu_todo_list_sort);
        MenuItem sort91MenuItem = menu.findItem(R.id.menu_91_sort);
        MenuItem sort19MenuItem = menu.findItem(R.id.menu_19_sort);
        MenuItem sortAZMenuItem = menu.findItem(R.id.menu_az_sort);
        MenuItem sortZAMenuItem = menu.findItem(R.id.menu_za_sort);
        MenuItem sortDateAddedMenuItem = menu.findItem(R.id.menu_date_added_sort);

        // Every icon is cleared before one is set, so after a rerun exactly one item, or none,
        // shows the check.
        sortReminderMenuItem.setIcon(null);
        sortTodoListMenuItem.setIcon(null);
        sort19MenuItem.setIcon(null);
        sort91MenuItem.setIcon(null);
        sortAZMenuItem.setIcon(null);
        sortZAMenuItem.setIcon(null);
        sortDateAddedMenuItem.setIcon(null);

        searchMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        sortReminderMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        sortTodoListMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        sort19MenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        sort91MenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        sortAZMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        sortZAMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);
        sortDateAddedMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);

        int icoRes;
        // The check icon variant is chosen to suit the current light or dark theme.
        if (ThemeUtils.isDarkTheme()) icoRes = R.drawable.ic_actionbar_donewhite;
        else
            icoRes = R.drawable.ic_actionbar_done;

        // A sort value not matched by any case leaves every sort item without a check.
        switch (Account.SORT_NOTE_TYPE) {
            case SortType.SORT_AZ:
                sortAZMenuItem.setIcon(icoRes);
                break;
            case SortType.SORT_ZA:
                sortZAMenuItem.setIcon(icoRes);
                break;
            case SortType.SORT_19:
                sort19MenuItem.setIcon(icoRes);
                break;
            case SortType.SORT_91:
                sort91MenuItem.setIcon(icoRes);
                break;
            case SortType.SORT_REMINDERS:
                sortReminderMenuItem.setIcon(icoRes);
                break;
            case SortType.SORT_DATE_CREATED:
                sortDateAddedMenuItem.setIcon(icoRes);
                break;
            case SortType.SORT_TODO_LISTS:
                sortTodoListMenuItem.setIcon(icoRes);
                break;
        }
    }

    /**
     * One listener serves every menu item: ids map either to a SortType constant or to a view mode
     * number from 1 to 7. It always returns true so the click counts as handled; an unmatched id
     * does nothing.
     */
    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_search:
                    // Search opens PhoneStubActivity, naming the search list fragment in the
                    // "current_fragment" extra, and swaps the default transition for a fade.
                    Intent intent = new Intent(getActivity(), PhoneStubActivity.class);
                    intent.putExtra("current_fragment", Fragments.SEARCH_NOTES_LIST);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(com.taldevo.backup.R.anim.abc_fade_in, com.taldevo.backup.R.anim.abc_fade_out);
                    break;
                case R.id.menu_reminders_sort:
                    sortNotes(SortType.SORT_REMINDERS);
                    break;
                case R.id.menu_todo_list_sort:
                    sortNotes(SortType.SORT_TODO_LISTS);
                    break;
                case R.id.menu_91_sort:
                    sortNotes(SortType.SORT_91);
                    break;
                case R.id.menu_19_sort:
                    sortNotes(SortType.SORT_19);
                    break;
                case R.id.menu_date_added_sort:
                    sortNotes(SortType.SORT_DATE_CREATED);
                    break;
                case R.id.menu_az_sort:
                    sortNotes(SortType.SORT_AZ);
                    break;
                case R.id.menu_za_sort:
                    sortNotes(SortType.SORT_ZA);
                    break;
                case R.id.menu_list_views_note_title_preview:
                    // These view mode numbers must match the cases in initNotesViewModeMenu, e.g.
                    // the title-only item is 3 in both places, or the check lands on the wrong
                    // item.
                    changeNotesListViewMode(1);
                    break;
                case R.id.menu_list_views_note_title_preview_right:
                    changeNotesListViewMode(2);
                    break;
                case R.id.menu_list_views_note_title_only:
                    changeNotesListViewMode(3);
                    break;
                case R.id.menu_list_views_note_title_desc_preview:
                    changeNotesListViewMode(4);
                    break;
                case R.id.menu_list_views_note_title_desc_preview_right:
                    changeNotesListViewMode(5);
                    break;
                case R.id.menu_list_views_note_plates:
                    changeNotesListViewMode(6);
                    break;
                case R.id.menu_list_views_note_title_desc:
                    changeNotesListViewMode(7);
                    break;
            }
            return true;
        }
    };

    /**
     * Same pattern as initSortMenu for the list view modes: bind the listener, clear all icons,
     * check the item whose number equals Account.NOTES_LIST_VIEW_MODE.
     */
    private void initNotesViewModeMenu() {
        Menu menu = toolbar.getMenu();
        MenuItem viewTitlePreviewItem = menu.findItem(R.id.menu_list_views_note_title_preview);
        MenuItem viewTitlePreviewRightItem = menu.findItem(R.id.menu_list_views_note_title_preview_right);
        MenuItem viewTitleOnlyItem = menu.findItem(R.id.menu_list_views_note_title_only);
        MenuItem viewTitleDescPreviewItem = menu.findItem(R.id.menu_list_views_note_title_desc_preview);
        MenuItem viewTitleDescPreviewRightItem = menu.findItem(R.id.menu_list_views_note_title_desc_preview_right);
        MenuItem viewPlatesItem = menu.findItem(R.id.menu_list_views_note_plates);
        MenuItem viewTitleDescItem = menu.findItem(R.id.menu_list_views_note_title_desc);

        viewTitlePreviewItem.setOnMenuItemClickListener(onMenuItemClickListener);
        viewTitlePreviewRightItem.setOnMenuItemClickListener(onMenuItemClickListener);
        viewTitleOnlyItem.setOnMenuItemClickListener(onMenuItemClickListener);
        viewTitleDescPreviewItem.setOnMenuItemClickListener(onMenuItemClickListener);
        viewTitleDescPreviewRightItem.setOnMenuItemClickListener(onMenuItemClickListener);
        viewPlatesItem.setOnMenuItemClickListener(onMenuItemClickListener);
        viewTitleDescItem.setOnMenuItemClickListener(onMenuItemClickListener);

        viewTitlePreviewItem.setIcon(null);
        viewTitlePreviewRightItem.setIcon(null);
        viewTitleOnlyItem.setIcon(null);
        viewTitleDescPreviewItem.setIcon(null);
        viewTitleDescPreviewRightItem.setIcon(null);
        viewPlatesItem.setIcon(null);
        viewTitleDescItem.setIcon(null);

        int icoRes;
        if (ThemeUtils.isDarkTheme()) icoRes = R.drawable.ic_actionbar_donewhite;
        else
            icoRes = R.drawable.ic_actionbar_done;

        // A stored mode outside 1 to 7 leaves no item checked.
        switch (Account.NOTES_LIST_VIEW_MODE) {
            case 1:
                viewTitlePreviewItem.setIcon(icoRes);
                break;
            case 2:
                viewTitlePreviewRightItem.setIcon(icoRes);
                break;
            case 3:
                viewTitleOnlyItem.setIcon(icoRes);
                break;
            case 4:
                viewTitleDescPreviewItem.setIcon(icoRes);
                break;
            case 5:
                viewTitleDescPreviewRightItem.setIcon(icoRes);
                break;
            case 6:
                viewPlatesItem.setIcon(icoRes);
                break;
            case 7:
                viewTitleDescItem.setIcon(icoRes);
                break;
        }

        // The tooltip shows only when the tutorial preference is true and an account counts as
        // entered; because this method reruns after each view mode change, the tooltip call
        // happens then too.
        if (App.getAppPreferences().getBoolean("NimbusNote_3.0_tutorial", false) && isAccountEntered()) {
            showNotesListViewModeToolTip();
        }
    }

    private void showNotesListViewModeToolTip(){
        ToolTipManager.showNotesListViewModeToolTip(activity);
    }

    /**
     * Offline accounts always count as entered; otherwise both the stored email and password must
     * be non-null. E.g. an online account with an email but no password gives false.
     */
    private boolean isAccountEntered() {
        boolean isEnteredAccount = true;
        AppPreferences appPreferences = App.getAppPreferences();
        boolean isOfflineAccount = appPreferences.getBoolean("is_offline_account", false);
        String userName = appPreferences.getString("user_email", null);
        String userPass = appPreferences.getString("user_password", null);

        if ((!isOfflineAccount) && (userName == null || userPass == null))
            isEnteredAccount = false;

        return isEnteredAccount;
    }

    /**
     * Updates the in-memory sort, persists it under "sort_note_type", redraws the checks, then
     * posts UpdateNotesListEvent so subscribers reload the list in the new order.
     */
    private void sortNotes(int type) {
        Account.SORT_NOTE_TYPE = type;
        App.getAppPreferences().putInt("sort_note_type", type);
        initSortMenu();

        App.getEventBus().post(new UpdateNotesListEvent());
    }

    /**
     * Same sequence for view mode: static field, "notes_list_view_mode" preference, check icons,
     * then AllNotesListTypeChangedEvent for subscribers.
     */
    private void changeNotesListViewMode(int type) {
        Account.NOTES_LIST_VIEW_MODE = type;
        App.getAppPreferences().putInt("notes_list_view_mode", type);
        initNotesViewModeMenu();
        App.getEventBus().post(new AllNotesListTypeChangedEvent());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addNoteListFromFolderToolbarSpinner() {
        // The loader is called directly, so the items are loaded on the calling thread before the
        // spinner is built; the empty list is replaced by the loader's result.
        spinnerToolbarData = new ArrayList<>();
        spinnerToolbarData = folderListLoader.loadInBackground();

        // Inflated without a parent so its size comes from paramsSC: wrap content in width, full
        // toolbar height.
        View spinnerContainer = getActivity().getLayoutInflater().inflate(R.layout.toolbar_spinner, null, false);
        final ViewGroup.LayoutParams paramsSC = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ToolbarHelper.removeAllViews(toolbar);
        ToolbarHelper.addView(toolbar, paramsSC, spinnerContainer);

        final Spinner toolbarSpinner = spinnerContainer.findViewById(R.id.toolbar_spinner);
        // The dropdown is shifted up by 56 dp only when isPreLollipop is true and
        // isIceCreamSandvichV14_15 is false; the 250 dp width applies whenever
        // isIceCreamSandvichV14_15 is false.
        if (DeviceUtils.isPreLollipop() && !DeviceUtils.isIceCreamSandvichV14_15())
            toolbarSpinner.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(getActivity(), 56));
        if (!DeviceUtils.isIceCreamSandvichV14_15())
            toolbarSpinner.setDropDownWidth(DeviceUtils.getRealPixelsFromDp(getActivity(), 250));

        // Listener and adapter are set in a runnable posted to the spinner, after it has been
        // added to the toolbar; setting the adapter fires the first onItemSelected, which
        // isSpinnerInit absorbs.
        toolbarSpinner.post(new Runnable() {
            @Override
            public void run() {
                toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // the first selection comes from setting the adapter, not from the user
                        if (!isSpinnerInit) {
                            isSpinnerInit = true;
                        } else {
                            // After a user pick the flag returns to false, so the next callback is
                            // again treated as the adapter's initial one.
                            isSpinnerInit = false;
                            // Choosing a folder clears the last open tag in both the static field
                            // and preferences, so the FOLDER_NOTES list that replaces the main
                            // content shows that folder only.
                            Account.LAST_OPEN_TAG = null;
                            Account.LAST_OPEN_FOLDER = ((FolderListItem) adapterView.getItemAtPosition(i)).getGlobalId();
                            App.getAppPreferences().putString("last_open_tag", Account.LAST_OPEN_TAG);
                            App.getAppPreferences().putString("last_open_folder", Account.LAST_OPEN_FOLDER);
                            ((IContentManager) getActivity()).setMainContent(AllNotesListFragment.newInstance(AllNotesListFragment.MODE.FOLDER_NOTES));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                // The adapter is skipped when getActivity() returns null at the time the runnable
                // runs.
                if (getActivity() != null)
                    toolbarSpinner.setAdapter(new NotesListFromFolderToolbarSpinnerAdapter(getActivity(), spinnerToolbarData));
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addNoteListFromTagToolbarSpinner() {
        // Tag variant of the folder spinner: items come from the tag loader and a selection opens
        // a TAG_NOTES list.
        spinnerToolbarData = new ArrayList<>();
        spinnerToolbarData = tagsListLoader.loadInBackground();

        View spinnerContainer = getActivity().getLayoutInflater().inflate(R.layout.toolbar_spinner, null, false);
        final ViewGroup.LayoutParams paramsSC = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ToolbarHelper.removeAllViews(toolbar);
        ToolbarHelper.addView(toolbar, paramsSC, spinnerContainer);

        final Spinner toolbarSpinner = spinnerContainer.findViewById(R.id.toolbar_spinner);
        // Before Lollipop, outside the devices where isIceCreamSandvichV14_15 is true, the
        // dropdown is shifted up by 56 dp and made 250 dp wide.
        if (DeviceUtils.isPreLollipop() && !DeviceUtils.isIceCreamSandvichV14_15()) {
            toolbarSpinner.setDropDownVerticalOffset(-DeviceUtils.getRealPixelsFromDp(getActivity(), 56));
            toolbarSpinner.setDropDownWidth(DeviceUtils.getRealPixelsFromDp(getActivity(), 250));
        }
        if (!DeviceUtils.isIceCreamSandvichV14_15())
            toolbarSpinner.setDropDownWidth(DeviceUtils.getRealPixelsFromDp(getActivity(), 250));
        toolbarSpinner.post(new Runnable() {
            @Override
            public void run() {
                toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (!isSpinnerInit) {
                            isSpinnerInit = true;
                        } else {
                            // The tag is stored by its title rather than an id, and the last open
                            // folder is left unchanged.
                            Account.LAST_OPEN_TAG = ((TagListItemOld) adapterView.getItemAtPosition(i)).getTitle();
                            App.getAppPreferences().putString("last_open_tag", Account.LAST_OPEN_TAG);
                            ((IContentManager) getActivity()).setMainContent(AllNotesListFragment.newInstance(AllNotesListFragment.MODE.TAG_NOTES));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

            }
        });
        // Adapter built from the loaded tag items, skipped when getActivity() returns null.
        if (getActivity() != null)
            toolbarSpinner.setAdapter(new NotesListFromTagToolbarSpinnerAdapter(getActivity(), spinnerToolbarData));

    }
}
