/*
 * Shows note search results and recent queries, and opens whatever the user taps. The search field
 * is built in loadToolbarsData: typing asks the presenter for recent queries, and submitting runs
 * a full search. The presenter answers through onRecentSearchQueryListLoaded,
 * onSearchQueryListLoaded or onSearchQueryListLoadError, and each of these swaps the adapter items
 * and toggles two placeholder stubs. Taps on adapter rows are routed by item type to the note
 * preview, notes lists, attachment viewers, the filter drawer or a limit dialog. Voice recognition
 * and filter pickers return through onActivityResult, and onStop asks the presenter to commit the
 * recent queries.
 */
package co.lorretia.note.fragment.search.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.FileProviderCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.db.table.Version;
import co.lorretia.nimbusnote.fragment.collaborate.CollaborativeEditingNoteFragment;
import co.lorretia.nimbusnote.fragment.notes.NotesFragment;
import co.lorretia.nimbusnote.utils.GlobalCollaborativeEditorOption;
import co.lorretia.note.adapter.search.SearchResultAdapter;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.dialog.FullLimitDialog;
import co.lorretia.note.exception.QuotaLimitException;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.utils.search.FoldersFilterManager;
import co.lorretia.note.utils.search.TagsFilterManager;
import co.lorretia.note.view.FixedLinearLayoutManager;
import co.lorretia.note.view.SearchToolbarEditText;
import co.lorretia.note.view.interfaces.IDrawerStateChange;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.norrero.colabotareeditor.beans.CollaborativeEditorOption;
import com.norrero.colabotareeditor.beans.EditorViewMode;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * View half of the search MVP pair. etSearch exists only after loadToolbarsData, and
 * setSearchboxQuery and the two list-loaded callbacks use it without a null check, so they rely on
 * the toolbar having been built first.
 */
public class SearchResultFragment extends BaseFragment<SearchResultView, SearchResultPresenter> implements SearchResultView {
    /**
     * Request code for the speech recognizer activity, matched again in onActivityResult.
     */
    private static final int VOICE_QUERY = 10101;
    private SearchResultAdapter adapter;
    /**
     * Set in loadToolbarsData and null until that runs; onPause and clearSearchQuery check for
     * null, other users do not.
     */
    private SearchToolbarEditText etSearch;
    /**
     * Progress dialog that is currently shown, if any; it is replaced on every
     * showSearchProgressView call.
     */
    private MaterialDialog searchDialog;

    /**
     * Placeholder shown when a search returns no hits; the next field is the hint shown before any
     * results or recent queries exist.
     */
    private View llNoFindAnyNotesStub;
    private View llSearchNotesTagsOrFoldersStub;

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    public SearchResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here rather than in initUI, so the same instance and its items
        // outlive a re-created view.
        adapter = new SearchResultAdapter();
    }

    @Override
    public void initUI(View rootView) {
        llNoFindAnyNotesStub = rootView.findViewById(R.id.ll_no_find_any_notes);
        llSearchNotesTagsOrFoldersStub = rootView.findViewById(R.id.ll_search_notes_tags_or_folders);

        RecyclerView rv = rootView.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        rv.setAdapter(adapter);

        // Only an empty adapter shows the hint stub; items kept from an earlier view leave the
        // stub in its layout default.
        if (adapter.getItemCount() == 0) {
            llSearchNotesTagsOrFoldersStub.setVisibility(View.VISIBLE);
        }

        adapter.setClickListener(item -> {
            switch (item.type) {
                case REFINE_SEARCH:
                    // The keyboard is hidden after a 10 ms delay, and the activity is checked
                    // again because the fragment may be detached by then.
                    HandlerUtils.postDelayed(() -> {
                        if (getActivity() != null) {
                            KeyboardHelper.hide(getActivity());
                        }
                    }, 10);
                    openDrawer();
                    break;

                case SEARCH_FEATURES:
                    getPresenter().invertNeedToShowSearchFeatureCard();

                    try {
                        // The feature card is taken from index 0 when that row is a
                        // SEARCH_FEATURES item; otherwise the row at index 1 is removed. Any
                        // exception, such as a list shorter than two rows, is swallowed so the
                        // dialog below still opens.
                        SearchResultItem firstItem = adapter.getItems().get(0);
                        SearchResultItem soughtItem = null;
                        if (firstItem.type == SearchResultItem.TYPE.SEARCH_FEATURES) {
                            soughtItem = firstItem;
                        } else {
                            soughtItem = adapter.getItems().get(1);
                        }
                        adapter.getItems().remove(soughtItem);
                        adapter.notifyDataSetChanged();
                    } catch (Exception ignored) {
                    }

                    showSearchFeaturesDialog();
                    break;

                case RECENT_QUERY:
                    loadQueryItems(item);
                    break;

                case NOTE:
                    openNoteInPreview(item);
                    break;

                case FOLDER:
                    openFolderNotesList(item);
                    break;

                case TAG:
                    openTagsNotesList(item);
                    break;

                case FOOTER:
                    clearSearchQueriesCache();
                    break;

                case ATTACHMENT_EXTENDED:
                    openAttachmentExtended(item);
                    break;
                case NOTE_EXTENDED:
                    openNoteExtendedInPreview(item);
                    break;
            }
        });
    }

    private void showSearchFeaturesDialog() {
        // Builds an OCR quota exception with a count of 0 and a flag that is true when the user
        // does not own the current workspace, then passes it to the OCR limit dialog.
        QuotaLimitException exception = new QuotaLimitException(QuotaLimitException.TYPE.OCR,
                0,
                !WorkSpaceManager.isCurrentWorkSpaceOwner());
        FullLimitDialog.ocrLimitDialog(getActivity(),
                exception);
    }


    /**
     * The workspace is resolved from the note id and falls back to the current one. A local note
     * with text version V2 opens in the collaborative editor in preview mode with the search query
     * highlighted.
     */
    private void openNoteExtendedInPreview(SearchResultItem searchResultItem) {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(searchResultItem.globalId);
        if (workSpace == null) {
            workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        }


        Intent intent = null;
        if (workSpace != null) {

            NoteObj noteObj = DaoProvider.getNoteObjDao(workSpace.getLocalId()).getUserModel(searchResultItem.globalId);

            if (noteObj != null) {
                if (noteObj.getTextVersion() == Version.V2) {

                   List<String> attachmentsIds = new ArrayList<>();

                    for(SearchItem.Attachment attachment : searchResultItem.searchNote.attachments) {
                        attachmentsIds.add(attachment.attachmentGlobalId);
                    }

                    CollaborativeEditorOption options = new GlobalCollaborativeEditorOption(noteObj.getGlobalId(), workSpace)
                            .highlight(new CollaborativeEditorOption.HighlightMatches(getPresenter().getSearchQuery()))
                            .viewMode(EditorViewMode.PREVIEW)
                            .build();

                    intent = CollaborativeEditingNoteFragment.getIntent(getActivity(), options);
                }
            }
        }

        // This fallback covers three cases: no workspace, a note missing from the local database,
        // or a note that is not V2. It opens PreviewNoteFragment with the query and the search
        // payload.
        if (intent == null) {
            intent = OnePanelActivity.Companion.getStartIntent(getContext(), PreviewNoteFragment.class);
            PreviewNoteFragment.addExtrasToBaseIntentFromSearch(intent, getPresenter().getSearchQuery(), searchResultItem.searchNote);
        }

        startActivity(intent);
    }

    private void openAttachmentExtended(SearchResultItem searchResultItem) {
        getPresenter().openAttachment(searchResultItem);
    }

    /**
     * Called by the presenter once the attachment is available locally. The MIME type comes from
     * the file extension, for example "a.pdf" gives "pdf" and then "application/pdf". The file is
     * exposed through FileProviderCompat with a read grant so that the other app can open it.
     */
    @Override
    public void openAttachByOtherApp(AttachmentObj obj) {
        hideSearchProgressView();

        try {
            File file = new File(obj.getLocalPath());
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file.getAbsoluteFile()).toString());
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Uri uri = FileProviderCompat.fromFile(getContext(), file);
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            newIntent.setDataAndType(uri, mimetype);
            startActivity(newIntent);
        } catch (Exception e) {
            SnackCompat.getInstance(getContext(),
                    com.selvotro.cropper.R.string.text_not_found_application_for_opetn_this_attachement).show();
        }
    }

    /**
     * These header buttons are parts of activity
     */
    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Computed once and captured by the listener closures below.
        final boolean isVoiceQuerySupported = checkIfAndroidTextToSpeechRecognizedSupport();

        // Casts the context, so the host must implement ActualToolbarsInteraction; the first
        // standalone toolbar is used.
        ToolbarLayoutView toolbarLayout = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbarLayout.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow, () -> {
            KeyboardHelper.hide(getActivity());
            getActivity().onBackPressed();
        });
        // Clearing the toolbar first means every rebuild adds exactly one search field.
        toolbarLayout.removeAllViews();
        toolbarLayout.setMenu(R.menu.search_result, getMenu());

        final Menu menu = toolbarLayout.getMenu();
        MenuItem voiceItem = menu.findItem(R.id.menu_voice);
        MenuItem closeItem = menu.findItem(R.id.menu_close);

        // The voice and close items are mutually exclusive. Voice shows only when a recognizer
        // exists and the field is empty; close shows in every other case. For example, with no
        // recognizer and an empty field, close shows.
        voiceItem.setVisible(isVoiceQuerySupported);
        closeItem.setVisible(!isVoiceQuerySupported);

        View textView = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_search_toolbar_edit_text, toolbarLayout.getToolbar(), false);
        etSearch = textView.findViewById(R.id.et_search_edit_text);
        // Restores the query held by the presenter, so the field survives the toolbar being
        // rebuilt.
        etSearch.setText(getPresenter().getSearchQuery());

        if (StringUtils.isEmpty(getPresenter().getSearchQuery())) {
            voiceItem.setVisible(isVoiceQuerySupported);
            closeItem.setVisible(!isVoiceQuerySupported);
        } else {
            voiceItem.setVisible(false);
            closeItem.setVisible(true);
        }
        etSearch.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Each edit re-evaluates the icons and asks the presenter for recent queries that
                // match the text; a submitted query runs the real search instead.
                if (StringUtils.isEmpty(text)) {
                    voiceItem.setVisible(isVoiceQuerySupported);
                    closeItem.setVisible(!isVoiceQuerySupported);
                } else {
                    voiceItem.setVisible(false);
                    closeItem.setVisible(true);
                }

                getPresenter().loadRecentSearchQueries(text);
            }

            @Override
            public void onQueryChanged(String query) {
                KeyboardHelper.hide(getActivity());
                getPresenter().searchQuery(query);
            }
        });

        toolbarLayout.addView(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT),
                textView
        );

        // The keyboard opens automatically only on devices that DeviceUtils reports as smart
        // screens.
        if (DeviceUtils.isSmartScreen(getContext())) {
            etSearch.requestFocus();
            KeyboardHelper.show(getContext());
        }
    }


    /**
     * Maps toolbar menu ids to their actions.
     */
    private ToolbarLayoutView.OnMenuItemClick getMenu() {
        return item -> {
            switch (item.getItemId()) {
                case R.id.menu_filter:
                    showFilters();
                    break;

                case R.id.menu_voice:
                    startRecordVoiceQuery();
                    break;

                case R.id.menu_close:
                    clearSearchQuery();
                    break;
            }
        };
    }

    /**
     * Returns true when at least one activity resolves ACTION_RECOGNIZE_SPEECH. It calls
     * getActivity, so it needs an attached fragment.
     */
    private boolean checkIfAndroidTextToSpeechRecognizedSupport() {
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * For RECENT_QUERY rows, globalId holds the query text, which fills the box and is searched
     * directly.
     */
    private void loadQueryItems(SearchResultItem item) {
        setSearchboxQuery(item.globalId);
        getPresenter().searchQuery(item.globalId);
    }

    /**
     * Same routing as openNoteExtendedInPreview, but the plain preview fallback receives only the
     * note id.
     */
    private void openNoteInPreview(SearchResultItem searchResultItem) {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(searchResultItem.globalId);
        if (workSpace == null) {
            workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        }

        Intent intent = null;
        if (workSpace != null) {

            NoteObj noteObj = DaoProvider.getNoteObjDao(workSpace.getLocalId()).getUserModel(searchResultItem.globalId);

            if (noteObj != null) {
                if (noteObj.getTextVersion() == Version.V2) {
                    CollaborativeEditorOption options = new GlobalCollaborativeEditorOption(noteObj.getGlobalId(), workSpace)
                            .highlight(new CollaborativeEditorOption.HighlightMatches(getPresenter().getSearchQuery()))
                            .viewMode(EditorViewMode.PREVIEW)
                            .build();

                    intent = CollaborativeEditingNoteFragment.getIntent(getActivity(), options);
                }
            }
        }

        if (intent == null) {
            intent = OnePanelActivity.Companion.getStartIntent(getContext(), PreviewNoteFragment.class);
            PreviewNoteFragment.addExtrasToBaseIntent(intent, searchResultItem.globalId);
        }

        startActivity(intent);
    }

    /**
     * Opens a notes list filtered by the folder id in a one-panel activity; the next method does
     * the same with a tag id.
     */
    private void openFolderNotesList(SearchResultItem searchResultItem) {
        Intent intent = OnePanelActivity.Companion.getStartIntent(getContext(), NotesFragment.class);
        NotesFragment.addFolderExtrasOnePanelToBaseIntent(intent, searchResultItem.globalId);
        startActivity(intent);
    }

    private void openTagsNotesList(SearchResultItem tagItem) {
        Intent intent = OnePanelActivity.Companion.getStartIntent(getContext(), NotesFragment.class);
        NotesFragment.addTagExtrasOnePanelToBaseIntent(intent, tagItem.globalId);
        startActivity(intent);
    }

    private void clearSearchQueriesCache() {
        getPresenter().cleanSearchFiltersCalled();
    }


    /**
     * Start MVP block
     */

    @Override
    public SearchResultPresenter createPresenter() {
        return new SearchResultPresenterImpl();
    }

    @Override

    public void onPause() {
        super.onPause();

        // etSearch is null if the toolbar was never built.
        if (etSearch != null) {
            HandlerUtils.postDelayed(() -> {
                if (getActivity() != null) {
                    KeyboardHelper.hide(getActivity());
                }
            }, 10);
            etSearch.clearFocus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().commitSearchQueries();
    }


    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_search_result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled recognizer or filter picker changes
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case VOICE_QUERY:
                    getPresenter().handleVoiceQueryResult(data);
                    break;

                // folder filter values
                case FoldersFilterManager.FOLDER_FILTER:
                    getPresenter().reloadFolderFilters();
                    break;

                // tag filter values
                case TagsFilterManager.TAG_FILTER:
                    getPresenter().reloadTagFilters();
                    break;
            }
        }
    }

    @Override
    public void onRecentSearchQueryListLoaded(String query, List<SearchResultItem> list) {

        // The no-results stub is made INVISIBLE unless it is already GONE, and the hint stub shows
        // only for an empty list.
        if (llNoFindAnyNotesStub.getVisibility() != View.GONE) {
            llNoFindAnyNotesStub.setVisibility(View.INVISIBLE);
        }

        if (list.size() == 0) {
            llSearchNotesTagsOrFoldersStub.setVisibility(View.VISIBLE);
        } else {
            llSearchNotesTagsOrFoldersStub.setVisibility(View.INVISIBLE);
        }

        adapter.setItems(query, list);
    }

    private void showFilters() {
    }

    @Override
    public void onSearchQueryListLoaded(String query, List<SearchResultItem> list) {
        hideSearchProgressView();

        if (llSearchNotesTagsOrFoldersStub.getVisibility() != View.GONE) {
            llSearchNotesTagsOrFoldersStub.setVisibility(View.GONE);
        }

        // Phones treat a single row as no results and tablets treat zero rows that way. On a
        // phone, 1 row keeps the stub VISIBLE and 2 rows hide it; on a tablet, 1 row already hides
        // it.
        llNoFindAnyNotesStub.setVisibility(list.size() > (isTablet() ? 0 : 1) ? View.GONE : View.VISIBLE);
        adapter.setItems(query, list);

        // Refocuses the field and puts the caret at the end, for example at position 4 for "milk".
        etSearch.requestFocus();
        etSearch.setSelection(etSearch.getText().length());
    }

    @Override
    public void onSearchQueryListLoadError() {
        hideSearchProgressView();
        // On error the list is emptied with an empty query, and only the no-results stub stays
        // visible.
        adapter.setItems("", new ArrayList<>());

        llNoFindAnyNotesStub.setVisibility(View.VISIBLE);
        llSearchNotesTagsOrFoldersStub.setVisibility(View.GONE);

        etSearch.requestFocus();
        etSearch.setSelection(etSearch.getText().length());
    }

    @Override
    public void setSearchboxQuery(String query) {
        etSearch.setText(query);
    }

    @Override
    public void showSearchProgressView(int resId) {
        // Hides the keyboard and dismisses any dialog still showing before the new one replaces
        // the field, then shows an indeterminate dialog that a touch outside cannot cancel. Window
        // errors from a detached or finishing host are logged and ignored.
        try {
            KeyboardHelper.hide(getActivity());
            if (searchDialog != null && searchDialog.isShowing()) {
                searchDialog.dismiss();
            }

            searchDialog = BaseDialogCompat
                    .getIntance(getContext())
                    .title(resId)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .show();
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses the progress dialog if one is showing, logging and ignoring the same window
     * errors.
     */
    @Override
    public void hideSearchProgressView() {
        try {
            if (searchDialog != null && searchDialog.isShowing()) {
                searchDialog.dismiss();
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void startRecordVoiceQuery() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Record query");

        // The voice item is hidden when no recognizer resolves, but a failed launch still shows a
        // toast rather than crashing.
        try {
            startActivityForResult(intent, VOICE_QUERY);
        } catch (ActivityNotFoundException a) {
            Toast t = Toast.makeText(getContext(),
                    com.selvotro.cropper.R.string.not_supported,
                    Toast.LENGTH_SHORT);
            t.show();
        }
    }

    private void clearSearchQuery() {
        // Opens the keyboard and refocuses the emptied field so that a new query can be typed at
        // once.
        KeyboardHelper.show(getContext());

        if (etSearch != null) {
            etSearch.clearQuery();
            etSearch.requestFocus();
        }
    }

    /**
     * Does nothing unless the host context implements IDrawerStateChange, which is asked to change
     * its drawer state.
     */
    private void openDrawer() {
        Context context = getContext();
        if (context == null) return;

        if (context instanceof IDrawerStateChange) {
            IDrawerStateChange drawer = (IDrawerStateChange) getContext();
            drawer.changeDrawerLayoutState();
        }
    }

}
