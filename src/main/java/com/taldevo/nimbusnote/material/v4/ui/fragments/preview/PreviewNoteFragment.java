/*
 * Shows a single note read-only inside a web-based preview widget, and wires the toolbars, header
 * panel and menus to a presenter that holds the note data and carries out actions. onCreate reads
 * the note id from the arguments. initUI binds the views and routes the widget's scroll-top,
 * one-column and save callbacks to the presenter. loadContentData sets the progress mode and
 * starts the HTML container. The widget then calls onPreviewViewReady, which asks the presenter to
 * load the note, and the presenter answers with onLoadNoteContent. When the widget reports
 * onContentLoaded, the stub is hidden and the menu is built, and updateNote can later swap the
 * shown note in place.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.preview;

import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.KeyboardHelper;
import ablack13.blackhole_core.utils.Logger;
import ablack13.bulletor.android.BulletorV21PreviewWebView;
import ablack13.bulletor.android.IBulletorPreviewWebView;
import ablack13.bulletor.android.commands.GetOuterHtmlCommand;
import ablack13.bulletor.android.commands.SetTopScrollCommand;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.UiThread;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.lorretia.nimbusnote.activities.OnePanelActivity;
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerView;
import co.lorretia.nimbusnote.utils.PdfCreator;
import co.lorretia.nimbusnote.views.colorselector.ColorSelectorDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.db.utils.TrashCheckerUtil;
import com.taldevo.nimbusnote.material.v4.interactions.OneToolbarInteraction;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.FolderChooseDialog;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.SharedLinkDialog;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.menu.AttachmentItemMenuView;
import com.taldevo.nimbusnote.material.v4.ui.menu.ReminderItemMenuView;
import com.taldevo.nimbusnote.material.v4.ui.menu.TodoItemMenuView;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.SecretModeManager;
import com.taldevo.nimbusnote.material.v4.views.PreviewToolbarBackToTopView;
import com.taldevo.nimbusnote.material.v4.views.SnackbarCompat;
import com.taldevo.nimbusnote.material.v4.views.preview_note_layout.header_layout.HeaderPreviewNoteViewLayoutV4;
import com.taldevo.nimbusnote.material.v4.views.preview_note_layout.progress_layout.ProgressLoadingLayout;
import com.taldevo.nimbusnote.utils.permission.PERMISSION;
import com.norneno.nimbussdk.net.exception.NoteIsEncryptedException;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The fragment is the view that the presenter drives and also the listener for every callback the
 * preview widget raises. initPreviewViewListeners registers these callbacks and
 * detachPreviewListeners clears them again in onDestroyView.
 */
public class PreviewNoteFragment
    extends BasePanelFragment<PreviewNoteView, PreviewNotePresenter>
    implements PreviewNoteView, IBulletorPreviewWebView.OnInitListener,
               IBulletorPreviewWebView.OnContentLoadedListener, IBulletorPreviewWebView.OnImageActionListener,
               IBulletorPreviewWebView.OnLinkClickListener, IBulletorPreviewWebView.OnScrollTypeListener,
               IBulletorPreviewWebView.OnPanelVisibilityListener {

  /**
   * The static intent helpers write these keys as extras, and getExtrasFromArguments reads them
   * back from the fragment arguments, so both sides must use the same strings, as must the literal
   * "note_global_id".
   */
  private static final String ARG_OPEN_TODOS_ARG = "arg_open_todos_arg";
  private static final String ARG_OPEN_FROM_TRASH_ARG = "arg_open_from_trash_arg";
  private static final String ARG_SEARCH_QUERY = "search_query";
  private static final String ARG_SEARCH_ITEM = "arg_search_item";

  private HeaderPreviewNoteViewLayoutV4 headerPanelView;
  private View stubView;
  private IBulletorPreviewWebView previewView;
  private ProgressLoadingLayout progressView;
  /**
   * Id of the note being shown. If it is null after reading the arguments, onCreate backs out.
   * updateNote replaces it in place without recreating the fragment.
   */
  private String noteGlobalId;

  /**
   * Defaults to true when the argument is absent. It only takes effect combined with the
   * presenter's stored setting in isOpenTodosAutomatically().
   */
  public boolean isOpenTodosAutomatically = true;
  private boolean isOpenFromTrash = false;
  /**
   * Returned to the presenter by isTodosShowed. It is reset to false on every argument read and
   * set to true inside the first header-measure callback of onLoadNoteContent.
   */
  public boolean isTodoFragmentOpened;
  /**
   * Request code for the PDF send activity. onActivityResult matches it and hides the keyboard
   * when that activity returns RESULT_OK.
   */
  private final int SHARE_PDF = 30988;

  private String searchQuery;
  private SearchItem searchItem;

  /**
   * Only the id is stored, so when read back the to-do flag falls back to true and the trash flag
   * to false.
   */
  public static PreviewNoteFragment newInstance(String noteGlobalId) {
    final PreviewNoteFragment fragment = new PreviewNoteFragment();
    Bundle args = new Bundle();
    args.putString("note_global_id", noteGlobalId);
    fragment.setArguments(args);
    return fragment;
  }

  public static PreviewNoteFragment newInstance(String noteGlobalId, boolean isOpenTodosAutomatically) {
    final PreviewNoteFragment fragment = new PreviewNoteFragment();
    Bundle args = new Bundle();
    args.putString("note_global_id", noteGlobalId);
    args.putBoolean(ARG_OPEN_TODOS_ARG, isOpenTodosAutomatically);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Writes the same keys as the fragment arguments, for callers that open the preview through an
   * Intent instead of building the fragment directly.
   */
  public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId) {
    baseIntent.putExtra("note_global_id", noteGlobalId);
  }

  public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId, boolean isOpenTodosAutomatically) {
    baseIntent.putExtra("note_global_id", noteGlobalId);
    baseIntent.putExtra(ARG_OPEN_TODOS_ARG, isOpenTodosAutomatically);
  }

  public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId, boolean isOpenTodosAutomatically,
                                           boolean isOpenFromTrash) {
    baseIntent.putExtra("note_global_id", noteGlobalId);
    baseIntent.putExtra(ARG_OPEN_TODOS_ARG, isOpenTodosAutomatically);
    baseIntent.putExtra(ARG_OPEN_FROM_TRASH_ARG, isOpenFromTrash);
  }

  /**
   * The note id comes from the search item, and the item itself is stored as a Serializable that
   * getExtrasFromArguments casts back. A null item throws NullPointerException on the first line.
   */
  public static void addExtrasToBaseIntentFromSearch(Intent baseIntent, String query, SearchItem note) {
    baseIntent.putExtra("note_global_id", note.noteGlobalId);
    baseIntent.putExtra(ARG_SEARCH_QUERY, query);
    baseIntent.putExtra(ARG_SEARCH_ITEM, note);
  }

  @Override
  public PreviewNotePresenter createPresenter() {
    return new PreviewNotePresenterImpl();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without a note id there is nothing to preview, so the fragment asks its activity to go back
    // straight away.
    if (!getExtrasFromArguments()) {
      getActivity().onBackPressed();
    }
  }

  /**
   * Returns true only when an id is available afterwards. With no arguments every field keeps its
   * current value, so a newly created fragment returns false.
   */
  private boolean getExtrasFromArguments() {
    if (getArguments() != null) {
      Bundle args = getArguments();
      noteGlobalId = args.getString("note_global_id");
      isOpenTodosAutomatically = args.getBoolean(ARG_OPEN_TODOS_ARG, true);
      isOpenFromTrash = args.getBoolean(ARG_OPEN_FROM_TRASH_ARG, false);
      isTodoFragmentOpened = false;
      // The search query and search item are null unless the note was opened through
      // addExtrasToBaseIntentFromSearch.
      searchQuery = args.getString(ARG_SEARCH_QUERY, null);
      searchItem = (SearchItem) args.getSerializable(ARG_SEARCH_ITEM);
    }
    return noteGlobalId != null;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.v4_fragment_preview_note;
  }

  @Override
  public void initUI(View rootView) {
    previewView = rootView.findViewById(R.id.preview_view);
    previewView.setOutputHtmlExportPath(AccountCompat.getNimbusNoteFolderPath());
    previewView.setDarkTheme(ThemeUtils.isDarkTheme());
    // Image scaling is enabled only on tablets, and there only when the presenter asks for it; on
    // other devices it is always off.
    previewView.setScaleImagesEnabled(isTablet() ? getPresenter().isNeedScaleImages() : false);
    // The widget keeps its scroll offset in the presenter through these three calls. So the
    // saveScrollTop, restoreScrollTop and clearScrollTop calls in onPanelPause, onPanelResume and
    // updateNote all act on presenter state.
    previewView.setScrollTopManager(new IBulletorPreviewWebView.ScrollTopManager() {
      @Override
      public void saveScrollTop(int top) {
        getPresenter().saveScrollTop(top);
      }

      @Override
      public int getScrollTop() {
        return getPresenter().getScrollTop();
      }

      @Override
      public void clearScrollTop() {
        getPresenter().clearScrollTop();
      }
    });
    // Uses the same condition as setTopActivityMargin, so the overlay margin inside the web
    // content and the header's top margin are always applied together.
    previewView.setNeedOverlayTopMargin(
        getContext() instanceof OnePanelActivity || DeviceUtils.isSmartScreen(getContext()));
    // The presenter owns the one-column flag. When it changes, onWebViewOneColumnModeChanged below
    // rebuilds the HTML container.
    previewView.setOneColumnModeManager(new IBulletorPreviewWebView.OneColumnModeManager() {
      @Override
      public void invertIsInOneColumnMode() {
        PreviewNoteFragment.this.getPresenter().invertWebViewOneColumnMode();
      }

      @Override
      public boolean isInOneColumnMode() {
        return PreviewNoteFragment.this.getPresenter().isWebViewOneColumnMode();
      }
    });
    // HTML saved by the widget goes straight to the presenter. If the widget cannot save, a long
    // toast is shown instead and nothing is stored.
    previewView.setOnSaveContentListener(new IBulletorPreviewWebView.OnSaveListener() {
      @Override
      public void onSaveContent(@NotNull String htmlContent) {
        PreviewNoteFragment.this.getPresenter().updateNoteContent(htmlContent);
      }

      @Override
      public void onSaveContentNotSupported() {
        Toast.makeText(getContext(), R.string.not_supported, Toast.LENGTH_LONG).show();
      }
    });
    stubView = rootView.findViewById(R.id.stub_view);
    progressView = rootView.findViewById(R.id.progress_view);
    headerPanelView = rootView.findViewById(R.id.header_view);

    // Runs after all four views are found, because initPreviewViewListeners also sets the retry
    // listener on progressView.
    initPreviewViewListeners();
    initHeaderPanelViewListeners();
    // Runs last because it changes headerPanelView's layout params.
    setTopActivityMargin();
  }

  @Override
  public void inflateToolbar() {
    super.inflateToolbar();
    // The header is re-bound to the current id each time the toolbar is rebuilt; updateNote
    // depends on this after it switches notes.
    headerPanelView.setNote(getCurrentNoteId());

    // In the second tablet panel the navigation icon is an expand icon, and loadToolbarsData makes
    // it open the note standalone. In every other mode it is a back arrow that goes back.
    switch (getPanelMode()) {
      case HORIZONTAL_TABLET_PANEL_2:
        getToolbar1().setNavigation(R.drawable.ic_expand_light_24px);
        break;
      default:
        getToolbar1().setNavigation(R.drawable.ic_arrow_back_light_24px);
        break;
    }

    getToolbar1().removeAllViews();
    getToolbar2().removeAllViews();
    // Notes in the trash get a separate menu. The check runs at inflate time, so the menu shows
    // the trash state as of the last inflateToolbar call.
    getToolbar2().setMenu(TrashCheckerUtil.isNoteInTrash(getCurrentNoteId()) ? R.menu
        .menu_preview_in_trash_material : R.menu.menu_preview_note_material);

    // A double click on this toolbar view scrolls the preview to offset 0. Before the content has
    // loaded, the command is skipped.
    PreviewToolbarBackToTopView toTopView = new PreviewToolbarBackToTopView(getContext());
    toTopView.setOnDoubleClickListener(() -> {
      if (previewView.isContentLoaded()) {
        previewView.execCommand(new SetTopScrollCommand(0));
      }
    });

    getToolbar1().removeAllViews();
    // The back-to-top view is the only child of toolbar 1 and fills it in both directions.
    getToolbar1().addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), toTopView);
  }

  @Override
  public void loadToolbarsData() {
    super.loadToolbarsData();
    // The whole body is guarded: any exception is sent to Crashlytics and its stack trace is
    // printed, which can leave the menu only partly configured.
    try {
      NoteObj note = getPresenter().getNote();
      // Returns early while the note is not loaded yet or the toolbars are gone. onContentLoaded
      // calls this method again once the content is in place.
      if (note == null || getToolbar1() == null || getToolbar2() == null) {
        return;
      }

      switch (getPanelMode()) {
        case HORIZONTAL_TABLET_PANEL_2:
          // Each navigation listener checks for an activity because the click can arrive after the
          // fragment has been detached.
          getToolbar1().setNavigationOnIcoClickListener(() -> {
            if (getActivity() != null) {
              OpenFragmentManager.openPreviewStandalone(this, getCurrentNoteId());
            }
          });
          getToolbar2().setOnMenuItemClick(getMenuClickListener());
          break;
        default:
          getToolbar1().setNavigationOnIcoClickListener(() -> {
            if (getActivity() != null) {
              getActivity().onBackPressed();
            }
          });
          getToolbar2().setOnMenuItemClick(getMenuClickListener());
          break;
      }

      // Trashed notes get none of the adjustments below, so their menu stays exactly as inflated.
      if (!TrashCheckerUtil.isNoteInTrash(getCurrentNoteId())) {
        Menu menu = getToolbar2().getMenu();

        // shown at the end: the dropdown when there is no reminder, otherwise the reminder item
        MenuItem menuItem = menu.findItem(R.id.menu_action_bar_reminder_dropdown);
        MenuItem todosItem = menu.findItem(R.id.menu_action_bar_todos);
        MenuItem attachmentsItem = menu.findItem(R.id.menu_action_bar_attachments);
        MenuItem editItem = menu.findItem(R.id.menu_action_bar_edit);
        MenuItem oneColumnItem = menu.findItem(R.id.menu_action_bar_one_column);
        MenuItem exportOuterHtml = menu.findItem(R.id.menu_export_outer_html);
        MenuItem getShareLinkItem = menu.findItem(R.id.menu_action_get_shared_link);
        MenuItem shareNoteItem = menu.findItem(R.id.menu_action_share_note);
        MenuItem shareAsPdf = menu.findItem(R.id.menu_action_share_as_pdf);
        MenuItem automaticTodoOpen = menu.findItem(R.id.menu_automatic_todo_open);
        MenuItem addToFavorites = menu.findItem(R.id.menu_action_bar_add_to_favorite);
        MenuItem removeFromFavorites = menu.findItem(R.id.menu_action_bar_remove_from_favorite);

        if (editItem != null) {
          // Edit is shown only when the note's edit flag is non-zero.
          editItem.setVisible(note.realmGet$editnote() != 0);
        }

        // Both reminder entries are hidden first. Later, menuItem re-shows exactly one of them:
        // the dropdown when no reminder exists, or the reminder item when one does.
        MenuItem reminderDropDown = menu.findItem(R.id.menu_action_bar_reminder_dropdown);
        if (reminderDropDown != null) {
          reminderDropDown.setVisible(false);
        }
        MenuItem reminderItem = menu.findItem(R.id.menu_action_bar_reminder);
        if (reminderItem != null) {
          reminderItem.setVisible(false);
        }

        // On Lollipop and later, "share note" is made visible when a server copy exists and "share
        // as PDF" when it does not. On older systems only the shared-link item is toggled, based
        // on whether a server copy exists.
        if (DeviceUtils.isLollipop()) {
          if (note.realmGet$existOnServer()) {
            if (shareNoteItem != null) {
              shareNoteItem.setVisible(true);
            }
          } else {
            if (shareAsPdf != null) {
              shareAsPdf.setVisible(true);
            }
          }
        } else {
          getShareLinkItem.setVisible(note.realmGet$existOnServer());
        }

        if (oneColumnItem != null) {
          oneColumnItem.setChecked(getPresenter().isWebViewOneColumnMode());
        }

        // The export-HTML and automatic to-do items are shown only while secret mode is unlocked.
        // Otherwise they keep the visibility set in the menu file.
        if (SecretModeManager.isUnlock()) {
          if (exportOuterHtml != null) {
            exportOuterHtml.setVisible(true);
          }

          if (automaticTodoOpen != null) {
            automaticTodoOpen.setVisible(true);
            automaticTodoOpen.setChecked(getPresenter().isAutomaticOpenTodoStateEnabled());
          }
        }

        // Each action view gets the note's global id and a click callback. The callback first
        // hides the keyboard and then opens the screen only if the presenter reports the note as
        // ready.
        if (todosItem != null) {
          TodoItemMenuView todoView = (TodoItemMenuView) todosItem.getActionView();
          if (todoView != null) {
            todoView.init(note.realmGet$globalId(), () -> {
              KeyboardHelper.hide(getActivity());
              if (getPresenter().isNoteReady()) {
                openTodos();
              }
            });
          }
        }

        // When a reminder exists, menuItem switches from the dropdown to the reminder item, and
        // that item's view dispatches by reminder type. Any type other than TIME, PLACE or PHONE
        // does nothing.
        ReminderObj reminder = getPresenter().getReminder();
        if (reminder != null) {
          menuItem = menu.findItem(R.id.menu_action_bar_reminder);
          if (menuItem != null) {
            ReminderItemMenuView reminderView = (ReminderItemMenuView) menuItem.getActionView();
            if (reminderView != null) {
              reminderView.init(
                  getCurrentNoteId(),
                  type -> {
                    KeyboardHelper.hide(getActivity());
                    switch (type) {
                      case TIME:
                        if (getPresenter().isNoteReady()) {
                          openTimeReminder();
                        }
                        break;
                      case PLACE:
                        if (getPresenter().isNoteReady()) {
                          openPlaceReminder();
                        }
                        break;
                      case PHONE:
                        if (getPresenter().isNoteReady()) {
                          openPhoneReminder();
                        }
                        break;
                    }
                  });
            }
          }
        }
        // Shows whichever item menuItem points to now: the dropdown or the reminder item.
        if (menuItem != null) {
          menuItem.setVisible(true);
        }

        if (attachmentsItem != null) {
          AttachmentItemMenuView attachmentsView = (AttachmentItemMenuView) attachmentsItem.getActionView();
          if (attachmentsView != null) {
            attachmentsView.init(note.realmGet$globalId(), () -> {
              KeyboardHelper.hide(getActivity());
              if (getPresenter().isNoteReady()) {
                openAttachments();
              }
            });
          }
        }
        // A favorite flag of exactly 1 shows "remove" and hides "add"; any other value does the
        // reverse. So when both items exist, only one of them is visible.
        if (note.realmGet$favorite() == 1) {
          if (removeFromFavorites != null) {
            removeFromFavorites.setVisible(true);
          }
          if (addToFavorites != null) {
            addToFavorites.setVisible(false);
          }
        } else {
          if (addToFavorites != null) {
            addToFavorites.setVisible(true);
          }
          if (removeFromFavorites != null) {
            removeFromFavorites.setVisible(false);
          }
        }
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
      e.printStackTrace();
    }
  }

  @Override
  public void loadContentData() {
    super.loadContentData();
    // Shows LOADING when the presenter reports the note as already downloaded and DOWNLOADING
    // otherwise. It then starts the container with this fragment as init listener, whose
    // onPreviewViewReady asks the presenter to load the note.
    progressView.setMode(
        getPresenter().isNoteDownloaded(getPresenter().getNote())
            ? ProgressLoadingLayout.MODE.LOADING
            : ProgressLoadingLayout.MODE.DOWNLOADING);
    previewView.initHtmlContainer(this);
  }

  @Override
  public boolean isPreviewContentLoaded() {
    // The null check lets the presenter ask before initUI has found the widget; in that case the
    // answer is false.
    return previewView != null && previewView.isContentLoaded();
  }

  @Override
  public void onLoadNoteContent(final String noteTitle, final String htmlContent, String highlightMatchesJson) {
    // The header height is measured first, and the content is then loaded with a top offset of
    // that height plus 8. For example, a 120-pixel header gives an offset of 128.
    headerPanelView.calculatePanelHeight(
        panelHeight -> {
          previewView.loadNoteContent(panelHeight + 8, htmlContent, getCurrentNoteId(), highlightMatchesJson);

          // To-dos open automatically only on smart screens, and only when the presenter agrees.
          // The flag below is set to true either way, so isTodosShowed reports true from the first
          // load onward.
          if (DeviceUtils.isSmartScreen(getContext()) ? getPresenter().checkIfNeedOpenTodos() : false) {
            OpenFragmentManager.openTodos(PreviewNoteFragment.this, getCurrentNoteId());
          }
          isTodoFragmentOpened = true;
        });
  }

  @Override
  public void onErrorReturn(Throwable throwable) {
    // For an encrypted note, the content already shown is also cleared. Any other error keeps the
    // content and shows the connection-error state, whose retry listener calls loadNote again.
    if (throwable instanceof NoteIsEncryptedException) {
      progressView.setMode(ProgressLoadingLayout.MODE.IS_ENCRYPTED_ERROR);
      previewView.clearNoteContent();
    } else {
      progressView.setMode(ProgressLoadingLayout.MODE.CONNECTION_ERROR);
    }
  }

  @Override
  public void onDownloadingNoteProgressChanged(final int progress, final int max) {
    if (progressView != null) {
      // Posted through the progress view so that setProgress runs on its UI thread, whichever
      // thread reports the progress.
      progressView.post(() -> progressView.setProgress(progress, max));
    }
  }

  @Override
  public boolean isOpenTodosAutomatically() {
    // Both the per-launch argument and the presenter's stored setting must be true.
    return isOpenTodosAutomatically && getPresenter().isAutomaticOpenTodoStateEnabled();
  }

  @Override
  public boolean isTodosShowed() {
    return isTodoFragmentOpened;
  }

  @Override
  public void changeBasisVisibility(boolean isVisible) {
    // The click listener is set again on every call. The button is made INVISIBLE rather than
    // GONE, so it keeps its space in the layout.
    View fabBasis = getView().findViewById(R.id.fab_basis);
    if (fabBasis != null) {
      fabBasis.setOnClickListener(v -> {
        getPresenter().invertBasis();
      });
      fabBasis.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public void onGetFolderSharedLink(String link) {
    SharedLinkDialog.show(getContext(), link);
  }

  @Override
  public void onNoteDeleted() {
    // Closes the screen only on screens that are not large, or inside a one-panel activity. In a
    // multi-panel large-screen layout the fragment stays where it is.
    if (!DeviceUtils.isLargeScreen(getContext()) || getContext() instanceof OnePanelActivity) {
      if (getActivity() != null) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
      }
    }
  }

  @Override
  public void onNoteParentFolderChanged() {
    // Sets the activity result to OK and redraws the header so it shows the new folder.
    getActivity().setResult(Activity.RESULT_OK);
    headerPanelView.invalidate();
  }

  @Override
  public void onNoteRestoredFromTrash() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.setResult(Activity.RESULT_OK);
      // Goes back when the note was opened from the trash, on screens that are not large, or in a
      // one-panel activity. Otherwise it only sets the result.
      if (isOpenFromTrash || !isLargeScreen() || activity instanceof OnePanelActivity) {
        activity.onBackPressed();
      }
    }
  }

  @Override
  public void onNoteErasedFromTrash() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.setResult(Activity.RESULT_OK);
      activity.onBackPressed();
    }
  }

  @Override
  public void onWebViewOneColumnModeChanged() {
    // Resetting both flags makes the widget treat itself as uninitialised. Re-running
    // initHtmlContainer then leads back to onPreviewViewReady and a full reload in the new column
    // mode.
    if (previewView != null) {
      previewView.setViewInit(false);
      previewView.setIsContentLoaded(false);
      previewView.initHtmlContainer(this);
    }
  }

  @Override
  public void invalidateToolbar() {
    // Skipped when the fragment is detached from its activity; otherwise the menu is rebuilt and
    // the header redrawn.
    if (getActivity() != null) {
      loadToolbarsData();
      if (headerPanelView != null) {
        headerPanelView.invalidate();
      }
    }
  }

  @Override
  public boolean isNoteOpenFromTrash() {
    return isOpenFromTrash;
  }

  @Override
  public void onAutomaticOpenTodoStateChanged() {
    invalidateToolbar();
  }

  @Override
  public boolean isLargeScreen() {
    return DeviceUtils.isLargeScreen(getContext());
  }

  @Override
  public SearchItem getSearchItem() {
    return searchItem;
  }

  @Override
  public String getSearchQuery() {
    return searchQuery;
  }

  /**
   * Most actions run only when the presenter reports the note as ready. Trash restore and erase,
   * shortcut, one-column, sharing, PDF, HTML export and the to-do toggle run without that check,
   * and unknown ids are ignored.
   */
  private ToolbarLayoutView.OnMenuItemClick getMenuClickListener() {
    return (item) -> {
      switch (item.getItemId()) {
        case R.id.menu_action_bar_time_reminder_list:
          if (getPresenter().isNoteReady()) {
            openTimeReminder();
          }
          break;
        case R.id.menu_action_bar_place_reminder_list:
          if (getPresenter().isNoteReady()) {
            openPlaceReminder();
          }
          break;
        case R.id.menu_action_bar_phone_reminder_list:
          if (getPresenter().isNoteReady()) {
            openPhoneReminder();
          }
          break;
        case R.id.menu_action_bar_note_color:
          if (getPresenter().isNoteReady()) {
            showChangeColorDialog();
          }
          break;
        case R.id.menu_action_bar_add_to_favorite:
          if (getPresenter().isNoteReady()) {
            addToFavorites();
          }
          break;
        case R.id.menu_action_bar_remove_from_favorite:
          if (getPresenter().isNoteReady()) {
            removeFromFavorites();
          }
          break;
        case R.id.menu_restore_from_trash:
          showRestoreNoteFromTrashDialog();
          break;
        case R.id.menu_erase_from_trash:
          showEraseNoteFromTrashDialog();
          break;
        case R.id.menu_action_bar_edit:
          if (getPresenter().isNoteReady()) {
            editNote();
          }
          break;
        case R.id.menu_action_bar_create_shortcut:
          createShortcut();
          break;
        case R.id.menu_action_bar_change_place:
          if (getPresenter().isNoteReady()) {
            changePlace();
          }
          break;
        case R.id.menu_action_bar_one_column:
          getPresenter().invertWebViewOneColumnMode();
          break;
        case R.id.menu_action_get_shared_link:
          shareNote();
          break;
        case R.id.menu_action_share_note:
          showChooseShareDialog();
          break;
        case R.id.menu_action_share_as_pdf:
          // PDF export needs Lollipop and a permissions interaction. exportNoteToPdf runs as the
          // callback of the storage permission request.
          if (DeviceUtils.isLollipop() && getPermissionsInteraction() != null) {
            getPermissionsInteraction().requestImportantPermission(this::exportNoteToPdf, PERMISSION.EXTERNAL_STORAGE);
          }
          break;
        case R.id.menu_action_bar_delete:
          if (getPresenter().isNoteReady()) {
            showDeleteNoteSbackbar();
          }
          break;
        case R.id.menu_export_outer_html:
          exportHtmlToFile();
          break;
        case R.id.menu_automatic_todo_open:
          getPresenter().invertAutomaticOpenTodoState();
          break;
      }
    };
  }

  /**
   * A LinkedHashMap keeps the labels in insertion order, so the list index the dialog returns maps
   * back through the label to an action code. Item 0 is the shared link; item 1, the PDF option,
   * exists only on Lollipop and later.
   */
  @TargetApi(21)
  private void showChooseShareDialog() {
    Map<String, Integer> map = new LinkedHashMap<>();
    map.put(getString(R.string.text_get_shared_link), 0);
    if (DeviceUtils.isLollipop()) {
      map.put(getString(R.string.share_as_pdf), 1);
    }

    Object[] objects = map.keySet().toArray();
    final String[] items = new String[objects.length];
    for (int i = 0; i < objects.length; ++i) {
      items[i] = (String) objects[i];
    }

    BaseDialogCompat.getIntance(getContext())
        .items(items)
        .itemsCallback((dialog, view, which, text) -> {
          switch (map.get(items[which])) {
            case 0:
              shareNote();
              break;
            case 1:
              if (getPermissionsInteraction() != null) {
                getPermissionsInteraction().requestImportantPermission(this::exportNoteToPdf, PERMISSION.EXTERNAL_STORAGE);
              }
              break;
          }
        })
        .show();
  }

  private void exportHtmlToFile() {
    // Only sends the command to the widget; nothing here waits for a result.
    previewView.execCommand(new GetOuterHtmlCommand());
  }

  @RequiresApi(21)
  private void exportNoteToPdf() {
    // An indeterminate progress dialog is built here, shown in onStart and dismissed on success or
    // on error.
    final MaterialDialog dialog = BaseDialogCompat.getIntance(getContext())
        .title(R.string.text_please_wait)
        .progress(true, 0)
        .build();
    final PdfCreator pdfCreator = new PdfCreator();
    NoteObj note = getPresenter().getNote();
    if (note != null) {
      // The cast requires the preview to be the V21 widget, which matches the API 21 requirement.
      // When no note is loaded, nothing happens and no dialog appears.
      pdfCreator.print((BulletorV21PreviewWebView) previewView, note.getTitle(), new PdfCreator.Callback() {
        @Override
        public void onStart() {
          if (dialog != null) {
            dialog.show();
          }
        }

        @Override
        public void onSuccessful(Uri uri) {
          if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
          }
          sharePdfFile(uri);
        }

        @Override
        public void onError() {
          if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
          }
          Toast.makeText(getContext(), R.string.note_export_failed, Toast.LENGTH_LONG).show();
        }
      });
    }
  }

  /**
   * Starts the send activity for a result with SHARE_PDF so onActivityResult can hide the keyboard
   * afterwards. No chooser is wrapped around the intent.
   */
  private void sharePdfFile(Uri uri) {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
    sendIntent.setType("application/pdf");
    startActivityForResult(sendIntent, SHARE_PDF);
  }


  private void showRestoreNoteFromTrashDialog() {
    // When the restore target is "root", the plain restore question is shown. Otherwise the folder
    // title is added with a question mark, which requires getFolder to return a folder for that
    // id.
    String newParentId = getPresenter().getAvailableForRestoreNoteParentId();
    BaseDialogCompat.getIntance(getContext())
        .content(
            "root".equals(newParentId) ? getString(R.string.restore_note) :
                getString(R.string.restore_note_to) + " " + getPresenter().getFolder(newParentId).getTitle() + "?"
        )
        .positiveText(getString(R.string.text_ok_change_tags_activity))
        .negativeText(getString(R.string.text_cancel))
        .positiveColorRes(R.color.primary)
        .negativeColorRes(R.color.primary)
        .onPositive((dialog, which) -> getPresenter().restoreNoteFromTrash(getCurrentNoteId()))
        .show();
  }

  private void showEraseNoteFromTrashDialog() {
    // Reads the note's title without a null check; this menu action is not gated on the note being
    // ready.
    BaseDialogCompat.getIntance(getContext())
        .content(getString(R.string.erase_note_from_trash, getPresenter().getNote().getTitle()))
        .positiveText(getString(R.string.text_ok_change_tags_activity))
        .negativeText(getString(R.string.text_cancel))
        .positiveColorRes(R.color.primary)
        .negativeColorRes(R.color.primary)
        .onPositive((dialog, which) -> getPresenter().eraseNoteFromTrash())
        .show();
  }

  private void editNote() {
    OpenFragmentManager.openEditor(this, getCurrentNoteId());
  }

  private void showChangeColorDialog() {
    // The dialog uses this fragment's note id field. The lambda returns null because it implements
    // a Kotlin function type whose Unit result must be returned explicitly from Java.
    ColorSelectorDialog.Companion.getForNoteInstance(getContext(), noteGlobalId, (color) -> {
      getPresenter().updateNoteColor(color);
      return null;
    }).show();
  }

  private void createShortcut() {
    getPresenter().createShortcut();
  }

  private void changePlace() {
    OpenFragmentManager.openChangePlace(this, getCurrentNoteId());
  }

  private void addToFavorites() {
    getPresenter().addToFavorites();
  }

  private void removeFromFavorites() {
    getPresenter().removeFromFavorites();
  }

  private void shareNote() {
    getPresenter().shareNote();
  }

  private void openTodos() {
    OpenFragmentManager.openTodos(this, getCurrentNoteId());
  }

  private void openChangeTags() {
    OpenFragmentManager.openChangeTags(this, getCurrentNoteId());
  }

  private void openNoteInfo() {
    OpenFragmentManager.openNoteInfo(this, getCurrentNoteId());
  }

  private void openTimeReminder() {
    OpenFragmentManager.openNoteTimeReminder(this, getCurrentNoteId());
  }

  private void openPlaceReminder() {
    OpenFragmentManager.openPlaceReminder(this, getCurrentNoteId());
  }

  private void openPhoneReminder() {
    OpenFragmentManager.openNotePhoneReminder(this, getCurrentNoteId());
  }

  private void openAttachments() {
    OpenFragmentManager.openAttachments(this, getCurrentNoteId());
  }

  /**
   * Besides the widget callbacks, the error retry on the progress view calls the presenter's
   * loadNote again.
   */
  private void initPreviewViewListeners() {
    previewView.setOnContentLoadedListener(this);
    previewView.setOnImageClickListener(this);
    previewView.setOnLinkClickListener(this);
    previewView.setOnScrollTypeListener(this);
    previewView.setPanelVisibilityListener(this);
    progressView.setErrorListener(
        () -> getPresenter().loadNote());
  }

  /**
   * Clears every listener that initPreviewViewListeners set, so the widget and progress view no
   * longer hold this fragment as a listener.
   */
  private void detachPreviewListeners() {
    previewView.setOnImageClickListener(null);
    previewView.setOnLinkClickListener(null);
    previewView.setOnScrollTypeListener(null);
    previewView.setOnContentLoadedListener(null);
    previewView.setPanelVisibilityListener(null);
    progressView.setErrorListener(null);
  }

  private void initHeaderPanelViewListeners() {
    // Every header action except note info waits for the presenter to report the note as ready.
    headerPanelView.setOnItemClickListener(type -> {
      switch (type) {
        case CHANGE_FOLDER:
          if (getPresenter().isNoteReady()) {
            showNoteChangeFolderDialog();
          }
          break;
        case OPEN_TODOS:
          if (getPresenter().isNoteReady()) {
            openTodos();
          }
          break;
        case CHANGE_TAGS:
          if (getPresenter().isNoteReady()) {
            openChangeTags();
          }
          break;
        case NOTE_INFO:
          openNoteInfo();
          break;
      }
    });
  }

  private void onToolbarShow() {
    // The context must implement OneToolbarInteraction, otherwise the cast throws. The shared
    // toolbar slides back to translation 0 and slows down at the end.
    View toolbarContainer = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
    if (toolbarContainer != null) {
      toolbarContainer.animate()
          .translationY(0)
          .setInterpolator(new DecelerateInterpolator(2));
    }
  }

  private void onToolbarHide() {
    View toolbarContainer = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
    if (toolbarContainer != null) {
      // Slides up by the toolbar's full height so it moves off the top edge; for example, a
      // 56-pixel toolbar ends at translationY -56.
      toolbarContainer.animate()
          .translationY(-toolbarContainer.getHeight())
          .setInterpolator(new AccelerateInterpolator(2));
    }
  }

  private void setTopActivityMargin() {
    // Applies only in a one-panel activity or on a smart screen. The header is pushed down by the
    // action bar height plus one pixel, so if the attribute does not resolve the margin is just 1.
    if (getContext() instanceof OnePanelActivity || DeviceUtils.isSmartScreen(getContext())) {
      int topMarginPx = 0;

      TypedValue tv = new TypedValue();
      if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
        // Converts the theme dimension to pixels; for example, 56dp at density 3 gives 168, and
        // the margin becomes 169.
        topMarginPx = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
      }

      // The cast requires the header to sit inside a RelativeLayout.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerPanelView.getLayoutParams();
      params.topMargin = topMarginPx + 1;
      headerPanelView.setLayoutParams(params);
    }
  }

  @Override
  public void onDestroyView() {
    if (previewView != null) {
      // Listeners are detached before the widget is torn down, and the init and loaded flags are
      // reset, so no callback reaches this fragment during destruction.
      detachPreviewListeners();
      previewView.setViewInit(false);
      previewView.setIsContentLoaded(false);
      previewView.destroyDrawingCache();
      previewView.onDestroy();
    }
    super.onDestroyView();
  }

  @Override
  public void onPanelPause() {
    super.onPanelPause();
    if (previewView != null) {
      // The scroll offset is written to the presenter before the widget's timers pause.
      previewView.saveScrollTop();
      previewView.pauseTimers();
    }
  }

  @Override
  protected boolean isNeedRetainInstance() {
    return true;
  }

  @Override
  public void onPanelResume() {
    super.onPanelResume();
    // The scroll position is restored only when the widget is initialised and its content has
    // loaded; otherwise this step is skipped. The presenter is then told that the panel has
    // resumed.
    previewView.resumeTimers();
    if (previewView != null && previewView.isViewInit() && previewView.isContentLoaded()) {
      previewView.restoreScrollTop();
    }
    getPresenter().onPostResumeTrigger();
  }

  @Override
  public String getCurrentNoteId() {
    return noteGlobalId;
  }

  private void setCurrentNoteId(String currentNoteId) {
    noteGlobalId = currentNoteId;
  }

  /**
   * Shows a different note without recreating the fragment. The id must be replaced before
   * inflateToolbar and loadNote, because both read getCurrentNoteId; clearing the loaded flag
   * makes scroll-to-top and scroll restore wait for the new content.
   */
  public void updateNote(final String noteGlobalId) {
    Logger.d("updateNote", "currentNoteId::" + noteGlobalId);
    previewView.saveScrollTop();
    previewView.clearScale();
    previewView.clearScrollTop();
    previewView.setIsContentLoaded(false);
    setCurrentNoteId(noteGlobalId);
    getPresenter().onPostResumeTrigger();
    inflateToolbar();
    getPresenter().loadNote();
  }

  @UiThread
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only RESULT_OK is handled. After the editor returns, the search query and item are cleared,
    // so the presenter no longer gets search context from getSearchQuery and getSearchItem.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case SHARE_PDF:
          KeyboardHelper.hide(getActivity());
          break;
        case OpenFragmentManager.EDITOR_REQUEST_CODE:
          searchQuery = null;
          searchItem = null;
        default:
          break;
      }
    }
  }

  //*********************************************************************************************
  // Listeners
  // ********************************************************************************************

  @Override
  public void onStartLoadingNote() {
    // The stub covers the preview while the note loads; onContentLoaded hides it again.
    stubView.setVisibility(View.VISIBLE);
    progressView.setMode(ProgressLoadingLayout.MODE.LOADING);
  }

  @Override
  public void onStartDownloadingNote() {
    stubView.setVisibility(View.VISIBLE);
    progressView.setMode(ProgressLoadingLayout.MODE.DOWNLOADING);
    // The loaded flag is cleared here, so scroll-to-top and scroll restore hold off until the
    // downloaded content has loaded.
    previewView.setIsContentLoaded(false);
  }

  @Override
  public void onPreviewViewReady() {
    Logger.d("PreviewNoteFragment", "onPreviewViewReady");
    getPresenter().loadNote();
  }

  @Override
  public View getStubView() {
    return stubView;
  }

  @Override
  public void onContentLoaded() {
    // Posted so the menu rebuild and stub hiding run on the UI thread. The menu is built here
    // because loadToolbarsData returns early until the note exists.
    progressView.post(() -> {
      loadToolbarsData();
      stubView.setVisibility(View.INVISIBLE);
      progressView.setMode(ProgressLoadingLayout.MODE.FINISHED);
    });
  }

  @Override
  public void onImageClick(String path, ArrayList<String> imagePaths) {
    // Passes the clicked path, the widget's full list of image paths and the presenter's original
    // image paths to the viewer.
    OpenFragmentManager.openImageViewer(
        this,
        ImageViewerView.MODE.PREVIEW,
        getCurrentNoteId(),
        path,
        imagePaths,
        getPresenter().getOriginalOcrImageLocalPaths(),
        11142);
  }

  @Override
  public void onLinkClick(String url) {
    openUrlInBrowser(url);
  }

  @Override
  public void onScrollTypeChanged(IBulletorPreviewWebView.OnScrollTypeListener.TYPE type) {
    // Scrolling up shows the shared toolbar and scrolling down hides it; any other type is
    // ignored.
    switch (type) {
      case UP:
        onToolbarShow();
        break;
      case DOWN:
        onToolbarHide();
        break;
    }
  }

  @Override
  public void onPanelVisibilityChanged(boolean isVisible) {
    // The header follows the widget's panel visibility reports.
    headerPanelView.changeVisibility(isVisible);
  }

  public void showStubView() {
    stubView.setVisibility(View.VISIBLE);
  }

  private void showNoteChangeFolderDialog() {
    // The folder dialog opens at the note's current parent, and the chosen id is passed to the
    // presenter.
    FolderChooseDialog.show(getContext(), getPresenter().getNote().realmGet$parentId(), parentId -> {
      getPresenter().changeNoteFolder(parentId);
    });
  }

  private void showDeleteNoteSbackbar() {
    // The note is moved to the trash as soon as the snackbar appears, not when it closes. Undo
    // restores it using the id captured when the snackbar was created.
    NoteObj note = getPresenter().getNote();
    if (note != null) {
      final String noteId = note.realmGet$globalId();
      SnackbarCompat.getInstance(
          getContext(),
          getString(R.string.text_note_deleted, note.getTitle()))
          .addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
              super.onShown(snackbar);
              getPresenter().moveNoteToTrash();
            }
          })
          .setAction(R.string.text_undo, view -> {
            getPresenter().restoreNoteFromTrash(noteId);
          })
          .show();
    }
  }

  private void openUrlInBrowser(String url) {
    // Link clicks from the preview are handed to OpenFragmentManager to open in a web browser.
    OpenFragmentManager.openUrlInWebBrowser(this, url);
  }
}
