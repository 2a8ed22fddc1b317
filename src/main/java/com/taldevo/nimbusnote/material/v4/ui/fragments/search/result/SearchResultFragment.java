/*
 * Runs note search from a search box placed in the toolbar and shows results, recent queries and
 * feature cards in one list. Text typed into the box goes to the presenter's
 * loadRecentSearchQueries, and submitting it goes to searchQuery. The presenter answers through
 * onRecentSearchQueryListLoaded, onSearchQueryListLoaded or onSearchQueryListLoadError, which fill
 * the shared adapter and switch between the two empty-state stubs. Tapped items are routed by type
 * to note previews, folder or tag note lists, attachments, the drawer or a dialog. etSearch is set
 * only by loadToolbarsData, so the result callbacks that use it without a null check need that
 * method to have run first.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.result;

import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.KeyboardHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import co.lorretia.nimbusnote.activities.OnePanelActivity;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.SearchResultAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.fragments.preview.PreviewNoteFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.ui.views.SearchToolbarEditText;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.FileProviderCompat;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.search.FoldersFilterManager;
import com.taldevo.nimbusnote.material.v4.utils.search.TagsFilterManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchResultFragment extends BaseFragment<SearchResultView, SearchResultPresenter>
        implements SearchResultView {

    /**
     * Request code for the speech recognizer, matched in onActivityResult; it shares one switch
     * with FOLDER_FILTER and TAG_FILTER, so Java requires the three values to differ.
     */
    private static final int VOICE_QUERY = 10101;

    /**
     * Shown when a search fails or returns too few items; made INVISIBLE while recent queries are
     * listed, unless a search has already set it to GONE.
     */
    private View llNoFindAnyNotesStub;

    /**
     * Prompt stub shown while the list is empty before a real search; set to GONE once search
     * results or a search error arrive.
     */
    private View llSearchNotesTagsOrFoldersStub;
    private SearchToolbarEditText etSearch;

    /**
     * Kept so that a new progress dialog replaces any open one and hideSearchProgressView can
     * dismiss it.
     */
    private MaterialDialog searchDialog;

    /**
     * Created in onCreate rather than initUI, so each new view hierarchy reattaches the same
     * adapter with its current items.
     */
    private SearchResultAdapter adapter;


    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SearchResultAdapter();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_search_result;
    }

    @Override
    public void initUI(final View rootView) {
        llNoFindAnyNotesStub = rootView.findViewById(R.id.ll_no_find_any_notes);
        llSearchNotesTagsOrFoldersStub = rootView.findViewById(R.id.ll_search_notes_tags_or_folders);
        RecyclerView rvSearchResultRecyclerView = rootView.findViewById(R.id.recyclerView);
        rvSearchResultRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        rvSearchResultRecyclerView.setAdapter(adapter);

        // Forces the prompt visible only when nothing is loaded; with existing items the stub
        // keeps the visibility the layout gives it.
        if (adapter.getItemCount() == 0) {
            llSearchNotesTagsOrFoldersStub.setVisibility(View.VISIBLE);
        }

        // Dispatches on entry.type; each case hands the entry to a helper, and types not listed
        // are ignored.
        adapter.setClickListener(entry -> {
            switch (entry.type) {
                case REFINE_SEARCH:
                    // Hiding is posted 10 ms later and rechecks getActivity(), because the
                    // fragment may be detached by the time it runs.
                    HandlerUtils.postDelayed(() -> {
                        if (getActivity() != null)
                            KeyboardHelper.hide(getActivity());
                    }, 10L);
                    openDrawer();
                    break;
                case SEARCH_FEATURES:
                    showSearchFeaturesDialog();
                    // The presenter's flag for this card is toggled after the dialog is opened.
                    getPresenter().invertNeedToShowSearchFeatureCard();
                    break;
                case RECENT_QUERY:
                    loadQueryItems(entry);
                    break;

                case NOTE:
                    openNoteInPreview(entry);
                    break;
                case FOLDER:
                    openFolderNotesList(entry);
                    break;
                case TAG:
                    openTagsNotesList(entry);
                    break;
                case FOOTER:
                    clearSearchQueriesCache();
                    break;
                case ATTACHMENT_EXTENDED:
                    openAttachmentExtended(entry);
                    break;
                case NOTE_EXTENDED:
                    openNoteExtendedInPreview(entry);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Premium accounts get a single acknowledgement button; other accounts get upgrade and decline
     * buttons, and upgrade opens the purchase screen.
     */
    private void showSearchFeaturesDialog() {
        MaterialDialog.Builder builder = BaseDialogCompat.getIntance(getContext())
                .title(R.string.search_new_feature_dialog_title)
                .customView(R.layout.dialog_search_features, true);
        if (getPresenter().isPremiumAccount()) {
            builder.positiveText(R.string.search_new_feature_dialog_ok_thanks);
        } else {
            builder.positiveText(R.string.search_new_feature_dialog_upgrade_account)
                    .negativeText(R.string.search_new_feature_dialog_no_thanks)
                    .onPositive((dialog, which) -> OpenFragmentManager.openPurshase(this));
        }
        builder.show();
    }

    /**
     * Unlike openNoteInPreview, this passes the current query and the matched note, so the preview
     * opens with the search context.
     */
    private void openNoteExtendedInPreview(SearchResultItem entry) {
        Intent intent = OnePanelActivity.Companion.getStartIntent(getContext(),
                PreviewNoteFragment.class,
                true,
                true);

        PreviewNoteFragment.addExtrasToBaseIntentFromSearch(intent, getPresenter().getSearchQuery(), entry.searchNote);
        startActivity(intent);
    }

    private void openAttachmentExtended(SearchResultItem entry) {
        // The lookup is left to the presenter; openAttachByOtherApp below is the view method that
        // launches an outside viewer.
        getPresenter().openAttachment(entry);
    }

    @Override
    public void openAttachByOtherApp(AttachmentObj attachment) {
        // The progress dialog is dismissed first so it does not stay up behind the outside app or
        // the error toast.
        hideSearchProgressView();
        try {
            File attachFile = new File(attachment.getLocalPath());
            String extension = (attachment.realmGet$extension());
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            // MimeTypeMap returns null for an extension it doesn't know, and the intent is then
            // sent with a null type.
            String newMimeType = myMime.getMimeTypeFromExtension(extension);
            Intent viewForOpenImage = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileProviderCompat.fromFile(attachFile);
            // Lets the receiving app read the content Uri built from the local file.
            viewForOpenImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewForOpenImage.setDataAndType(uri, newMimeType);
            startActivity(viewForOpenImage);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(),
                    getString(R.string.text_not_found_application_for_opetn_this_attachement),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Rebuilds the standalone toolbar with back navigation, the search_result menu and a full-size
     * search box. The voice item shows only when a speech recognizer exists and the query is
     * empty; otherwise the close item shows. For example, with a recognizer and an empty query
     * voice is visible and close hidden; typing "a" swaps them; without a recognizer close stays
     * visible.
     */
    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        final boolean isVoiceQuerySupported = checkIfAndroidTextToSpeechRecognizedSupport();

        ToolbarLayoutView toolbarInterface = ((ActualToolbarsInteraction) getContext())
                .getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];

        toolbarInterface.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());

        toolbarInterface.removeAllViews();
        toolbarInterface.setMenu(R.menu.search_result, getMenu());

        Menu menu = toolbarInterface.getMenu();
        final MenuItem voiceMenuItem = menu.findItem(R.id.menu_voice);
        final MenuItem closeMenuItem = menu.findItem(R.id.menu_close);

        // Defaults only; the branch after the restored query is set decides the final visibility.
        voiceMenuItem.setVisible(isVoiceQuerySupported);
        closeMenuItem.setVisible(!isVoiceQuerySupported);

        View toolbarSearchView = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_search_toolbar_edit_text, toolbarInterface.getToolbar(), false);
        etSearch = toolbarSearchView.findViewById(R.id.et_search_edit_text);
        etSearch.setText(getPresenter().getSearchQuery());
        if (StringUtils.isEmpty(getPresenter().getSearchQuery())) {
            voiceMenuItem.setVisible(isVoiceQuerySupported);
            closeMenuItem.setVisible(isVoiceQuerySupported ? false : true);
        } else {
            voiceMenuItem.setVisible(false);
            closeMenuItem.setVisible(true);
        }
        // onTextChanged runs per edit: it updates the menu items and asks for recent queries
        // matching the text. onQueryChanged hides the keyboard and runs the full search.
        etSearch.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {
            @Override
            public void onTextChanged(String text) {
                if (StringUtils.isEmpty(text)) {
                    voiceMenuItem.setVisible(isVoiceQuerySupported);
                    closeMenuItem.setVisible(isVoiceQuerySupported ? false : true);
                } else {
                    voiceMenuItem.setVisible(false);
                    closeMenuItem.setVisible(true);
                }

                getPresenter().loadRecentSearchQueries(text);
            }

            @Override
            public void onQueryChanged(String text) {
                KeyboardHelper.hide(getActivity());
                getPresenter().searchQuery(text);
            }
        });

        toolbarInterface.addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), toolbarSearchView);

        // When DeviceUtils.isSmartScreen is true, the box gets focus and the keyboard opens at
        // once.
        if (DeviceUtils.isSmartScreen(getContext())) {
            etSearch.requestFocus();
            KeyboardHelper.show(getContext());
        }
    }

    private ToolbarLayoutView.OnMenuItemClick getMenu() {
        return item -> {
            switch (item.getItemId()) {
                case R.id.menu_close:
                    clearSearchQuery();
                    break;
                case R.id.menu_filter:
                    showFilters();
                    break;
                case R.id.menu_voice:
                    startRecordVoiceQuery();
                    break;
            }
        };
    }

    /**
     * True when at least one activity resolves ACTION_RECOGNIZE_SPEECH; the 0 flags apply no
     * filter. Needs getActivity() to be non-null.
     */
    private boolean checkIfAndroidTextToSpeechRecognizedSupport() {
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        return activities.size() != 0;
    }

    /**
     * For a recent-query item, globalId holds the query text: it is written into the box and
     * searched again.
     */
    private void loadQueryItems(SearchResultItem entry) {
        setSearchboxQuery(entry.globalId);
        getPresenter().searchQuery(entry.globalId);
    }

    private void showFilters() {

    }

    private void openNoteInPreview(SearchResultItem entry) {
        Intent intent = OnePanelActivity.Companion.getStartIntent(getContext(),
                PreviewNoteFragment.class,
                true,
                true);

        PreviewNoteFragment.addExtrasToBaseIntent(intent, entry.globalId);
        startActivity(intent);
    }

    /**
     * Opens NotesFragment in a one-panel activity; unlike the note previews, the last flag follows
     * isSmartScreen instead of being true.
     */
    private void openFolderNotesList(SearchResultItem entry) {
        Intent intent = OnePanelActivity.Companion.getStartIntent(getContext(),
                NotesFragment.class,
                true,
                DeviceUtils.isSmartScreen(getContext()));
        NotesFragment.addFolderExtrasOnePanelToBaseIntent(intent, entry.globalId);
        startActivity(intent);
    }

    private void openTagsNotesList(SearchResultItem entry) {
        Intent intent = OnePanelActivity.Companion.getStartIntent(getContext(),
                NotesFragment.class,
                true,
                DeviceUtils.isSmartScreen(getContext()));
        NotesFragment.addTagExtrasOnePanelToBaseIntent(intent, entry.globalId);
        startActivity(intent);
    }

    private void clearSearchQueriesCache() {
        getPresenter().cleanSearchFiltersCalled();
    }

    @Override
    public SearchResultPresenter createPresenter() {
        return new SearchResultPresenterImpl();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (etSearch != null) {
            // The same delayed, attachment-checked keyboard hide as for REFINE_SEARCH; focus is
            // cleared at once.
            HandlerUtils.postDelayed(() -> {
                if (getActivity() != null)
                    KeyboardHelper.hide(getActivity());
            }, 10L);
            etSearch.clearFocus();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Queries are committed each time the fragment stops.
        getPresenter().commitSearchQueries();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelled voice or filter screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case VOICE_QUERY:
                    getPresenter().handleVoiceQueryResult(data);
                    break;
                // folder filter result
                case FoldersFilterManager.FOLDER_FILTER:
                    getPresenter().reloadFolderFilters();
                    break;
                // tag filter result
                case TagsFilterManager.TAG_FILTER:
                    getPresenter().reloadTagFilters();
                    break;
            }
        }
    }

    @Override
    public void onRecentSearchQueryListLoaded(List<SearchResultItem> list) {
        // INVISIBLE only replaces VISIBLE; once a search has set the stub to GONE, it stays GONE
        // while recent queries are shown.
        if (llNoFindAnyNotesStub.getVisibility() != View.GONE)
            llNoFindAnyNotesStub.setVisibility(View.INVISIBLE);

        if (list.size() == 0) {
            llSearchNotesTagsOrFoldersStub.setVisibility(View.VISIBLE);
        } else
            llSearchNotesTagsOrFoldersStub.setVisibility(View.INVISIBLE);

        adapter.setItems(list);
    }

    @Override
    public void onSearchQueryListLoaded(List<SearchResultItem> list) {
        hideSearchProgressView();

        if (llSearchNotesTagsOrFoldersStub.getVisibility() != View.GONE)
            llSearchNotesTagsOrFoldersStub.setVisibility(View.GONE);

        // Threshold for the not-found stub. On a phone it is 1: a list of 1 item shows the stub
        // alongside the list, and 2 items hide it. On a tablet it is 0, so only an empty list
        // shows it.
        int itemsCount = isTablet() ? 0 : 1;

        llNoFindAnyNotesStub.setVisibility(list.size() <= itemsCount ? View.VISIBLE : View.GONE);

        adapter.setItems(list);

        // Puts focus back in the box with the cursor after the last character so the query can be
        // edited further.
        etSearch.requestFocus();
        etSearch.setSelection(etSearch.getText().length());
    }

    @Override
    public void onSearchQueryListLoadError() {
        hideSearchProgressView();

        // An empty list clears old results, so the not-found stub is shown over an empty list.
        adapter.setItems(new ArrayList<>());

        llNoFindAnyNotesStub.setVisibility(View.VISIBLE);
        llSearchNotesTagsOrFoldersStub.setVisibility(View.GONE);

        etSearch.requestFocus();
        etSearch.setSelection(etSearch.getText().length());
    }

    @Override
    public void setSearchboxQuery(String query) {
        etSearch.setText(query);
    }

    /**
     * Any open dialog is dismissed first so only one is tracked. The new one has indeterminate
     * progress and isn't closed by outside touches. IllegalArgumentException and
     * IllegalStateException are printed and swallowed so a failed show or dismiss doesn't crash
     * the caller.
     */
    @Override
    public void showSearchProgressView(int title) {
        try {
            KeyboardHelper.hide(getActivity());
            if (searchDialog != null && searchDialog.isShowing())
                searchDialog.dismiss();


            searchDialog = BaseDialogCompat.getIntance(getContext())
                    .title(title)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .show();

        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideSearchProgressView() {
        try {
            if (searchDialog != null && searchDialog.isShowing())
                searchDialog.dismiss();
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for free-form speech in the default locale; the answer comes back to onActivityResult
     * with VOICE_QUERY and is passed to handleVoiceQueryResult. If no recognizer handles the
     * intent, a short toast is shown.
     */
    private void startRecordVoiceQuery() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Record query");
        try {
            startActivityForResult(intent, VOICE_QUERY);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getContext(),
                    R.string.not_supported,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The keyboard is shown even when etSearch is null; clearing and refocusing happen only once
     * the toolbar has been built.
     */
    private void clearSearchQuery() {
        KeyboardHelper.show(getContext());
        if (etSearch != null) {
            etSearch.clearQuery();
            etSearch.requestFocus();
        }
    }

    /**
     * Toggles the drawer only when the host context implements DrawerStateChangeInteraction;
     * otherwise the tap does nothing.
     */
    private void openDrawer() {
        Context context = getContext();
        if (context != null && context instanceof DrawerStateChangeInteraction)
            ((DrawerStateChangeInteraction) getContext()).changeDrawerLayoutState();
    }
}
