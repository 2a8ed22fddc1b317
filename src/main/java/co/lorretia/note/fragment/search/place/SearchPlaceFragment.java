/*
 * Lets the user find a place by typed or spoken address and returns its coordinates to the calling
 * activity. The caller's latitude and longitude arrive as arguments, and the presenter reads them
 * through getUserLatitude and getUserLongitude for nearby searches. Each text change in the
 * toolbar search field goes to the presenter, which answers with onListDataLoaded or
 * onSearchQueryListLoadError. Tapping a result asks the presenter to resolve it, and
 * onLatLngReturnByPlaceId puts the coordinates in the activity result and goes back. The search
 * field exists only after loadToolbarsData has run, so the view callbacks that touch it rely on
 * that order.
 */
package co.lorretia.note.fragment.search.place;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.adapter.PlacesSearchListAdapter;
import co.lorretia.note.utils.reminders.LocationSearchItem;
import co.lorretia.note.view.FixedLinearLayoutManager;
import co.lorretia.note.view.SearchToolbarEditText;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchPlaceFragment extends BaseFragment<SearchPlaceView, SearchPlacePresenter> implements SearchPlaceView {

    /**
     * Request code that onActivityResult matches to recognise results from the speech-recognition
     * activity.
     */
    private static final int VOICE_QUERY = 10101;
    private SearchToolbarEditText etSearch;
    private RecyclerView recyclerView;
    private LinearLayout llNoPlacesFoundFrame;
    private PlacesSearchListAdapter adapter;

    /**
     * These stay 0.0 when no arguments were supplied, and the presenter then searches with zero
     * coordinates.
     */
    private double userLatitude;
    private double userLongitude;

    @Override
    public SearchPlacePresenter createPresenter() {
        return new SearchPlacePresenterImpl();
    }

    public static SearchPlaceFragment newInstance() {
        return new SearchPlaceFragment();
    }

    /**
     * These keys must match those read back in getDataFromArguments.
     */
    public static void addExtrasToBaseIntent(Intent intent, double userLatitude, double userLongitude) {
        intent.putExtra("arg_user_latitude", userLatitude);
        intent.putExtra("arg_user_longitude", userLongitude);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getDataFromArguments();

        // The adapter is created here, before initUI, because initUI attaches it to the list and
        // registers its click listener.
        adapter = new PlacesSearchListAdapter();
    }

    private void getDataFromArguments() {
        if (getArguments() != null) {
            userLatitude = getArguments().getDouble("arg_user_latitude");
            userLongitude = getArguments().getDouble("arg_user_longitude");
        }
    }

    @Override
    public void initUI(View container) {
        recyclerView = container.findViewById(R.id.recyclerView);
        llNoPlacesFoundFrame = container.findViewById(R.id.ll_no_items_frame);

        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.setOnPlaceClickListener(selectedItem -> getPresenter().returnLatLngByPlaceId(selectedItem));
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Checked on every toolbar build; the result decides whether the mic item or the clear
        // item is offered.
        boolean isVoiceQuerySupported = checkIfAndroidTextToSpeechReconizedSupport();

        // The host context must implement ActualToolbarsInteraction. The first standalone toolbar
        // is reused, and its old views are removed before the search field is added.
        ToolbarLayoutView toolbar = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbar.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow, () -> getActivity().onBackPressed());

        toolbar.removeAllViews();
        toolbar.setMenu(R.menu.search_result, getMenu());

        Menu menu = toolbar.getMenu();
        MenuItem menuItemVoice = menu.findItem(R.id.menu_voice);
        MenuItem menuItemClose = menu.findItem(R.id.menu_close);

        // The mic and clear items are mutually exclusive: the mic shows only when recognition is
        // available and the query is empty, and clear shows otherwise. On a device with no
        // recognizer, clear is always shown.
        menuItemVoice.setVisible(isVoiceQuerySupported);
        menuItemClose.setVisible(!isVoiceQuerySupported);

        View searchLayout = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_search_toolbar_edit_text, toolbar.getToolbar(), false);
        etSearch = searchLayout.findViewById(R.id.et_search_edit_text);
        // Restores the presenter's last query, so a rebuilt toolbar keeps the search text.
        etSearch.setText(getPresenter().getSearchQuery());

        if (StringUtils.isEmpty(getPresenter().getSearchQuery())) {
            menuItemVoice.setVisible(isVoiceQuerySupported);
            menuItemClose.setVisible(!isVoiceQuerySupported);
        } else {
            menuItemVoice.setVisible(false);
            menuItemClose.setVisible(true);
        }

        etSearch.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {
            @Override
            public void onTextChanged(String text) {
                if (StringUtils.isEmpty(text)) {
                    menuItemVoice.setVisible(isVoiceQuerySupported);
                    menuItemClose.setVisible(!isVoiceQuerySupported);
                } else {
                    menuItemVoice.setVisible(false);
                    menuItemClose.setVisible(true);
                }
                // Every edit starts a new search, and the presenter cancels the one still running,
                // so only results for the latest text reach the list.
                getPresenter().searchQuery(text);
            }

            @Override
            public void onQueryChanged(String newText) {
                Logger.d("onQueryChanged", "onQueryChanged");
                // Submitting hides the keyboard and then runs the same search as typing does.
                KeyboardHelper.hide(getActivity());
                getPresenter().searchQuery(newText);
            }
        });
        toolbar.addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), searchLayout);

        // The 100 ms delay lets the newly added field attach to the toolbar before it takes focus
        // and the keyboard opens.
        searchLayout.postDelayed(() -> {
            etSearch.requestFocus();
            KeyboardHelper.show(getContext());
        }, 100L);
    }

    private ToolbarLayoutView.OnMenuItemClick getMenu() {
        return item -> {
            switch (item.getItemId()) {
                case R.id.menu_voice: {
                    startRecordVoiceQuery();
                    break;
                }
                case R.id.menu_close: {
                    clearSearchQuery();
                    break;
                }
            }
        };
    }

    private void startRecordVoiceQuery() {
        // Uses the free-form model in the device's default locale; if no activity handles the
        // intent, a not-supported toast is shown instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Record query");

        try {
            startActivityForResult(intent, VOICE_QUERY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(),
                    com.selvotro.cropper.R.string.not_supported,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void clearSearchQuery() {
        // Keeps the keyboard open and the cursor in the emptied field, so a new query can be typed
        // at once.
        KeyboardHelper.show(getContext());
        etSearch.clearQuery();
        etSearch.requestFocus();
    }

    /**
     * True when at least one installed activity resolves ACTION_RECOGNIZE_SPEECH.
     */
    private boolean checkIfAndroidTextToSpeechReconizedSupport() {
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (list.size() == 0) return false;
        else return true;
    }

    @Override
    public void setSearchboxQuery(String query) {
        etSearch.setText(query);
    }

    @Override
    public void onLatLngReturnByPlaceId(double lat, double lng) {
        // Coordinates go back under extra_latitude and extra_longitude; the result is set before
        // going back so that the caller receives it.
        Intent intent = new Intent();
        intent.putExtra("extra_latitude", lat);
        intent.putExtra("extra_longitude", lng);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().onBackPressed();
    }

    @Override
    public void onListDataLoaded(List<LocationSearchItem> data) {
        // An empty list shows the no-places frame instead of the list.
        llNoPlacesFoundFrame.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.setItems(data);
    }

    @Override
    public void onSearchQueryListLoadError() {
        // This is also reached for an empty query, so clearing the field empties the list and
        // shows the no-places frame. The cursor goes to the end of the text so typing continues
        // where it stopped.
        adapter.setItems(new ArrayList<>());
        llNoPlacesFoundFrame.setVisibility(View.VISIBLE);

        etSearch.requestFocus();
        etSearch.setSelection(etSearch.getText().length());
    }

    @Override
    public double getUserLatitude() {
        return userLatitude;
    }

    @Override
    public double getUserLongitude() {
        return userLongitude;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful voice result is passed to the presenter; cancelled or unrelated
        // results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == VOICE_QUERY) {
            getPresenter().handleVoiceQueryResult(data);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_search_place;
    }
}
