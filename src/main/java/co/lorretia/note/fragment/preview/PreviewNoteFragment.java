/*
 * Shows one note read-only in a web-view-based preview, with a header panel, a progress/stub
 * overlay and two host toolbars, and leaves data work to the presenter. The note id and flags come
 * from the fragment arguments in onCreate; initUI wires the views and listeners; loadContentData
 * sets the progress mode and initialises the web view container. onPreviewViewReady asks the
 * presenter to load the note, onLoadNoteContent pushes the content into the web view, and
 * onContentLoaded hides the stub and fills the toolbars. Menu, header and web-view events go to
 * presenter calls or OpenFragmentManager screens, and their results return through
 * onActivityResult and the view callbacks. The encrypt and decrypt flows share the keyDialog
 * field.
 */
package co.lorretia.note.fragment.preview;

import ablack13.bulletor.android.BulletorV21PreviewWebView;
import ablack13.bulletor.android.IBulletorPreviewWebView;
import ablack13.bulletor.android.commands.GetOuterHtmlCommand;
import ablack13.bulletor.android.commands.LockScrollNotifyCommand;
import ablack13.bulletor.android.commands.MarkerHighlightCommand;
import ablack13.bulletor.android.commands.MarkerMoveToElementCommand;
import ablack13.bulletor.android.commands.SetTopScrollCommand;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import co.lorretia.core.base.ui.activity.base.BaseOnePanelActivity;
import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.interaction.OneToolbarInteraction;
import co.lorretia.core.interaction.ReplaceTransactionInteraction;
import co.lorretia.core.interaction.ShowStubViewInteraction;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.crypt.SelectCryptKeyDialog;
import co.lorretia.nimbusnote.crypt.dialog.CryptNotAllAttachmentsDownloadedDialog;
import co.lorretia.nimbusnote.crypt.dialog.DecryptNotAllAttachmentsDownloadedDialog;
import co.lorretia.nimbusnote.crypt.dialog.DecryptNotePassCheckForOpenDialog;
import co.lorretia.nimbusnote.crypt.dialog.DisableDecryptNotePassCheckDialog;
import co.lorretia.nimbusnote.crypt.dialog.EncryptNotePassCheckDialog;
import co.lorretia.nimbusnote.crypt.exception.CryptKeyNotFoundException;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.db.table.KeyObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.fragment.folders.ChoiceFolderOptions;
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerView;
import co.lorretia.nimbusnote.utils.PdfCreator;
import co.lorretia.nimbusnote.views.colorselector.ColorSelectorDialog;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.utils.TrashCheckerUtil;
import co.lorretia.note.dialog.SharedLinkDialog;
import co.lorretia.note.exception.NoConnectionException;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.SecretModeManager;
import co.lorretia.note.utils.Utils;
import co.lorretia.note.utils.permission.PERMISSION;
import co.lorretia.note.view.PreviewToolbarBackToTopView;
import co.lorretia.note.view.SearchToolBarView;
import co.lorretia.note.view.menu.AttachmentItemMenuView;
import co.lorretia.note.view.menu.ReminderItemMenuView;
import co.lorretia.note.view.menu.TodoItemMenuView;
import co.lorretia.note.view.preview_note_layout.header_layout.HeaderPreviewNoteViewLayoutV4;
import co.lorretia.note.view.preview_note_layout.progress_layout.ProgressLoadingLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.exception.NoteNotFoundException;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the presenter's view and as the listener for most web view events.
 * initPreviewViewListeners and initUI register this instance directly, and onDestroyView
 * unregisters part of them, so these interface methods can run at any point between those two
 * calls.
 */
public class PreviewNoteFragment extends BasePanelFragment<PreviewNoteView, PreviewNotePresenter> implements PreviewNoteView, ReplaceTransactionInteraction,
        IBulletorPreviewWebView.OnInitListener, IBulletorPreviewWebView.OnContentLoadedListener,
        IBulletorPreviewWebView.OnImageActionListener, IBulletorPreviewWebView.OnLinkClickListener,
        IBulletorPreviewWebView.OnScrollTypeListener, IBulletorPreviewWebView.OnPanelVisibilityListener,
        IBulletorPreviewWebView.OnDoubleClickListener, IBulletorPreviewWebView.OnMarkListener,
        ShowStubViewInteraction {

    /**
     * Runs before this fragment is replaced. It clears the web view's init and content-loaded
     * flags and destroys it, then calls callback.onComplete on the same thread, so the replacement
     * goes ahead only after these three calls have finished.
     */
    @Override
    public void onBeforeReplaceTransaction(ReplaceTransactionInteractionCallack callback) {
        previewView.setViewInit(false);
        previewView.setIsContentLoaded(false);
        previewView.onDestroy();
        callback.onComplete();
    }

    public static PreviewNoteFragment newInstance(String previewNoteGlobalId, boolean needOpenTodos) {
        PreviewNoteFragment fragment = new PreviewNoteFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_NOTE_GLOBAL_ID, previewNoteGlobalId);
        bundle.putBoolean(ARG_OPEN_TODOS_ARG, needOpenTodos);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These keys are written as Intent extras by the addExtrasToBaseIntent helpers and read back
     * from the arguments Bundle in getExtrasFromArguments, so writers and readers must use the
     * same constants.
     */
    public static final String WORKSPACE_ID = "workspace_id";
    private static final String ARG_NOTE_GLOBAL_ID = "note_global_id";
    private static final String ARG_OPEN_TODOS_ARG = "arg_open_todos_arg";
    private static final String ARG_OPEN_FROM_TRASH_ARG = "arg_open_from_trash_arg";
    private static final String ARG_SEARCH_QUERY = "search_query";
    private static final String ARG_SEARCH_ITEM = "arg_search_item";
    private static final String ARG_DECRYPT = "arg_decrypt_only";
    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId, String workspaceId) {
        intent.putExtra(ARG_NOTE_GLOBAL_ID, noteGlobalId);
        intent.putExtra(WORKSPACE_ID, workspaceId);
    }

    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId) {
        addExtrasToBaseIntent(intent, noteGlobalId, false);
    }

    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId, boolean openTodos) {
        addExtrasToBaseIntent(intent, noteGlobalId, openTodos, false);
    }

    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId, boolean openTodos, boolean openFromTrash) {
        addExtrasToBaseIntent(intent, noteGlobalId, openTodos, openFromTrash, false);
    }

    /**
     * Writes all four note flags but not the workspace id. workspaceId therefore stays null, and
     * onCreate does not switch the workspace.
     */
    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId, boolean openTodos, boolean openFromTrash, boolean decryptOnly) {
        intent.putExtra(ARG_NOTE_GLOBAL_ID, noteGlobalId);
        intent.putExtra(ARG_OPEN_TODOS_ARG, openTodos);
        intent.putExtra(ARG_OPEN_FROM_TRASH_ARG, openFromTrash);
        intent.putExtra(ARG_DECRYPT, decryptOnly);
    }

    public static void addExtrasToBaseIntentFromSearch(Intent intent, String query, SearchItem searchItem) {
        intent.putExtra(ARG_NOTE_GLOBAL_ID, searchItem.noteGlobalId);
        intent.putExtra(ARG_SEARCH_QUERY, query);
        intent.putExtra(ARG_SEARCH_ITEM, searchItem);
    }

    /**
     * Request codes for screens this fragment starts. CHANGE_DEFAULT_FOLDER_REQ_CODE is passed to
     * openChoiceFolder and SHARE_PDF to the share chooser, and onActivityResult matches both.
     */
    private final int CHANGE_DEFAULT_FOLDER_REQ_CODE = 12122;
    private final int SHARE_PDF = 30988;

    /**
     * Assigned in initUI from the inflated layout and null before it. The preview is driven by
     * execCommand with command objects and by setters for its init and content-loaded flags.
     */
    private IBulletorPreviewWebView previewView;
    private ProgressLoadingLayout progressView;
    private View stubView;
    private HeaderPreviewNoteViewLayoutV4 headerPanelView;

    /**
     * Identity of the displayed note. getCurrentNoteId returns it, and the header, toolbars and
     * every OpenFragmentManager call read it. It changes only through setCurrentNoteId, which
     * updateNote calls. If it is null after reading the arguments, onCreate backs out.
     */
    private String noteGlobalId;

    private String workspaceId;
    /**
     * Combined with the presenter's stored setting in isOpenTodosAutomatically(), where both must
     * be true. isTodoFragmentOpened is reset while reading the arguments and set to true after
     * each content load.
     */
    public boolean isOpenTodosAutomatically = true;
    private boolean isOpenFromTrash = false;
    public boolean isTodoFragmentOpened;
    /**
     * Search context from a search result. onActivityResult clears both after the editor returns
     * RESULT_OK, so the reload that follows is not treated as a search hit.
     */
    private String searchQuery;
    private SearchItem searchItem;
    private boolean isNeedDecryptOnly = false;

    /**
     * A new presenter implementation is created for each fragment instance.
     */
    @Override
    public PreviewNotePresenter createPresenter() {
        return new PreviewNotePresenterImpl();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_preview_note;
    }

    /**
     * When the note id is missing, this triggers back navigation but does not return. The
     * workspace switch below still runs if a workspace id was supplied, and it runs before any
     * view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExtrasFromArguments()) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
        if (workspaceId != null) {
            WorkSpaceManager.changeWorkSpace(false, workspaceId);
        }
    }

    /**
     * Detaches the web view listeners before clearing its flags and destroying it, so events that
     * arrive while it shuts down are not delivered to views being torn down. The null check covers
     * a view hierarchy that never reached initUI.
     */
    @Override
    public void onDestroyView() {
        if (previewView != null) {
            detachPreviewListeners();
            previewView.setViewInit(false);
            previewView.setIsContentLoaded(false);
            previewView.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * The presenter's preview cache is cleared only when the fragment itself is destroyed, not
     * when only its view is, so the cache outlives view recreation.
     */
    @Override
    public void onDestroy() {
        getPresenter().cleanPreviewNoteCache();
        super.onDestroy();
    }

    /*required extras*/
    private boolean getExtrasFromArguments() {
        if (getArguments() != null) {
            noteGlobalId = getArguments().getString(ARG_NOTE_GLOBAL_ID);
            workspaceId = getArguments().getString(WORKSPACE_ID, null);
            isOpenTodosAutomatically = getArguments().getBoolean(ARG_OPEN_TODOS_ARG, true);
            isOpenFromTrash = getArguments().getBoolean(ARG_OPEN_FROM_TRASH_ARG, false);
            isTodoFragmentOpened = false;
            searchQuery = getArguments().getString(ARG_SEARCH_QUERY, null);
            searchItem = (SearchItem) getArguments().getSerializable(ARG_SEARCH_ITEM);
            isNeedDecryptOnly = getArguments().getBoolean(ARG_DECRYPT, false);
        }
        return noteGlobalId != null;
    }

    /**
     * Configures the web view before any listener is attached. The stub, progress and header views
     * are looked up before initPreviewViewListeners because it sets an error listener on
     * progressView. initHeaderPanelViewListeners needs previewView, and setTopActivityMargin
     * changes headerPanelView's layout params.
     */
    @Override
    public void initUI(View rootView) {
        previewView = rootView.findViewById(R.id.preview_view);
        previewView.setOutputHtmlExportPath(AccountCompat.getNimbusNoteFolderPath());
        previewView.setDarkTheme(ThemeUtils.isDarkTheme());
        // Image scaling needs both a tablet and the presenter's setting; phones never enable it.
        previewView.setScaleImagesEnabled(isTablet() && getPresenter().isNeedScaleImages());

        // The web view reads and writes its scroll offset through this adapter, which stores it in
        // the presenter instead of the view. The saveScrollTop, restoreScrollTop and
        // clearScrollTop calls elsewhere in this class act on that stored value.
        previewView.setScrollTopManager(new IBulletorPreviewWebView.ScrollTopManager() {
            @Override
            public void saveScrollTop(int scrollTop) {
                getPresenter().saveScrollTop(scrollTop);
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
        // Uses the same condition as setTopActivityMargin (one-panel activity or smart screen), so
        // the web view's overlay offset matches the header's pushed-down position.
        previewView.setNeedOverlayTopMargin(getContext() instanceof BaseOnePanelActivity || DeviceUtils.isSmartScreen(getContext()));
        // The one-column flag lives in the presenter. The menu item flips it through the same
        // invertWebViewOneColumnMode call, and loadToolbarsData reads it back to set the item's
        // checked state.
        previewView.setOneColumnModeManager(new IBulletorPreviewWebView.OneColumnModeManager() {
            @Override
            public void invertIsInOneColumnMode() {
                getPresenter().invertWebViewOneColumnMode();
            }

            @Override
            public boolean isInOneColumnMode() {
                return getPresenter().isWebViewOneColumnMode();
            }
        });
        // A save request passes the note id on to the presenter. When saving is unsupported, only
        // a snackbar is shown.
        previewView.setOnSaveContentListener(new IBulletorPreviewWebView.OnSaveListener() {
            @Override
            public void onSaveContent(String noteId) {
                getPresenter().updateNoteContent(noteId);
            }

            @Override
            public void onSaveContentNotSupported() {
                SnackCompat.getInstance(getContext(), R.string.not_supported).show();
            }
        });
        // Card field taps go to the presenter. The presenter can call back into this fragment, for
        // example through callPhoneFromCardField.
        previewView.setOnCardFieldClickListener((type, note) -> getPresenter().handleCardFieldClick(type, note));

        previewView.setOnMarkListener(this);

        stubView = rootView.findViewById(R.id.stub_view);

        progressView = rootView.findViewById(R.id.progress_view);

        headerPanelView = rootView.findViewById(R.id.header_view);

        initPreviewViewListeners();
        initHeaderPanelViewListeners();
        setTopActivityMargin();

        // Any keyboard left open by the previous screen is hidden once the preview is built.
        KeyboardHelper.hide(getActivity());
    }

    /**
     * The header gets the current note id first. If the first toolbar is not available yet, the
     * toolbar build is retried once, 2000 ms later, on the header view's queue; otherwise it runs
     * at once.
     */
    @Override
    public void inflateToolbar() {
        super.inflateToolbar();

        headerPanelView.setNote(getCurrentNoteId());

        if (getToolbar1() == null) {
            headerPanelView.postDelayed(() -> iniSimpleToolbar(), 2000);
        } else {
            iniSimpleToolbar();
        }

    }

    /**
     * Everything runs inside the workspace canEdit callback. The navigation icon depends on the
     * panel mode: an expand icon in the second tablet panel and a back arrow otherwise. The second
     * toolbar is emptied before a menu is chosen, so repeated calls do not stack views or menus.
     */
    private void iniSimpleToolbar() {
        WorkSpaceManager.canEdit(canEdit -> {

            switch (getPanelMode()) {
                case HORIZONTAL_TABLET_PANEL_2:
                    getToolbar1().setNavigation(R.drawable.ic_expand);
                    break;
                case HORIZONTAL_TABLET_PANEL_1:
                default:
                    getToolbar1().setNavigation(R.drawable.ic_back_arrow);
                    break;
            }

            getToolbar2().removeAllViews();
            getToolbar2().clearMenu();

            // 0 means no menu has been chosen yet. The trash branch sets its menu inside a second
            // async callback and leaves this at 0, so the shared setMenu below is skipped for
            // notes in the trash.
            int menuRes = 0;

            // A note in the trash gets the restore/erase menu only when the user can manage the
            // trash, and the read-only menu otherwise. For a note outside the trash, canEdit=false
            // selects menu_preview_note_read_only and true selects menu_preview_note.
            if (TrashCheckerUtil.isNoteInTrash(getCurrentNoteId())) {
                WorkSpaceManager.canManageTrash(canManageTrash -> {
                    if (canManageTrash) {
                        getToolbar2().setMenu(R.menu.menu_preview_from_trash);
                    } else {
                        getToolbar2().setMenu(R.menu.menu_preview_note_read_only);
                    }
                    return null;
                });
            } else if (canEdit) {
                menuRes = R.menu.menu_preview_note;
            } else {
                menuRes = R.menu.menu_preview_note_read_only;
            }

            if (menuRes != 0) {
                getToolbar2().setMenu(menuRes);
            }

            // On Pie devices the phone reminder list item is hidden. findItem returns null when
            // the chosen menu has no such item, and the resulting exception is swallowed, so menus
            // without it are unaffected.
            if (DeviceUtils.isPie()) {
                try {
                    getToolbar2().getMenu().findItem(R.id.menu_action_bar_phone_reminder_list).setVisible(false);
                }catch (Exception ignored){}
            }

            // The first toolbar's contents are replaced by a back-to-top view. A double tap sends
            // SetTopScrollCommand(0), but only once the content has loaded; before that the tap is
            // ignored.
            PreviewToolbarBackToTopView view = new PreviewToolbarBackToTopView(getContext());
            view.setOnDoubleClickListener(() -> {
                if (previewView.isContentLoaded()) {
                    previewView.execCommand(new SetTopScrollCommand(0));
                }
            });

            getToolbar1().removeAllViews();
            getToolbar1().addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), view);

            // The callback must return a value, so it returns null.
            return null;
        });

    }

    /**
     * Sends LockScrollNotifyCommand(true) and forces the toolbar visible while search is active.
     * Toolbar contents and menu are replaced by the search menu and a search field. The back
     * navigation set here undoes these steps.
     */
    private void iniSearchInNoteToolbar() {
        previewView.execCommand(new LockScrollNotifyCommand(true));

        onToolbarShow();


        headerPanelView.changeVisibility(true);

        // Leaving search reverses its setup. The header leaves search mode, an empty highlight
        // query clears the marks, scroll notifications are unlocked, and then the simple toolbar
        // and its data are rebuilt, because search mode replaced both toolbars' views and menu.
        getToolbar1().setNavigation(R.drawable.ic_back_arrow, () -> {
            headerPanelView.setSearchMode(false);
            previewView.execCommand(new MarkerHighlightCommand(""));
            previewView.execCommand(new LockScrollNotifyCommand(false));

            iniSimpleToolbar();
            loadToolbarsData();
            KeyboardHelper.hide(getActivity());
        });

        getToolbar1().removeAllViews();
        getToolbar2().removeAllViews();
        getToolbar2().clearMenu();
        getToolbar2().setMenu(R.menu.menu_search);

        SearchToolBarView searchToolBarView = new SearchToolBarView(getContext());
        // Every change to the query sends a new highlight command, so marks follow the typed text.
        // The search button only hides the keyboard. The clear-button lookup returns null when the
        // menu is not available.
        searchToolBarView.setListener(new SearchToolBarView.SearchToolBarViewListener() {
            @Override
            public MenuItem getClearMenuBtn() {
                try {
                    return getToolbar2().getMenu().findItem(R.id.menu_close);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onSearchQueryTyped(String text) {
                previewView.execCommand(new MarkerHighlightCommand(text));
            }

            @Override
            public void onSearchButtonTyped(String text) {
                KeyboardHelper.hide(getActivity());
            }
        });
        // In the second tablet panel the search field goes into the first toolbar; in every other
        // mode it goes into the second.
        switch (getPanelMode()) {
            case HORIZONTAL_TABLET_PANEL_1:
            default:
                getToolbar2().addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), searchToolBarView);
                break;
            case HORIZONTAL_TABLET_PANEL_2:
                getToolbar1().addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), searchToolBarView);
                break;
        }

        // Search mode is entered on the header last, after the field is in place, and the keyboard
        // is then opened for typing.
        headerPanelView.setSearchMode(true);
        KeyboardHelper.show(getActivity());
    }

    /**
     * Runs inside the canEdit callback, and any exception in it is printed and swallowed. Nothing
     * changes when the note is not loaded yet or either toolbar is missing. The first two panel
     * modes route navigation to back; the second tablet panel opens the note as a standalone
     * preview instead. Menu item states are adjusted only for notes not in the trash.
     */
    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        WorkSpaceManager.canEdit(canEdit -> {

            try {
                NoteObj note = getPresenter().getNote();

                if (note != null && getToolbar1() != null && getToolbar2() != null) {

                    switch (getPanelMode()) {
                        case HORIZONTAL_TABLET_PANEL_1:
                            getToolbar1().setNavigationOnIcoClickListener(() -> {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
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
                        case HORIZONTAL_TABLET_PANEL_2:
                            getToolbar1().setNavigationOnIcoClickListener(() -> {
                                if (getActivity() != null) {
                                    OpenFragmentManager.openPreviewStandalone(PreviewNoteFragment.this, getCurrentNoteId());
                                }
                            });
                            getToolbar2().setOnMenuItemClick(getMenuClickListener());
                            break;
                    }

                    if (!TrashCheckerUtil.isNoteInTrash(getCurrentNoteId())) {

                        Menu menu = getToolbar2().getMenu();
                        MenuItem menuItemRemind = menu.findItem(R.id.menu_action_bar_reminder_dropdown);
                        MenuItem menuItemFolder = menu.findItem(R.id.menu_action_bar_todos);
                        MenuItem menuItemChangeTags = menu.findItem(R.id.menu_action_bar_attachments);
                        MenuItem menuItemDelete = menu.findItem(R.id.menu_action_bar_edit);
                        MenuItem menuItemOneColumn = menu.findItem(R.id.menu_action_bar_one_column);
                        MenuItem menuItemExportHtml = menu.findItem(R.id.menu_export_outer_html);
                        MenuItem menuItemDecrypt = menu.findItem(R.id.menu_action_bar_decrypt_note);
                        MenuItem menuItemEncrypt = menu.findItem(R.id.menu_action_bar_encrypt_note);
                        MenuItem menuItemShare = menu.findItem(R.id.menu_action_share_unshare_note);
                        MenuItem menuItemShareAsPdf = menu.findItem(R.id.menu_action_share_as_pdf);
                        MenuItem menuItemAutomaticTodoOpen = menu.findItem(R.id.menu_automatic_todo_open);
                        MenuItem menuItemAddToFavorites = menu.findItem(R.id.menu_action_bar_add_to_favorite);
                        MenuItem menuItemRemoveFromFavorites = menu.findItem(R.id.menu_action_bar_remove_from_favorite);

                        // menuItemDelete holds the item found by menu_action_bar_edit. It is shown
                        // only when note.isEditMode() is true.
                        if (menuItemDelete != null) {
                            menuItemDelete.setVisible(note.isEditMode());
                        }

                        // Both reminder items start hidden. The block below points menuItemRemind
                        // at the plain reminder item when the presenter has a reminder, and
                        // otherwise leaves it on the dropdown. Only that one item is made visible
                        // again. Example: getReminder() null gives a visible dropdown and a hidden
                        // plain reminder.
                        MenuItem menuItemReminderDropdown = menu.findItem(R.id.menu_action_bar_reminder_dropdown);
                        if (menuItemReminderDropdown != null) {
                            menuItemReminderDropdown.setVisible(false);
                        }
                        MenuItem menuItemReminder = menu.findItem(R.id.menu_action_bar_reminder);
                        if (menuItemReminder != null) {
                            menuItemReminder.setVisible(false);
                        }


                        // Notes on the server get the share/unshare item and local-only notes get
                        // share-as-PDF. These items are only switched on here, never off, so their
                        // starting visibility comes from the menu resource.
                        if (note.isExistOnServer()) {
                            if (menuItemShare != null) {
                                menuItemShare.setVisible(true);
                            }
                        } else {
                                if (menuItemShareAsPdf != null) {
                                    menuItemShareAsPdf.setVisible(true);
                                }
                        }

                        if (menuItemOneColumn != null) {
                            menuItemOneColumn.setChecked(getPresenter().isWebViewOneColumnMode());
                        }
                        if (SecretModeManager.isUnlock()) {
                            if (menuItemExportHtml != null) {
                                menuItemExportHtml.setVisible(true);
                            }
                            if (menuItemAutomaticTodoOpen != null) {
                                menuItemAutomaticTodoOpen.setVisible(true);
                                menuItemAutomaticTodoOpen.setChecked(getPresenter().isAutomaticOpenTodoStateEnabled());
                            }
                        }

                        if (menuItemFolder != null) {
                            TodoItemMenuView todoItemMenuView = (TodoItemMenuView) menuItemFolder.getActionView();
                            if (todoItemMenuView != null) {
                                todoItemMenuView.init(note.getGlobalId(), canEdit, new TodoItemMenuView.OnInitListener() {
                                    @Override
                                    public void onGetTodoCount(long todoCount) {
                                        menuItemFolder.setVisible(canEdit || todoCount != 0);
                                    }

                                    @Override
                                    public void onClick() {
                                        KeyboardHelper.hide(getActivity());
                                        if (getPresenter().isNoteReady()) {
                                            openTodos();
                                        }
                                    }
                                });
                            }
                        }

                        if (getPresenter().getReminder() != null) {
                            menuItemRemind = menu.findItem(R.id.menu_action_bar_reminder);

                            if (menuItemRemind != null) {
                                ReminderItemMenuView reminderItemMenuView = (ReminderItemMenuView) menuItemRemind.getActionView();

                                if (reminderItemMenuView != null) {

                                    // Each reminder type opens its screen only when the note is
                                    // ready and the user can edit, so read-only users can see the
                                    // reminder but not change it.
                                    reminderItemMenuView.init(getCurrentNoteId(), (type) -> {
                                        KeyboardHelper.hide(getActivity());
                                        switch (type) {
                                            case TIME:
                                                if (getPresenter().isNoteReady() && canEdit) {
                                                    openTimeReminder();
                                                }
                                                break;
                                            case PLACE:
                                                if (getPresenter().isNoteReady() && canEdit) {
                                                    openPlaceReminder();
                                                }
                                                break;
                                            case PHONE:
                                                if (getPresenter().isNoteReady() && canEdit) {
                                                    openPhoneReminder();
                                                }
                                                break;
                                        }
                                    });

                                }
                            }
                        }

                        if (menuItemRemind != null) {
                            menuItemRemind.setVisible(true);
                        }

                        // The attachments action view opens the attachment list only for a ready
                        // note, hiding the keyboard first.
                        if (menuItemChangeTags != null) {
                            AttachmentItemMenuView attachmentItemView = (AttachmentItemMenuView) menuItemChangeTags.getActionView();
                            if (attachmentItemView != null) {
                                attachmentItemView.init(note.getGlobalId(), () -> {
                                    if (getPresenter().isNoteReady()) {
                                        KeyboardHelper.hide(getActivity());
                                        openAttachments();
                                    }
                                });
                            }
                        }

                        // Exactly one of the add-to-favorites and remove-from-favorites items is
                        // visible, chosen by note.isFavorite().
                        if (note.isFavorite()) {
                            if (menuItemRemoveFromFavorites != null) {
                                menuItemRemoveFromFavorites.setVisible(true);
                            }
                            if (menuItemAddToFavorites != null) {
                                menuItemAddToFavorites.setVisible(false);
                            }
                        } else {
                            if (menuItemAddToFavorites != null) {
                                menuItemAddToFavorites.setVisible(true);
                            }
                            if (menuItemRemoveFromFavorites != null) {
                                menuItemRemoveFromFavorites.setVisible(false);
                            }
                        }
                        // Encrypt is offered for unencrypted notes. The decrypt item's visibility
                        // is changed only for online accounts; otherwise it keeps whatever state
                        // the menu gave it.
                        if (menuItemEncrypt != null) {
                            menuItemEncrypt.setVisible(!note.isEncrypted());
                        }
                        if(getPresenter().isOnlineAccount() && menuItemDecrypt != null) {
                            if (note.isEncrypted()) {
                                menuItemDecrypt.setVisible(true);
                            } else {
                                menuItemDecrypt.setVisible(false);
                            }
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        });

    }

    /**
     * Shows LOADING when the note is already downloaded and DOWNLOADING otherwise, then
     * initialises the web view container with this fragment as its listener. This method is also
     * called after the editor returns to rebuild the preview.
     */
    @Override
    public void loadContentData() {
        super.loadContentData();
        progressView.setMode(getPresenter().isNoteDownloaded(getPresenter().getNote()) ? ProgressLoadingLayout.MODE.LOADING : ProgressLoadingLayout.MODE.DOWNLOADING);
        previewView.initHtmlContainer(this);
    }

    @Override
    public boolean isPreviewContentLoaded() {
        return previewView != null && previewView.isContentLoaded();
    }

    @Override
    public void onLoadNoteContent(String noteContent, String previewElements, String previewImageOcrItems) {
        headerPanelView.calculatePanelHeight((height) -> {
            previewView.loadNoteContent(height + 8, previewElements, getCurrentNoteId(), previewImageOcrItems);
            previewView.restoreScrollTop();

            if (DeviceUtils.isSmartScreen(getContext()) && getPresenter().checkIfNeedOpenTodos()) {
                OpenFragmentManager.openTodos(this, getCurrentNoteId());
            }

            isTodoFragmentOpened = true;
        });
    }

    /**
     * A not-found error closes the screen only when its id matches the current note; errors for
     * other notes are ignored. A missing crypt key shows a toast and the encrypted-error mode.
     * Every other error shows the connection-error mode, and skips the error message when the
     * cause is no connection. The progress view's error listener then retries with loadNote(true).
     */
    @Override
    public void onErrorReturn(Throwable error) {
        if (error instanceof NoteNotFoundException) {
            if (getCurrentNoteId().equals(((NoteNotFoundException) error).getGlobalId()) && getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().onBackPressed();
            }
        } else if (error instanceof CryptKeyNotFoundException) {
            Toast.makeText(getContext(), R.string.crypt_key_not_found, Toast.LENGTH_LONG).show();
            progressView.setMode(ProgressLoadingLayout.MODE.IS_ENCRYPTED_ERROR);
        } else {
            if (!(error instanceof NoConnectionException))
                Utils.tryShowErrorOnUI(error, getActivity());
            progressView.setMode(ProgressLoadingLayout.MODE.CONNECTION_ERROR);
        }
    }

    /**
     * Posting to the progress view's queue runs the update on the UI thread, whichever thread
     * reports the progress.
     */
    @Override
    public void onDownloadingNoteProgressChanged(int progress, int total) {
        if (progressView != null) {
            progressView.post(() -> progressView.setProgress(progress, total));
        }
    }

    @Override
    public boolean isOpenTodosAutomatically() {
        return isOpenTodosAutomatically && getPresenter().isAutomaticOpenTodoStateEnabled();
    }

    @Override
    public boolean isTodosShowed() {
        return isTodoFragmentOpened;
    }

    @Override
    public boolean isNeedDecryptOnly() {
        return isNeedDecryptOnly;
    }

    /**
     * The overlay toggles the basis through the presenter. If the view or the overlay is not
     * there, the call does nothing, and exceptions from a missing view are swallowed.
     */
    @Override
    public void changeBasisVisibility(boolean visible) {
        try {
            View overlay = getView().findViewById(R.id.fab_menu_tablet_overlay);
            if (overlay != null) {
                overlay.setOnClickListener(v -> getPresenter().invertBasis());
                overlay.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onGetSharedLink(String link) {
        SharedLinkDialog.show(getContext(), link);
    }

    @Override
    public void onRemoveSharedLink(String link) {
        SnackCompat.getInstance(getContext(), R.string.text_done).show();
    }

    /**
     * Sharing a link needs an unencrypted note. Confirming here starts the same password-checked
     * decrypt flow as the menu item.
     */
    @Override
    public void onNeedDissableEncryptionBeforeShareLink(String noteId) {
        BaseDialogCompat.getIntance(getActivity())
                .title(R.string.menu_decrypt_note)
                .content(R.string.remove_encryption_before_share)
                .positiveText(R.string.menu_decrypt_note)
                .negativeText(co.lorretia.core.R.string.cancel)
                .onPositive((dialog, which) -> decryptNote()).show();
    }

    /**
     * Uses the same checks as the decrypt menu action: nothing happens until the note is ready,
     * and a note with attachments not yet downloaded gets a warning instead of the password
     * dialog. The menu's sync-running check is not applied here.
     */
    @Override
    public void onNeedDissableEncryption(String noteId) {
        if (getPresenter().isNoteReady()) {
            if (getPresenter().checkIfAllNoteAttachmentsDownloaded()) {
                decryptNote();
            } else {
                showDecryptNotAllAttachmentDownloaded();
            }
        }
    }

    /**
     * On small screens or in a one-panel activity the deleted note's screen closes with RESULT_OK.
     * In a large multi-panel layout it stays open.
     */
    @Override
    public void onNoteDeleted() {
        if ((!DeviceUtils.isLargeScreen(getContext()) || getContext() instanceof BaseOnePanelActivity) && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
        }
    }

    /**
     * Marks the result as changed so the host can react, and redraws the header, which shows the
     * folder.
     */
    @Override
    public void onNoteParentFolderChanged() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            headerPanelView.invalidateView();
        }
    }

    /**
     * The screen closes when it was opened from the trash, on small screens, or in a one-panel
     * activity. Otherwise it stays open with RESULT_OK set.
     */
    @Override
    public void onNoteRestoredFromTrash() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);

            if (isOpenFromTrash || !isLargeScreen() || activity instanceof BaseOnePanelActivity) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Erasing always closes the screen, because the note no longer exists.
     */
    @Override
    public void onNoteErasedFromTrash() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.onBackPressed();
        }
    }

    /**
     * Clears the init and content flags and re-initialises the container, following the same path
     * as loadContentData but without changing the progress mode.
     */
    @Override
    public void onWebViewOneColumnModeChanged() {
        if (previewView != null) {
            previewView.setViewInit(false);
            previewView.setIsContentLoaded(false);

            previewView.initHtmlContainer(this);
        }
    }

    /**
     * Does nothing once the fragment is detached from its activity, so late presenter callbacks
     * cannot touch the toolbars after that.
     */
    @Override
    public void invalidateToolbar() {
        if (getActivity() != null) {
            loadToolbarsData();
            if (headerPanelView != null) {
                headerPanelView.invalidateView();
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
     * Holds whichever crypt dialog is current: the open-password dialog (stored through its show
     * callback), the key-selection dialog, or the encryption progress dialog.
     * isShowingRequestEncryptPasswordForNoteDialog reports whatever it holds, and
     * onEncryptNoteFinish hides it and sets it to null.
     */
    private MaterialDialog keyDialog;

    /**
     * A null password means the check failed and shows a toast. Cancel goes to
     * onEnterEncryptPasswordCancelled. The third callback hands back the created dialog so it can
     * be stored in keyDialog. Each callback returns true.
     */
    @Override
    public void requestEncryptPasswordForNote(PassCallback passCallback) {
        if (getContext() != null) {
            DecryptNotePassCheckForOpenDialog.show(getContext(), getCurrentNoteId(), inputPass -> {
                if (inputPass != null) {
                    passCallback.call(inputPass);
                } else {
                    Toast.makeText(getContext(), R.string.dialog_pass_incorrect, Toast.LENGTH_LONG).show();
                }
                return true;
            }, () -> {
                onEnterEncryptPasswordCancelled();
                return true;
            }, d -> {
                keyDialog = d;
                return true;
            });
        }
    }

    @Override
    public boolean isShowingRequestEncryptPasswordForNoteDialog() {
        return keyDialog != null && keyDialog.isShowing();
    }

    /**
     * Confirms that the key was accepted and hides the password dialog if it is still showing.
     */
    @Override
    public void onGetCryptKeyHandled() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.encrypt_note_in_progress, Toast.LENGTH_LONG).show();
            if (keyDialog != null && keyDialog.isShowing()) {
                keyDialog.hide();
            }
        }
    }

    /**
     * Hides any dialog that is showing, then stores a new indeterminate progress dialog that
     * neither back nor an outside tap can dismiss. onEncryptNoteFinish closes it.
     */
    @Override
    public void onEncryptNoteStart() {
        if (getContext() != null) {
            if (keyDialog != null && keyDialog.isShowing()) {
                keyDialog.hide();
            }

            keyDialog = BaseDialogCompat.getIntance(getContext())
                    .title(R.string.dialog_encryption_process)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0).show();
        }
    }

    /**
     * Closes and clears the progress dialog. In a large multi-panel layout a deferred step shows
     * the encrypted holder, refreshes the toolbar and starts a sync, if the fragment is still
     * attached. Everywhere else the screen closes with RESULT_OK.
     */
    @Override
    public void onEncryptNoteFinish() {
        if (keyDialog != null && keyDialog.isShowing()) {
            keyDialog.hide();
            keyDialog = null;
        }
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.encrypt_note_finish, Toast.LENGTH_LONG).show();
        }

        if (DeviceUtils.isLargeScreen(getContext()) && !(getContext() instanceof BaseOnePanelActivity)) {
            HandlerUtils.postDelayed(() -> {
                if (getContext() != null) {
                    onShowNoteEcryptHolder();
                    loadToolbarsData();
                    getPresenter().autoSync();
                }
            }, 10);
        } else {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Only large screens sync here, after a short deferral and only while still attached.
     */
    @Override
    public void onAutoEncryptNoteAttachmentsFinish() {
        if (isLargeScreen()) {
            HandlerUtils.postDelayed(() -> {
                if (getContext() != null) {
                    getPresenter().autoSync();
                }
            }, 10);
        }
    }

    /**
     * Mirrors onEncryptNoteFinish without a dialog or holder: large multi-panel layouts refresh
     * the toolbar and sync, and other layouts close with RESULT_OK.
     */
    @Override
    public void onDecryptNoteFinish(String noteGlobalId) {
        if (DeviceUtils.isLargeScreen(getContext()) && !(getContext() instanceof BaseOnePanelActivity)) {
            HandlerUtils.postDelayed(() -> {
                if (getContext() != null) {
                    loadToolbarsData();
                    getPresenter().autoSync();
                }
            }, 10);
        } else {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Cancelling the password prompt closes the screen only on small screens, since the note
     * cannot be shown without it. Large screens keep the panel open.
     */
    @Override
    public void onEnterEncryptPasswordCancelled() {
        if (getActivity() != null && !isLargeScreen()) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Deferred so the presenter's color update is applied before the toolbar and header redraw.
     * The context check skips the redraw if the fragment was detached in the meantime.
     */
    @Override
    public void onNoteColorChanged() {
        HandlerUtils.postDelayed(() -> {
            if (getContext() != null) {
                invalidateToolbar();
                headerPanelView.invalidateView();
            }
        }, 10);
    }

    /**
     * Same deferral pattern with a longer delay, refreshing only the toolbar, where the favorite
     * items live.
     */
    @Override
    public void onNoteFavoriteStateChanged() {
        HandlerUtils.postDelayed(() -> {
            if (getContext() != null) {
                invalidateToolbar();
            }
        }, 25);
    }

    /**
     * ACTION_DIAL opens the dialer with a tel: URI and does not place the call. Any failure to
     * start it, such as no activity handling the intent, shows a not-found toast.
     */
    @Override
    public void callPhoneFromCardField(String phoneName) {
        try {
            String uri = "tel:" + phoneName;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.text_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Most items act only on a ready note. Search, restore from trash and erase from trash are not
     * gated, and phone-reminder items are not checked against edit rights here.
     */
    private ToolbarLayoutView.OnMenuItemClick getMenuClickListener() {
        return menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.menu_action_bar_create_shortcut:
                    if (getPresenter().isNoteReady()) {
                        createShortcut();
                    }
                    break;
                case R.id.menu_action_share_unshare_note:
                    if (getPresenter().isNoteReady()) {
                        showChooseShareDialog();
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
                case R.id.menu_action_bar_note_color:
                    if (getPresenter().isNoteReady()) {
                        showChangeColorDialog();
                    }
                    break;
                case R.id.menu_action_bar_change_place:
                    if (getPresenter().isNoteReady()) {
                        changePlace();
                    }
                    break;
                case R.id.menu_action_bar_delete:
                    if (getPresenter().isNoteReady()) {
                        showDeleteNoteSnackbar();
                    }
                    break;
                case R.id.menu_action_bar_edit:
                    if (getPresenter().isNoteReady()) {
                        editNote(null, null);
                    }
                    break;
                case R.id.menu_action_bar_search_in_note:
                    iniSearchInNoteToolbar();
                    break;
                case R.id.menu_automatic_todo_open:
                    if (getPresenter().isNoteReady()) {
                        getPresenter().invertAutomaticOpenTodoState();
                    }
                    break;
                case R.id.menu_action_bar_one_column:
                    if (getPresenter().isNoteReady()) {
                        getPresenter().invertWebViewOneColumnMode();
                    }
                    break;
                case R.id.menu_export_outer_html:
                    if (getPresenter().isNoteReady()) {
                        exportHtmlToFile();
                    }
                    break;
                case R.id.menu_restore_from_trash:
                    showRestoreNoteFromTrashDialog();
                    break;
                case R.id.menu_erase_from_trash:
                    showEraseNoteFromTrashDialog();
                    break;
                case R.id.menu_action_bar_phone_reminder_list:
                    if (getPresenter().isNoteReady()) {
                        openPhoneReminder();
                    }
                    break;
                case R.id.menu_action_bar_place_reminder_list:
                    if (getPresenter().isNoteReady()) {
                        openPlaceReminder();
                    }
                    break;
                case R.id.menu_action_bar_time_reminder_list:
                    if (getPresenter().isNoteReady()) {
                        openTimeReminder();
                    }
                    break;
                // Checks run in order, and the first one that fails picks the dialog: free space,
                // then attachment size limit, then whether all attachments are downloaded. With
                // every check passing the key picker opens; with attachments missing, a dialog
                // appears that can still continue to the key picker.
                case R.id.menu_action_bar_encrypt_note:
                    if (getPresenter().isNoteReady()) {
                        if (!getPresenter().isHasFreeSpaceForEncryptOrDecryptNoteProcess()) {
                            showNoFreeSpaceForEncryptOrDecryptProcessDialog();
                        } else if (!getPresenter().isNoteAllAttachementsInSizeLimit()) {
                            showCryptNotAllAttachmentsInSizeLimit();
                        } else if (getPresenter().checkIfAllInNoteAttachmentsDownloaded()) {
                            showSelectKeyDialog();
                        } else {
                            showCryptNotAllAttachmentDownloadedDialog();
                        }
                    }
                    break;
                // Decryption is refused with a snackbar while any sync is running, checked before
                // note readiness. Otherwise it follows the same attachment check as
                // onNeedDissableEncryption.
                case R.id.menu_action_bar_decrypt_note:
                    if(App.getRunningSyncType() != App.SYNC_TYPES.NONE){
                        SnackCompat.getInstance(getActivity(), R.string.decrypt_during_sync_error).show();
                    } else
                    if (getPresenter().isNoteReady()) {
                        if (getPresenter().checkIfAllNoteAttachmentsDownloaded()) {
                            decryptNote();
                        } else {
                            showDecryptNotAllAttachmentDownloaded();
                        }
                    }
                    break;
                // PDF export runs only on Lollipop and later with a permissions interaction
                // available, and only after the storage permission is granted. Otherwise the tap
                // does nothing.
                case R.id.menu_action_share_as_pdf:
                    if (getPresenter().isNoteReady()) {
                        if (DeviceUtils.isLollipop() && getPermissionsInteraction() != null) {
                            getPermissionsInteraction().requestImportantPermission(() -> exportNoteToPdf(), PERMISSION.EXTERNAL_STORAGE);
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    }

    /**
     * A null password means the check failed and shows a toast. A valid one shows a progress
     * snackbar and hands the password to the presenter, which reports back through
     * onDecryptNoteFinish.
     */
    private void decryptNote() {
        if (getContext() != null) {
            DisableDecryptNotePassCheckDialog.show(getContext(), getCurrentNoteId(), inputPass -> {
                if (inputPass != null) {
                    SnackCompat.getInstance(getContext(), R.string.decrypt_note_in_progress).show();
                    getPresenter().decryptNote(inputPass);
                } else {
                    Toast.makeText(getContext(), R.string.dialog_pass_incorrect, Toast.LENGTH_LONG).show();
                }

                return null;
            });
        }
    }

    /**
     * The labels map to action codes in insertion order, so the list reads: link, remove link if
     * shared, PDF. Example: a shared note gives items [link, remove, PDF] with codes 0, 2, 1, so
     * tapping position 1 looks up "remove", gets 2 and calls unShareNote.
     */
    private void showChooseShareDialog() {
        Map<String, Integer> popupMenuActionTypes = new LinkedHashMap<>();
        popupMenuActionTypes.put(getString(R.string.text_get_shared_link), 0);
        if (getPresenter().isNoteShared()) {
            popupMenuActionTypes.put(getString(R.string.remove_public_link), 2);
        }
        popupMenuActionTypes.put(getString(R.string.share_as_pdf), 1);
        // Copies the keys into a String array in the LinkedHashMap's insertion order. The callback
        // maps a tapped position back to its code through items[position].
        String[] items = new String[popupMenuActionTypes.keySet().toArray().length];
        for(int i = 0; i < popupMenuActionTypes.keySet().toArray().length; i++){
            items[i] = (String) popupMenuActionTypes.keySet().toArray()[i];
        }
        BaseDialogCompat.getIntance(getContext())
                .items(items)
                .itemsCallback((dialog, itemView, position, text) -> {
                    int actionType = popupMenuActionTypes.get(items[position]);

                    switch (actionType) {
                        case 0:
                            shareNote();
                            break;
                        case 1:
                            if (getPermissionsInteraction() != null) {
                                getPermissionsInteraction().requestImportantPermission(() -> exportNoteToPdf(), PERMISSION.EXTERNAL_STORAGE);
                            }
                            break;
                        case 2:
                            getPresenter().unShareNote();
                            break;
                    }
                })
                .show();
    }

    /**
     * Asks the web view for its outer HTML. Where the export is written was set by
     * setOutputHtmlExportPath in initUI.
     */
    private void exportHtmlToFile() {
        previewView.execCommand(new GetOuterHtmlCommand());
    }

    /**
     * Needs previewView to be the concrete web view class, because the cast fails otherwise.
     * Preview mode is on during printing and switched off on both success and error. A null note
     * does nothing.
     */
    private void exportNoteToPdf() {
        PdfCreator creator = new PdfCreator();
        NoteObj note = getPresenter().getNote();

        if(note != null) {
            previewView.previewMode(true);
            creator.print(((BulletorV21PreviewWebView) previewView), note.getTitle(), new PdfCreator.Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccessful(Uri uri) {
                    previewView.previewMode(false);
                    sharePdfFile(uri, note.getTitle());
                }

                @Override
                public void onError() {
                    previewView.previewMode(false);
                    SnackCompat.getInstance(getContext(), R.string.note_export_failed).show();
                }
            });
        }
    }

    /**
     * Adds the subject only for a non-empty title. Starting for a result with SHARE_PDF lets
     * onActivityResult hide the keyboard when the share returns RESULT_OK.
     */
    private void sharePdfFile(Uri uri, String title) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (!TextUtils.isEmpty(title)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        shareIntent.setType("application/pdf");
        startActivityForResult(shareIntent, SHARE_PDF);
    }

    /**
     * A parent id of "root" gives the generic restore message. Any other id is resolved to a
     * folder whose title appears in the message, so getFolder must return non-null for it.
     */
    private void showRestoreNoteFromTrashDialog() {

        String parentId = getPresenter().getAvailableForRestoreNoteParentId();

        BaseDialogCompat.getIntance(getContext())
                .content("root".equals(parentId) ?
                        getString(R.string.restore_note) :
                        getString(R.string.restore_note_to, getPresenter().getFolder(parentId).getTitle()))
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .onPositive((dialog, which) -> getPresenter().restoreNoteFromTrash(getCurrentNoteId()))
                .show();
    }

    /**
     * Reads the title from getPresenter().getNote(), so a note must be loaded.
     */
    private void showEraseNoteFromTrashDialog() {
        BaseDialogCompat.getIntance(getContext())
                .content(getString(R.string.erase_note_from_trash, getPresenter().getNote().getTitle()))
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .onPositive((dialog, which) -> getPresenter().eraseNoteFromTrash())
                .show();
    }

    /**
     * The menu passes nulls; a double tap passes the tapped element and its index so the editor
     * can start there.
     */
    private void editNote(String tappedElement, Integer tappedElementIndex) {
        OpenFragmentManager.openEditor(this, getCurrentNoteId(), tappedElement, tappedElementIndex);
    }

    /**
     * Uses the noteGlobalId field directly, the same value getCurrentNoteId returns. The chosen
     * color goes to the presenter, which reports back through onNoteColorChanged.
     */
    private void showChangeColorDialog() {
        ColorSelectorDialog.Companion.getForNoteInstance(getContext(), noteGlobalId, (color) -> {
            getPresenter().updateNoteColor(color);
            return null;
        }).show();
    }

    private void createShortcut() {
        getPresenter().createShortcut(getActivity());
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

    /**
     * Package-visible and final, unlike the private openers.
     */
    final void openTodos() {
        OpenFragmentManager.openTodos(this, getCurrentNoteId());
    }

    private void openChangeTags() {
        OpenFragmentManager.openChangeTags(this, getCurrentNoteId());
    }

    private void openNoteInfo() {
        OpenFragmentManager.openNoteInfo(this, getCurrentNoteId());
    }

    /**
     * Tells the opener whether the second panel is showing; a missing panel interaction counts as
     * not shown.
     */
    private void openTimeReminder() {
        OpenFragmentManager.openNoteTimeReminder(
                getPanelInteraction() != null && getPanelInteraction().isPanel2Shown(),
                this,
                getCurrentNoteId());
    }

    private void openPlaceReminder() {
        OpenFragmentManager.openPlaceReminder(this, getCurrentNoteId());
    }

    private void openPhoneReminder() {
        OpenFragmentManager.openNotePhoneReminder(this, getCurrentNoteId());
    }

    private void openAttachments() {
        OpenFragmentManager.openAttachments(this, getCurrentNoteId(), true);
    }

    /**
     * The progress view's error state retries the load with loadNote(true).
     */
    private void initPreviewViewListeners() {
        previewView.setOnContentLoadedListener(this);
        previewView.setOnImageClickListener(this);
        previewView.setOnLinkClickListener(this);
        previewView.setOnScrollTypeListener(this);
        previewView.setPanelVisibilityListener(this);
        previewView.setOnDoubleClickListener(this);
        progressView.setErrorListener(() -> getPresenter().loadNote(true));
    }

    /**
     * Clears the listeners set in initPreviewViewListeners apart from the double-click one, and
     * the progress view's retry listener.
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
        headerPanelView.setSearchListener((id) -> previewView.execCommand(new MarkerMoveToElementCommand(id)));
        headerPanelView.setOnItemClickListener((type) -> {
            switch (type) {
                case CHANGE_FOLDER: {
                    WorkSpaceManager.canEdit(canEdit -> {
                        if (canEdit && getPresenter().isNoteReady()) {
                            showNoteChangeFolderDialog();
                        }
                        return null;
                    });
                }
                break;
                case CHANGE_TAGS:
                    if (getPresenter().isNoteReady()) {
                        openChangeTags();
                    }
                    break;
                case NOTE_INFO:
                    if (getPresenter().isNoteReady()) {
                        openNoteInfo();
                    }
                    break;
                case OPEN_TODOS:
                    if (getPresenter().isNoteReady()) {
                        openTodos();
                    }
                    break;
            }
        });
    }

    /**
     * Casts the context to OneToolbarInteraction, so the host must implement it. Translation 0
     * returns the toolbar to its resting place with a decelerating slide.
     */
    private void onToolbarShow() {
        View oneToolbar = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
        if (oneToolbar != null) {
            oneToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        }
    }

    /**
     * Slides the toolbar up by its own height, so a 168-pixel toolbar ends at translationY -168,
     * just out of view.
     */
    private void onToolbarHide() {
        View oneToolbar = ((OneToolbarInteraction) getContext()).getOneToolbarContainer();
        if (oneToolbar != null) {
            oneToolbar.animate().translationY(-oneToolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
        }
    }

    /**
     * Applies only in one-panel activities or on smart screens. The theme's actionBarSize is
     * converted to pixels and one more is added: 56dp at density 3 gives 168, so topMargin is 169.
     * If the attribute does not resolve, the margin is 1.
     */
    private void setTopActivityMargin() {
        if (getContext() instanceof BaseOnePanelActivity || DeviceUtils.isSmartScreen(getContext())) {
            int actionBarHeight = 0;
            TypedValue tv = new TypedValue();
            if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }


            // The header may sit in a RelativeLayout or a FrameLayout. A failed cast to the first
            // type falls back to the second.
            try {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerPanelView.getLayoutParams();
                params.topMargin = actionBarHeight + 1;
                headerPanelView.setLayoutParams(params);
            } catch (ClassCastException ignore) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerPanelView.getLayoutParams();
                params.topMargin = actionBarHeight + 1;
                headerPanelView.setLayoutParams(params);
            }

        }
    }

    /**
     * Saves the scroll position and pauses the web view timers. Any exception is swallowed so
     * pausing never fails.
     */
    @Override
    public void onPanelPause() {
        super.onPanelPause();
        try {
            if (previewView != null) {
                previewView.saveScrollTop();
                previewView.pauseTimers();
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Scroll is restored only after the view is initialised and content loaded, and any pending
     * attachment encryption starts at the same point. The presenter's post-resume trigger always
     * runs.
     */
    @Override
    public void onPanelResume() {
        super.onPanelResume();
        previewView.resumeTimers();
        if (previewView != null && previewView.isViewInit() && previewView.isContentLoaded()) {
            previewView.restoreScrollTop();
            if (getPresenter().isNeedToEncryptNoteAttachments()) {
                getPresenter().encryptNoteNotEncryptedAttachments();
            }
        }

        getPresenter().onPostResumeTrigger();
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    /**
     * A transfer to another workspace forwards its result code and data to the host and closes,
     * whatever the code was. All other requests act only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == OpenFragmentManager.TRANSFER_OBJECT_TO_ANOTHER_WORKSPACE) {
            getActivity().setResult(resultCode, data);
            getActivity().onBackPressed();
            return;
        }

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case OpenFragmentManager.PHONE_REMINDER_REQUEST_CODE:
                case OpenFragmentManager.TIME_REMINDER_REQUEST_CODE:
                case OpenFragmentManager.PLACE_REMINDER_REQUEST_CODE:
                case OpenFragmentManager.ATTACHMENTS_REQUEST_CODE:
                case OpenFragmentManager.TODO_REQUEST_CODE:
                case OpenFragmentManager.CHANGE_TAGS_REQUEST_CODE:
                case OpenFragmentManager.NOTE_INFO_CODE: {
                    invalidateToolbar();
                }
                break;
                // Returning from the editor drops the search context and reloads the preview so
                // the edits show.
                case OpenFragmentManager.EDITOR_REQUEST_CODE: {
                    searchQuery = null;
                    searchItem = null;
                    loadContentData();
                }
                break;
                case OpenFragmentManager.CREATE_CRYPT_KEY_CODE: {
                    getPresenter().handleResultFromCreateCryptKey(data);
                }
                break;
                // The folder picker's data must be non-null and carry the chosen folder id under
                // "CHOICE_FOLDER_ID".
                case CHANGE_DEFAULT_FOLDER_REQ_CODE: {
                    String folderId = data.getStringExtra("CHOICE_FOLDER_ID");
                    getPresenter().changeNoteFolder(folderId);
                }
                break;
                case SHARE_PDF: {
                    KeyboardHelper.hide(getActivity());
                }
                break;

            }
        }
    }

    /**
     * The stub covers the web view while the note loads.
     */
    @Override
    public void onStartLoadingNote() {
        stubView.setVisibility(View.VISIBLE);
        progressView.setMode(ProgressLoadingLayout.MODE.LOADING);
    }

    /**
     * Also clears the content flag, so scroll restore and back-to-top are skipped until the new
     * content loads.
     */
    @Override
    public void onStartDownloadingNote() {
        stubView.setVisibility(View.VISIBLE);
        progressView.setMode(ProgressLoadingLayout.MODE.DOWNLOADING);
        previewView.setIsContentLoaded(false);
    }

    /**
     * Switches to the encrypted error mode and empties the web view, so no plaintext stays
     * visible.
     */
    @Override
    public void onShowNoteEcryptHolder() {
        progressView.setMode(ProgressLoadingLayout.MODE.IS_ENCRYPTED_ERROR);
        previewView.clearNoteContent();
    }

    /**
     * Loads the note, passing true, once the web view reports it is ready.
     */
    @Override
    public void onPreviewViewReady() {
        Logger.d("PreviewNoteFragment", "onPreviewViewReady");
        getPresenter().loadNote(true);
    }

    @Override
    public View getStubView() {
        return stubView;
    }

    /**
     * Posted to the UI thread: the toolbars are filled from the loaded note, then the stub is
     * hidden and the progress view marked finished.
     */
    @Override
    public void onContentLoaded() {
        progressView.post(() -> {
            loadToolbarsData();
            stubView.setVisibility(View.INVISIBLE);
            progressView.setMode(ProgressLoadingLayout.MODE.FINISHED);
        });
    }

    /**
     * Passes the presenter's original OCR image paths and the note's image id list so the viewer
     * can page through them.
     */
    @Override
    public void onImageClick(String noteImageId, List<String> imagesNoteGlobalIdList) {
        OpenFragmentManager.openImageViewer(this,
                ImageViewerView.MODE.PREVIEW,
                getCurrentNoteId(),
                noteImageId,
                imagesNoteGlobalIdList,
                getPresenter().getOriginalOcrImageLocalPaths(),
                OpenFragmentManager.IMAGE_VIEWER_REQUEST_CODE);
    }

    @Override
    public void onLinkClick(String url) {
        openUrlInBrowser(url);
    }

    @Override
    public void onLinkLongClick(String url, int x, int y) {
       showLinkMenu(url, x, y);
    }

    /**
     * Upward scrolling shows the toolbar and downward scrolling hides it. Any other type is
     * ignored.
     */
    @Override
    public void onScrollTypeChanged(TYPE type) {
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
    public void onPanelVisibilityChanged(boolean hidden) {
        headerPanelView.changeVisibility(hidden);
    }

    /**
     * Logs the URL before handing it to the browser opener; link taps and the link menu use the
     * same opener.
     */
    @Override
    public void openUrlInBrowser(String url) {
        Log.d("openUrlInBrowser", "url::" + url);
        OpenFragmentManager.openUrlInWebBrowser(this, url);
    }

    @Override
    public void onMarkSearchedItems(List<String> items) {
        headerPanelView.setListToSearch(items);
    }

    /**
     * Opens the editor at the tapped element only when all four hold: the user can edit, the note
     * is ready, it was not opened from the trash, and it is in edit mode. A null note counts as
     * not editable.
     */
    @Override
    public void onDoubleClick(String tappedElement, Integer tappedElementIndex) {
        WorkSpaceManager.canEdit(canEdit -> {
            NoteObj note = getPresenter().getNote();
            boolean isNoteCanBeEdited = note != null ? note.isEditMode() : false;
            if (canEdit && getPresenter().isNoteReady() && !isOpenFromTrash && isNoteCanBeEdited) {
                editNote(tappedElement, tappedElementIndex);
            }
            return null;
        });
    }

    /**
     * Switches the preview to another note in place. The content flag is cleared before the id
     * changes, so scroll restore and back-to-top stay off until the new content loads. The id is
     * set before inflateToolbar and loadNote because both read getCurrentNoteId.
     */
    public void updateNote(String noteGlobalId) {
        getPresenter().cleanPreviewNoteCache();
        previewView.saveScrollTop();
        previewView.clearScale();
        previewView.clearScrollTop();
        previewView.setIsContentLoaded(false);
        setCurrentNoteId(noteGlobalId);
        getPresenter().onPostResumeTrigger();
        inflateToolbar();
        getPresenter().loadNote(true);
    }

    @Override
    public void showStubView() {
        if (stubView != null) {
            stubView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The presenter is told right after the id changes so it can reset its per-note state before
     * the next load.
     */
    private void setCurrentNoteId(String noteId) {
        noteGlobalId = noteId;
        getPresenter().callAfterNewNoteLoad();
    }

    /**
     * Shown when an attachment exceeds the size limit for encryption; it only informs and has a
     * single OK button.
     */
    private void showCryptNotAllAttachmentsInSizeLimit() {
        if (getContext() != null) {
            BaseDialogCompat.getIntance(getContext())
                    .content(R.string.encrypt_attachments_size_limit_error)
                    .positiveText(R.string.text_ok_change_tags_activity)
                    .show();
        }
    }

    /**
     * Shown when the free-space check fails before encrypting; the dialog has text only, no
     * buttons.
     */
    private void showNoFreeSpaceForEncryptOrDecryptProcessDialog() {
        if (getContext() != null) {
            BaseDialogCompat.getIntance(getContext())
                    .content(R.string.crypt_free_space_error)
                    .show();
        }
    }

    /**
     * Continuing from the not-downloaded warning still opens the key picker; declining does
     * nothing.
     */
    private void showCryptNotAllAttachmentDownloadedDialog() {
        if (getContext() != null) {
            CryptNotAllAttachmentsDownloadedDialog.show(getContext(), status -> {
                if (status) {
                    showSelectKeyDialog();
                }
                return true;
            });
        }
    }

    /**
     * Only informs; decryption does not proceed from here.
     */
    private void showDecryptNotAllAttachmentDownloaded() {
        if (getContext() != null) {
            DecryptNotAllAttachmentsDownloadedDialog.show(getContext());
        }
    }

    /**
     * The picker is stored in keyDialog. CREATE_NEW always opens key creation for premium
     * accounts. Free accounts can create a key only when they have none: with one existing key, a
     * free account gets the tip screen instead.
     */
    private void showSelectKeyDialog() {
        if (getContext() != null) {
            keyDialog = SelectCryptKeyDialog.show(getContext(), item -> {
                switch (item.component1()) {
                    case TIP:
                        OpenFragmentManager.openCryptTip(this);
                        break;
                    case BASE:
                        showEnterCryptPassword(item.component2());
                        break;
                    case CREATE_NEW:
                        if (getPresenter().isPremiumAccount()) {
                            OpenFragmentManager.openCreateCryptKey(this);
                        } else if (getPresenter().getKeysCount() == 0) {
                            OpenFragmentManager.openCreateCryptKey(this);
                        } else {
                            OpenFragmentManager.openCryptTip(this);
                        }
                        break;
                }
                return true;
            });
        }
    }

    /**
     * A null key is ignored. A null password shows a toast; a valid one starts encryption through
     * the presenter.
     */
    private void showEnterCryptPassword(KeyObj key) {
        if (getContext() != null && key != null) {
            EncryptNotePassCheckDialog.show(getContext(), key, inputPass -> {
                if (inputPass != null) {
                    getPresenter().encryptNote(key, inputPass);
                } else {
                    Toast.makeText(getContext(), R.string.dialog_pass_incorrect, Toast.LENGTH_LONG).show();
                }
                return null;
            });
        }
    }

    /**
     * Needs a current workspace. The picker starts at the note's current parent, and its result
     * returns under CHANGE_DEFAULT_FOLDER_REQ_CODE.
     */
    private void showNoteChangeFolderDialog() {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        if (workSpace != null) {
            ChoiceFolderOptions options = new ChoiceFolderOptions.Builder(workSpace.getGlobalId(), getPresenter().getNote().getParentId()).build();
            OpenFragmentManager.openChoiceFolder(PreviewNoteFragment.this, options, CHANGE_DEFAULT_FOLDER_REQ_CODE);
        }
    }

    /**
     * The note moves to the trash as soon as the snackbar appears, not when it is dismissed. Undo
     * restores by the id captured here, so it restores the right note even if updateNote has since
     * switched notes.
     */
    private void showDeleteNoteSnackbar() {
        NoteObj note = getPresenter().getNote();
        if (note != null) {
            String noteGlobalIdForRestore = note.getGlobalId();
            SnackCompat.getInstance(getContext(), getString(R.string.text_note_deleted, note.getTitle()))
                    .setCallback(new SnackCompat.Callback() {
                        @Override
                        public void onDismiss(SnackCompat snackCompat, int event) {

                        }

                        @Override
                        public void onShown() {
                            getPresenter().moveNoteToTrash();
                        }
                    })
                    .setAction(R.string.text_undo, (v) -> {
                        getPresenter().restoreNoteFromTrash(noteGlobalIdForRestore);
                    })
                    .show();
        }
    }

    /**
     * A 1x1 transparent view is placed at the long-press coordinates inside the content view so
     * the popup can anchor at that point. It is removed again when the menu is dismissed.
     */
    private void showLinkMenu(String url, int x, int y) {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        View anchorView = new View(activity);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1,1);
        anchorView.setLayoutParams(params);
        anchorView.setBackgroundColor(Color.TRANSPARENT);

        content.addView(anchorView);

        anchorView.setX(x);
        anchorView.setY(y);

        PopupMenu menu = new PopupMenu(activity, anchorView, Gravity.BOTTOM);

        MenuInflater inflater = menu.getMenuInflater();

        inflater.inflate(R.menu.menu_preview_link_long_click, menu.getMenu());

        menu.setOnDismissListener(filter -> {
            content.removeView(anchorView);
        });

        menu.setOnMenuItemClickListener(menuItem -> {
            int itemId = menuItem.getItemId();

            // The copied clip uses the URL as both label and text. A clipboard failure is
            // swallowed.
            if(itemId == R.id.action_copy_link) {
                ClipData data = ClipData.newPlainText(url, url);
                try {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(data);
                } catch (Exception ignored) { }
            } else if (itemId == R.id.action_open_link) {
                OpenFragmentManager.openUrlInWebBrowser(this, url);
            }

            return true;
        });


        menu.show();

    }
}
