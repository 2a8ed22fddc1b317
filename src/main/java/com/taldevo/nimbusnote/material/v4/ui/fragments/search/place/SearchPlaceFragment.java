/*
 * Place search screen. It reads the user's coordinates from its arguments and builds a toolbar
 * search box whose text drives the presenter's searchQuery. Results appear in a list, or in an
 * empty-state frame when there are none. Tapping a place asks the presenter to resolve it, and
 * onLatLngReturnByPlaceId then sets the activity result with the coordinates and backs out. A
 * voice button starts speech recognition, and the spoken text returns through onActivityResult to
 * the presenter, which also reads the stored coordinates back through getUserLatitude and
 * getUserLongitude.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.place;

import ablack13.blackhole_core.utils.KeyboardHelper;
import ablack13.blackhole_core.utils.Logger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.adapters.PlacesSearchListAdapter;
import com.taldevo.nimbusnote.material.v3.utils.reminders.LocationSearchItem;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.ui.views.SearchToolbarEditText;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchPlaceFragment extends BaseFragment<SearchPlaceView, SearchPlacePresenter> implements SearchPlaceView {
    private PlacesSearchListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout llNoPlacesFoundFrame;

    private SearchToolbarEditText etSearch;

    /**
     * Request code for the speech recognizer; onActivityResult matches on it to route the spoken
     * text to the presenter.
     */
    private static final int VOICE_QUERY = 10101;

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
     * Puts the user's position under the same ARG keys that getDataFromArguments reads, so these
     * extras have to end up in this fragment's arguments for the position to arrive.
     */
    public static void addExtrasToBaseIntent(Intent intent, double userLatitude, double userLongitude) {
        intent.putExtra(SearchPlaceView.ARG_USER_LATITUDE, userLatitude);
        intent.putExtra(SearchPlaceView.ARG_USER_LONGITUDE, userLongitude);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromArguments();
        // The adapter is created once per fragment instance, and initUI attaches this same adapter
        // to each newly created RecyclerView.
        adapter = new PlacesSearchListAdapter();
    }

    private void getDataFromArguments() {
        // With no arguments or a missing key, the coordinates stay 0.0, and the presenter then
        // sends that position to the place lookup.
        if (getArguments() != null) {
            userLatitude = getArguments().getDouble(ARG_USER_LATITUDE);
            userLongitude = getArguments().getDouble(ARG_USER_LONGITUDE);
        }
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_search_place;
    }

    @Override
    public void initUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        llNoPlacesFoundFrame = rootView.findViewById(R.id.ll_no_items_frame);

        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // A tap hands the item to the presenter, which resolves its coordinates off the main
        // thread and then calls onLatLngReturnByPlaceId.
        adapter.setOnPlaceClickListener(item -> getPresenter().returnLatLngByPlaceId(item));
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Queried once per toolbar build; the query listener below captures this value.
        final boolean isVoiceQuerySupported = checkIfAndroidTextToSpeechReconizedSupport();

        // The host context must implement ActualToolbarsInteraction, and only the first toolbar
        // returned for standalone mode is used.
        ToolbarLayoutView[] toolbars = ((ActualToolbarsInteraction) getContext())
                .getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE);

        final ToolbarLayoutView toolbar1 = toolbars[0];

        toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> {
            getActivity().onBackPressed();
        });

        // Clears views left from an earlier build before the menu and the search box are set up
        // again.
        toolbar1.removeAllViews();
        toolbar1.setMenu(R.menu.search_result, getMenu());

        Menu menu1 = toolbar1.getMenu();

        MenuItem voiceMenuItem = menu1.findItem(R.id.menu_voice);
        MenuItem closeMenuItem = menu1.findItem(R.id.menu_close);

        // Voice and close are shown one at a time: voice only when a recognizer exists, close
        // otherwise.
        voiceMenuItem.setVisible(isVoiceQuerySupported);
        closeMenuItem.setVisible(!isVoiceQuerySupported);

        View toolbarSearchView = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_search_toolbar_edit_text,
                toolbar1.getToolbar(), false);

        etSearch = toolbarSearchView.findViewById(R.id.et_search_edit_text);

        etSearch.setText(getPresenter().getSearchQuery());

        // The box is refilled from the presenter's stored query, so the icons must follow it: an
        // empty query shows voice if it is supported and close if not, while a query such as
        // "park" always shows close.
        if (StringUtils.isEmpty(getPresenter().getSearchQuery())){
            voiceMenuItem.setVisible(isVoiceQuerySupported);
            closeMenuItem.setVisible(isVoiceQuerySupported ? false : true);
        } else {
            voiceMenuItem.setVisible(false);
            closeMenuItem.setVisible(true);
        }

        etSearch.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {
            @Override
            public void onTextChanged(String query) {
                // Re-applies the same icon rule on every edit and then starts a new search, which
                // cancels any earlier one in the presenter.
                if (StringUtils.isEmpty(query)){
                    voiceMenuItem.setVisible(isVoiceQuerySupported);
                    closeMenuItem.setVisible(isVoiceQuerySupported ? false : true);
                } else {
                    voiceMenuItem.setVisible(false);
                    closeMenuItem.setVisible(true);
                }

                getPresenter().searchQuery(query);
            }

            @Override
            public void onQueryChanged(String query) {
                Logger.d("onQueryChanged", "onQueryChanged");
                // Hides the keyboard so the results list is visible, then searches with the final
                // text.
                KeyboardHelper.hide(getActivity());
                getPresenter().searchQuery(query);
            }
        });

        toolbar1.addView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), toolbarSearchView);

        // Deferred by 100 ms so that focus and the soft keyboard are requested after the search
        // view has been added to the toolbar.
        toolbarSearchView.postDelayed(() -> {
            etSearch.requestFocus();
            KeyboardHelper.show(getContext());
        }, 100);
    }

    private ToolbarLayoutView.OnMenuItemClick getMenu() {
        return item -> {
            switch (item.getItemId()) {
                case R.id.menu_close:
                    clearSearchQuery();
                    break;
                case R.id.menu_voice:
                    startRecordVoiceQuery();
                    break;
            }
        };
    }

    private void startRecordVoiceQuery() {
        // Uses the free-form model with the default locale; the recognized text comes back through
        // onActivityResult under VOICE_QUERY.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Record query");

        try {
            startActivityForResult(intent, VOICE_QUERY);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getContext(), R.string.not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    private void clearSearchQuery() {
        // The keyboard is shown and focus is kept so the user can type again right after clearing.
        KeyboardHelper.show(getContext());
        etSearch.clearQuery();
        etSearch.requestFocus();
    }

    /**
     * Checks whether an activity that handles speech recognition is present.
     *
     * @return true if present and false if it is not
     */
    private boolean checkIfAndroidTextToSpeechReconizedSupport() {
        // Flag 0 applies no filtering to the match list, so a single resolving activity is enough
        // to return true.
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        return activities.size() != 0;
    }

    @Override
    public void setSearchboxQuery(String queryStr) {
        etSearch.setText(queryStr);
    }

    @Override
    public void onLatLngReturnByPlaceId(double latitude, double longitude) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);

        // The coordinates go back under EXTRA_LATITUDE and EXTRA_LONGITUDE, and the back press
        // then closes the screen so the caller receives them.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().onBackPressed();
    }

    @Override
    public void onListDataLoaded(List<LocationSearchItem> locations) {
        // An empty list shows the no-places frame; any item hides it.
        llNoPlacesFoundFrame.setVisibility(locations.size() > 0 ? View.GONE : View.VISIBLE);

        adapter.setItems(locations);
    }

    @Override
    public void onSearchQueryListLoadError() {
        // Clearing the adapter keeps stale results from showing beside the empty frame. The cursor
        // is then put at the end so the query can be edited straight away.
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
        // Only a successful recognition with this request code reaches the presenter; a cancelled
        // one is ignored.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case VOICE_QUERY:
                    getPresenter().handleVoiceQueryResult(data);
                    break;
            }
        }
    }
}
