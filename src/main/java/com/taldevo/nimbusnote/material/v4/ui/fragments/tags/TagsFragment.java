/*
 * Shows the tag list in a panel and lets the user search, sort, create, rename and delete tags,
 * opening the notes of the chosen tag either in the second panel or in place. The presenter loads
 * tags and reports back through onTagsListLoaded and the other view callbacks. This class then
 * decides which tag stays selected, updates the adapter and, in the horizontal tablet first panel,
 * fills or hides the second panel. Toolbar setup runs in two steps: inflateToolbar sets the
 * navigation icon and menu for the panel mode, then loadToolbarsData wires the menu, the sort
 * checkmark, the tooltip and the search field that doubles as the title.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.tags;

import ablack13.blackhole_core.bus.Bus;
import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.KeyboardHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.lorretia.nimbusnote.fragment.notes.NotesFragment;

import com.bvblogic.nimbusnote.R;
import com.getbase.floatingactionbutton.CollapseFabMenuEvent;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.TooltipManager;
import com.taldevo.nimbusnote.material.v4.adapters.TagsListAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseAdapter;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.MultiPanelInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.ToolbarsStateInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.EditTextDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.fragments.preview.PreviewNoteFragment;
import com.taldevo.nimbusnote.material.v4.ui.menu.CreateTagItemMenuView;
import com.taldevo.nimbusnote.material.v4.ui.views.SearchToolbarEditText;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.recycler.ScrollingListener;
import com.taldevo.nimbusnote.material.v4.views.SnackbarCompat;
import com.taldevo.nimbusnote.utils.NameValidation;
import com.taldevo.nimbusnote.utils.SortTypeUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the presenter's view; isNeedFullScreenMode lets the multi-panel host show this panel
 * alone while no tag is selected.
 */
public class TagsFragment extends BasePanelFragment<TagsView, TagsPresenter> implements TagsView, MultiPanelInteraction.FullscreenOptionalPanel1 {

  private RecyclerView recyclerView;
  private TagsListAdapter adapter;
  /**
   * True while the search field is editable; showSearchBox and hideSearchBox only act when it is
   * false or true respectively, and onTagsListLoaded picks the selection differently while it is
   * set with a non-blank query.
   */
  private boolean isSearchMode;
  /**
   * Title of the tag whose notes are open; null means none is selected.
   */
  private String currentSelectedTag;
  /**
   * Placeholder shown when a search with a non-blank query leaves no tag selected.
   */
  private View llNoFindAnyFolderStub;
  private View emptyHolderView;

  /**
   * Title to scroll to after the next non-search list load; the delayed scroll clears it once it
   * runs.
   */
  private String scrollTag;
  private SearchToolbarEditText etSearch;

  private void setCurrentSelectedTag(String tagTitle) {
    this.currentSelectedTag = tagTitle;
  }

  /**
   * Action codes for the long-press menu; showContextMenu maps each label to one of these.
   */
  private final int CM_NEW_NOTE_WITH_TAG = 2;
  private final int CM_RENAME_TAG = 3;
  private final int CM_DELETE_TAG = 4;

  @Override
  public TagsPresenter createPresenter() {
    return new TagsPresenterImpl();
  }

  public static TagsFragment newInstance() {
    return new TagsFragment();
  }

  @Override
  protected boolean isNeedRetainInstance() {
    return true;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.v4_fragment_tags_list;
  }

  @Override
  public void initUI(View rootView) {
    emptyHolderView = rootView.findViewById(R.id.ll_empty_holder_view);
    recyclerView = rootView.findViewById(R.id.recyclerView);
    llNoFindAnyFolderStub = rootView.findViewById(R.id.ll_no_find_any_folders);
    configRecyclerView();
  }

  private void configRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // Scrolling hides or shows the host's toolbars through ToolbarsStateInteraction, so the host
    // context must implement it or the casts in onHideToolbar and onShowToolbar throw
    // ClassCastException.
    recyclerView.addOnScrollListener(new ScrollingListener(!DeviceUtils.isSmartScreen(getContext())) {
      @Override
      public void onHideToolbarContainer() {
        onHideToolbar();
      }

      @Override
      public void onShowToolbarContainer() {
        onShowToolbar();
      }
    });
    adapter = new TagsListAdapter(getContext(), clickListener);
    // The count callback is posted to the view so the placeholder changes on the UI thread; a
    // count of 0 shows it and any other count hides it.
    adapter.setOnDataChangedListener(count -> emptyHolderView.post(() -> emptyHolderView.setVisibility(count == 0 ? View.VISIBLE : View.GONE)));
    recyclerView.setAdapter(adapter);
  }

  private LazyRecyclerBaseAdapter.OnDoubleClickListener<TagObj> clickListener = new LazyRecyclerBaseAdapter.OnDoubleClickListener<TagObj>() {
    @Override
    public void onItemSingleClickListener(TagObj item) {
      // Closes the keyboard, if open, before the tag's notes are opened.
      if (KeyboardHelper.isVisible(getContext())) {
        KeyboardHelper.hide(getActivity());
      }
      openTagNotes(item.getTitle());
    }

    @Override
    public void onItemDoubleClickListener(TagObj item) {

    }

    @Override
    public void onItemLongClickListener(TagObj item) {
      showContextMenu(item);
    }
  };

  private void showContextMenu(TagObj tag) {
    // LinkedHashMap keeps insertion order, so the items array lists create, rename, delete in that
    // order, and the tapped label is looked up again to get its action code.
    Map<String, Integer> map = new LinkedHashMap<>();
    map.put(getString(R.string.text_create_new_note), CM_NEW_NOTE_WITH_TAG);
    map.put(getString(R.string.text_rename), CM_RENAME_TAG);
    map.put(getString(R.string.text_delete), CM_DELETE_TAG);

    Object[] objects = map.keySet().toArray();
    String[] items = new String[objects.length];
    for (int i = 0; i < objects.length; i++) {
      items[i] = (String) objects[i];
    }

    BaseDialogCompat.getIntance(getContext())
            .items(items)
            .itemsCallback((materialDialog, view, selectedPosition, charSequence) -> {
              // selectedPosition indexes items, for example position 1 gives the rename label and
              // so CM_RENAME_TAG.
              switch (map.get(items[selectedPosition])) {
                case CM_NEW_NOTE_WITH_TAG:
                  getPresenter().createNewNoteWithTag(tag.getTitle());
                  break;
                case CM_RENAME_TAG:
                  showRenameTagDialog(tag.getTitle());
                  break;
                case CM_DELETE_TAG:
                  showDeleteTagSnackbar(tag.getTitle());
                  break;
              }
            })
            .show();
  }

  private void showDeleteTagSnackbar(String tagTitle) {
    // Deletion is two-stage: the tag goes to trash when the snackbar appears, Undo restores it,
    // and any other dismissal erases it.
    SnackbarCompat.getInstance(
            getContext(),
            getString(R.string.tag_deleted, tagTitle))
            .addCallback(new Snackbar.Callback() {
              @Override
              public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // A timeout, swipe or replacement by another snackbar all count as non-action
                // dismissals and erase the tag; only the Undo tap keeps it.
                if (event != DISMISS_EVENT_ACTION) {
                  getPresenter().eraseTag(tagTitle);
                }
              }

              @Override
              public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                getPresenter().moveToTrashTag(tagTitle);
              }
            })
            .setAction(
                    R.string.text_undo, view -> getPresenter().restoreTag(tagTitle))
            .show();
  }

  private void showRenameTagDialog(String tagTitle) {
    EditTextDialogCompat.show(getActivity(), R.string.hint_title, tagTitle, newTagTitle -> {
      // Confirming the same title does nothing; a new title must pass NameValidation for tags
      // before the presenter renames.
      if (!tagTitle.equals(newTagTitle)) {
        if (new NameValidation(getContext()).isNameValidate(newTagTitle, "tag", null)) {
          getPresenter().renameTag(tagTitle, newTagTitle);
        }
      }
    });
  }

  private void onShowToolbar() {
    ((ToolbarsStateInteraction) getContext()).showToolbars();
  }

  private void onHideToolbar() {
    ((ToolbarsStateInteraction) getContext()).hideToolbars();
  }

  @Override
  public void loadContentData() {
    getPresenter().loadList();
  }

  private void showCreateTagTooltip() {
    // After a 1000 ms delay the tooltip is attempted only when the host implements
    // DrawerStateChangeInteraction and its drawer is closed.
    HandlerUtils.postDelayed(() -> {
      if (getContext() instanceof DrawerStateChangeInteraction
              && !((DrawerStateChangeInteraction) getContext()).isDrawerOpen()) {
        // The tooltip is marked as shown before the menu lookup, so if the toolbar, menu or add
        // item is missing it is still not attempted again.
        getPresenter().setCreateTagTooltipAsShowed();
        if (getToolbar2() != null) {
          Menu menu = getToolbar2().getMenu();
          if (menu != null) {
            MenuItem item = menu.findItem(R.id.menu_add);
            if (item != null) {
              TooltipManager.showTooltipForToolbar(item, R.string.tooltip_create_tag);
            }
          }
        }
      }
    }, 1000);

  }

  @Override
  public void inflateToolbar() {
    super.inflateToolbar();
    // Every mode loads the same tag menu into toolbar2; only the navigation icon differs: back
    // arrow for standalone and portrait second panel, menu icon for either first panel, none for
    // the horizontal second panel.
    switch (getPanelMode()) {
      case STANDALONE:
        inflatePhone();
        break;
      case PORTRAIT_TABLET_PANEL_1:
        inflateTabletPortraitPanel1();
        break;
      case PORTRAIT_TABLET_PANEL_2:
        inflateTabletPortraitPanel2();
        break;
      case HORIZONTAL_TABLET_PANEL_1:
        inflateTabletHorizontalPanel1();
        break;
      case HORIZONTAL_TABLET_PANEL_2:
        inflateTabletHorizontalPanel2();
        break;
      default:
        inflatePhone();
        break;
    }
  }

  private void inflatePhone() {
    toolbar1.removeAllViews();
    toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px);
    toolbar2.clearMenu();
    toolbar2.setMenu(R.menu.menu_tags_list_fragment_material);
  }

  private void inflateTabletPortraitPanel1() {
    toolbar1.removeAllViews();
    toolbar1.setNavigation(R.drawable.ic_menu_light_24px);
    toolbar2.clearMenu();
    toolbar2.setMenu(R.menu.menu_tags_list_fragment_material);
  }

  private void inflateTabletPortraitPanel2() {
    toolbar1.removeAllViews();
    toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px);
    toolbar2.clearMenu();
    toolbar2.setMenu(R.menu.menu_tags_list_fragment_material);
  }

  private void inflateTabletHorizontalPanel1() {
    toolbar1.removeAllViews();
    toolbar1.setNavigation(R.drawable.ic_menu_light_24px);
    toolbar2.clearMenu();
    toolbar2.setMenu(R.menu.menu_tags_list_fragment_material);
  }

  private void inflateTabletHorizontalPanel2() {
    toolbar1.removeAllViews();
    toolbar1.setNavigation(null, null);
    toolbar2.clearMenu();
    toolbar2.setMenu(R.menu.menu_tags_list_fragment_material);
  }

  @Override
  public void loadToolbarsData() {
    super.loadToolbarsData();
    switch (getPanelMode()) {
      case STANDALONE:
        initPhone();
        break;
      case PORTRAIT_TABLET_PANEL_1:
        initTabletPortraitPanel1();
        break;
      case PORTRAIT_TABLET_PANEL_2:
        initTabletPortraitPanel2();
        break;
      case HORIZONTAL_TABLET_PANEL_1:
        initTabletHorizontalPanel1();
        break;
      case HORIZONTAL_TABLET_PANEL_2:
        initTabletHorizontalPanel2();
        break;
      default:
        initPhone();
        break;
    }
    // Relies on toolbar2's menu already holding the tag menu set in inflateToolbar; the add item's
    // action view gets the add-tag dialog as its handler.
    MenuItem addTagItem = getToolbar2().getMenu().findItem(R.id.menu_add);
    if (addTagItem != null) {
      CreateTagItemMenuView menuView = ((CreateTagItemMenuView) addTagItem.getActionView());
      menuView.init(this::showAddTagDialog);
    }
    selectCurrentTagsSortInToolbar();
    // The create-tag tooltip is queued only until the presenter records it as shown.
    if (!getPresenter().isShowedCreateTagTooltip()) {
      showCreateTagTooltip();
    }
    initSearchEditText();
  }

  private void initSearchEditText() {
    // Inflated with the toolbar for layout params but not attached, because toolbar1.addView
    // attaches it below.
    View toolbarSearchView = LayoutInflater.from(getContext())
            .inflate(R.layout.v4_view_search_toolbar_edit_text, toolbar1.getToolbar(), false);
    etSearch = toolbarSearchView.findViewById(R.id.et_search_edit_text);
    etSearch.setText(getPresenter().getSearchQuery());
    etSearch.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {
      @Override
      public void onTextChanged(String query) {
        getPresenter().searchQuery(query);
      }

      @Override
      public void onQueryChanged(String query) {
        KeyboardHelper.hide(getActivity());
        getPresenter().searchQuery(query);
      }
    });
    toolbar1.addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), toolbarSearchView);
    // Flipping then calling the opposite method restores the previous mode on a rebuilt toolbar:
    // if search was off, the flag becomes true and hideSearchBox shows the title; if search was
    // on, it becomes false and showSearchBox reopens the field.
    isSearchMode = !isSearchMode;
    if (isSearchMode) {
      hideSearchBox();
    } else {
      showSearchBox();
    }
    // Sort codes 1 and 2 are the same values selectCurrentTagsSortInToolbar reads back to mark A–Z
    // and Z–A.
    toolbar2.setOnMenuItemClick(item -> {
      switch (item.getItemId()) {
        case R.id.menu_search:
          showSearchBox();
          break;
        case R.id.menu_close:
          hideSearchBox();
          break;
        case R.id.menu_add:
          showAddTagDialog();
          break;
        case R.id.menu_sort_az:
          ((TagsPresenter) getPresenter()).changeTagsSort(1);
          break;
        case R.id.menu_sort_za:
          ((TagsPresenter) getPresenter()).changeTagsSort(2);
          break;
      }
    });
  }

  private void showSearchBox() {
    // Entering search hides add, search and sort and shows only close; the menu must contain all
    // four items or the setVisible calls throw.
    if (!isSearchMode) {
      isSearchMode = true;
      Menu menu = toolbar2.getMenu();
      MenuItem closeMenuItem = menu.findItem(R.id.menu_close);
      MenuItem addMenuItem = menu.findItem(R.id.menu_add);
      MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
      MenuItem sortMenuItem = menu.findItem(R.id.menu_sort);

      closeMenuItem.setVisible(true);
      addMenuItem.setVisible(false);
      searchMenuItem.setVisible(false);
      sortMenuItem.setVisible(false);

      // Restores the presenter's saved query, with the cursor moved to its end when it is not
      // blank.
      etSearch.setTypeface(null, Typeface.NORMAL);
      etSearch.setEnabled(true);
      etSearch.setText(getPresenter().getSearchQuery());
      if (StringUtils.isNotEmptyWithTrim(getPresenter().getSearchQuery())) {
        etSearch.setSelection(getPresenter().getSearchQuery().length());
      }
      etSearch.setVisibility(View.VISIBLE);
      etSearch.requestFocus();
      // The keyboard is shown after a 10 ms delay, once the field has requested focus.
      HandlerUtils.postDelayed(() -> KeyboardHelper.show(getContext()), 10);
    }
  }

  private void hideSearchBox() {
    // Leaving search turns the field back into a bold, disabled title and clears the presenter's
    // query, which removes the filter.
    if (isSearchMode) {
      isSearchMode = false;

      Menu menu = toolbar2.getMenu();
      MenuItem closeMenuItem = menu.findItem(R.id.menu_close);
      MenuItem addMenuItem = menu.findItem(R.id.menu_add);
      MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
      MenuItem sortMenuItem = menu.findItem(R.id.menu_sort);

      addMenuItem.setVisible(true);
      searchMenuItem.setVisible(true);
      sortMenuItem.setVisible(true);
      closeMenuItem.setVisible(false);

      etSearch.setTypeface(null, Typeface.BOLD);
      etSearch.setEnabled(false);
      etSearch.setText(R.string.text_tags_explorer_activity);
      getPresenter().searchQuery("");
      KeyboardHelper.hide(etSearch);

      // The no-results placeholder only belongs to search, so it is hidden on exit.
      if (llNoFindAnyFolderStub.getVisibility() != View.GONE) {
        llNoFindAnyFolderStub.setVisibility(View.GONE);
      }
    }
  }

  private void initPhone() {
    toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
    toolbar1.setOnMenuItemClick(onToolbarMenuItemClick);
  }

  private void initTabletPortraitPanel1() {
    // In the first panel the navigation icon toggles the drawer, so the activity must implement
    // DrawerStateChangeInteraction.
    toolbar1.setNavigationOnIcoClickListener(() -> ((DrawerStateChangeInteraction) getActivity()).changeDrawerLayoutState());
    toolbar1.setOnMenuItemClick(onToolbarMenuItemClick);
  }

  private void initTabletPortraitPanel2() {
    toolbar1.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
    toolbar1.setOnMenuItemClick(onToolbarMenuItemClick);
  }

  private void initTabletHorizontalPanel1() {
    toolbar1.setNavigationOnIcoClickListener(() -> ((DrawerStateChangeInteraction) getActivity()).changeDrawerLayoutState());
    toolbar2.setOnMenuItemClick(onToolbarMenuItemClick);
  }

  private void initTabletHorizontalPanel2() {
    toolbar2.setOnMenuItemClick(onToolbarMenuItemClick);
  }

  private void selectCurrentTagsSortInToolbar() {
    int icoRes;
    // Picks the checkmark icon that matches the theme.
    if (ThemeUtils.isDarkTheme()) {
      icoRes = R.drawable.ic_actionbar_donewhite;
    } else {
      icoRes = R.drawable.ic_actionbar_done;
    }

    Menu menu = toolbar2.getMenu();
    MenuItem itemSortAZ = menu.findItem(R.id.menu_sort_az);
    MenuItem itemSortZA = menu.findItem(R.id.menu_sort_za);
    // Both icons are cleared first so only the active sort is marked; a sort value other than 1 or
    // 2 leaves neither marked.
    itemSortAZ.setIcon(null);
    itemSortZA.setIcon(null);
    switch (SortTypeUtil.getTagSort()) {
      case 1:
        itemSortAZ.setIcon(icoRes);
        break;
      case 2:
        itemSortZA.setIcon(icoRes);
        break;
    }
  }

  private ToolbarLayoutView.OnMenuItemClick onToolbarMenuItemClick = item -> {
    switch (item.getItemId()) {
      case R.id.menu_add:
        break;
      case R.id.menu_sort_az:
        break;
      case R.id.menu_sort_za:
        break;
    }
  };

  @Override
  public void onDestroyView() {
    // The toolbar references are dropped with the view because this instance is retained and would
    // otherwise keep the old toolbars.
    super.onDestroyView();
    toolbar1 = null;
    toolbar2 = null;
  }

  private void showAddTagDialog() {
    // A new tag is created only if its name passes NameValidation for tags.
    EditTextDialogCompat.show(getActivity(), R.string.hint_title, R.string.text_add_tag_change_tags_activity, null, text -> {
      if (new NameValidation(getContext()).isNameValidate(text, "tag", null)) {
        getPresenter().createNewTag(text);
      }
    });
  }

  /**
   * Linear scan with exact, case-sensitive matching; tagTitle must not be null since equals is
   * called on it.
   */
  private boolean containsTagTitle(List<TagObj> tags, String tagTitle) {
    for (TagObj tag : tags) {
      if (tagTitle.equals(tag.getTitle())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onTagsListLoaded(List<TagObj> tags) {
    // With a non-blank search query the selection is kept only if it is among the results,
    // otherwise it moves to the first result, or to null when nothing matched.
    if (isSearchMode && StringUtils.isNotEmptyWithTrim(getPresenter().getSearchQuery())) {
      if (tags.size() > 0) {
        if (getCurrentTag() == null) {
          setCurrentSelectedTag(tags.get(0).getTitle());
        } else if (!containsTagTitle(tags, getCurrentTag())) {
          setCurrentSelectedTag(tags.get(0).getTitle());
        }
      } else {
        setCurrentSelectedTag(null);
      }
      adapter.setSelection(getCurrentTag());
      adapter.swapItems(getPresenter().getSearchQuery(), tags);
      // In the horizontal first panel the selected tag's notes fill the second panel, and with no
      // selection that panel is hidden.
      if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
        if (getCurrentTag() != null) {
          openTagNotes(getCurrentTag());
          getPanelInteraction().showPanel2();
        } else {
          getPanelInteraction().hidePanel2();
        }
      }
      // No selected tag after a search means nothing matched, so the no-results placeholder is
      // shown.
      if (getCurrentTag() == null) {
        if (llNoFindAnyFolderStub.getVisibility() != View.VISIBLE) {
          llNoFindAnyFolderStub.setVisibility(View.VISIBLE);
        }
      } else {
        if (llNoFindAnyFolderStub.getVisibility() != View.GONE) {
          llNoFindAnyFolderStub.setVisibility(View.GONE);
        }
      }
    } else {
      // Outside search, an empty list clears the selection, and a selection the presenter reports
      // as trashed or removed moves to the first tag; getCurrentTag may be null when passed.
      if (tags.size() == 0) {
        setCurrentSelectedTag(null);
      } else if (getPresenter().checkIfTagInTrashOrRemoved(getCurrentTag()) && tags.size() > 0) {
        setCurrentSelectedTag(tags.get(0).getTitle());
      }
      adapter.setSelection(getCurrentTag());
      adapter.swapItems(tags);
      if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
        if (getCurrentTag() != null) {
          openTagNotes(getCurrentTag());
          getPanelInteraction().showPanel2();
        } else {
          getPanelInteraction().hidePanel2();
        }
      }
      // Scrolls one row above the target so it appears second: a tag at position 5 scrolls to 4
      // with offset 0, while position 0 stays 0.
      if (StringUtils.isNotEmpty(scrollTag)) {
        HandlerUtils.postDelayed(() -> {
          int position = adapter.getItemByTitle(scrollTag);
          if (position > 0) {
            position -= 1;
          }
          ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
          scrollTag = null;
        }, 150);
      }
      if (llNoFindAnyFolderStub.getVisibility() != View.GONE) {
        llNoFindAnyFolderStub.setVisibility(View.GONE);
      }
    }
  }

  private void openTagsNotesWithPreview(String tagTitle, String noteGlobalId) {
    // Delayed by 10 ms; the horizontal first panel gets a notes list plus a preview of the note,
    // other modes replace the first panel with the notes list in preview mode.
    HandlerUtils.postDelayed(() -> {
      if (getPanelMode() == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {
        NotesFragment notesList = NotesFragment.newTagNotesWithPreviewModeInstance(tagTitle, noteGlobalId, false);
        PreviewNoteFragment previewNoteFragment = PreviewNoteFragment.newInstance(noteGlobalId, false);
        getPanelInteraction().setTwoPanels(notesList, previewNoteFragment);
      } else {
        getPanelInteraction().setPanel1(NotesFragment.newTagNotesWithPreviewModeInstance(tagTitle, noteGlobalId, false));
      }
    }, 10);
  }

  private void openTagNotes(String tagTitle) {
    // The selection is always recorded, but only the two tablet first-panel modes open notes here;
    // other modes return after storing it.
    setCurrentSelectedTag(tagTitle);
    switch (getPanelMode()) {
      case PORTRAIT_TABLET_PANEL_1:
        ((MultiPanelInteraction) getContext()).setPanel2(NotesFragment.newTagNotesModeInstance(getCurrentTag()));
        break;
      case HORIZONTAL_TABLET_PANEL_1:
        // An attached NotesFragment in the second panel is reused and reloaded only when its tag
        // differs, otherwise a new notes fragment replaces the panel.
        Fragment panel2 = ((MultiPanelInteraction) getContext()).getPanel2();
        if (panel2 != null &&
                panel2.isAdded() &&
                panel2 instanceof NotesFragment) {
          if (((NotesFragment) panel2).getCurrentTagId() == null ||
                  !((NotesFragment) panel2).getCurrentTagId().equals(getCurrentTag())) {
            ((NotesFragment) panel2).loadTagNotes(getCurrentTag());
          }
        } else {
          ((MultiPanelInteraction) getContext()).setPanel2(NotesFragment.newTagNotesModeInstance(getCurrentTag()));
        }
        break;
    }
  }

  @Override
  public String getCurrentTag() {
    return currentSelectedTag;
  }

  @Override
  public void changeBasisVisibility(boolean isVisible) {
    // INVISIBLE rather than GONE keeps the view's layout space; tapping it posts
    // CollapseFabMenuEvent on the bus.
    View view = getView().findViewById(R.id.fab_basis);
    if (view != null) {
      view.setOnClickListener(v -> Bus.post(new CollapseFabMenuEvent()));
      view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public void onTagsSortChanged() {
    ((DrawerStateChangeInteraction) getActivity()).collapseDrawer();
    selectCurrentTagsSortInToolbar();
    getPresenter().loadList();
  }

  @Override
  public void onCurrentTagChanged(String tag) {
    setCurrentSelectedTag(tag);
    adapter.setSelection(tag);
  }

  @Override
  public void onNewTagCreated(String tag) {
    ((DrawerStateChangeInteraction) getActivity()).collapseDrawer();
    // For a tag the presenter can find, it becomes the selection and the scroll target for the
    // next load, and on large screens its notes open at once; the list reloads either way.
    TagObj tagObj = getPresenter().getTag(tag);
    if (tagObj != null) {
      setCurrentSelectedTag(tag);
      adapter.setSelection(tag);
      scrollTag = tagObj.getTitle();
      if (DeviceUtils.isLargeScreen(getContext())) {
        openTagNotes(tag);
      }
    }
    getPresenter().loadList();
  }

  @Override
  public void onNewNoteCreated(String noteGlobalId) {
    OpenFragmentManager.openEditor(this, noteGlobalId);
  }

  @Override
  public boolean isNeedFullScreenMode() {
    // The panel wants full screen while no tag is selected.
    return getCurrentTag() == null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case OpenFragmentManager.EDITOR_REQUEST_CODE:
          if (data != null) {
            // The editor returns the note's global id; a found note that is not possibly in trash
            // and has at least one tag opens its first tag's notes with that note previewed.
            String globalId = data.getStringExtra("note_global_id");
            NoteObj noteObj = getPresenter().getNote(globalId);
            if (noteObj != null
                    && !noteObj.realmGet$isMaybeInTrash()
                    && noteObj.getTagsList().size() > 0) {
              openTagsNotesWithPreview((String) noteObj.getTagsList().get(0), noteObj.realmGet$globalId());
            }
          }
          break;
      }
    }
  }

  @Override
  public boolean onBackPressed() {
    // The field is enabled only in search mode, so Back first leaves search and consumes the
    // event.
    if (etSearch != null && etSearch.isEnabled()) {
      hideSearchBox();
      return true;
    }
    return super.onBackPressed();
  }
}
