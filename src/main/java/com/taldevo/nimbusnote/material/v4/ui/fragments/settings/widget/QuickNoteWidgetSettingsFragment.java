/*
 * Lets the user pick which quick-note actions a home-screen widget shows and switch the widget
 * between dark and light theme. The widget id arrives in the fragment arguments under the same key
 * that addExtrasToBaseIntent writes, and the presenter reads it back through getAppWidgetId. Row
 * taps and theme toggles go to the presenter, which records them. onPause then asks the presenter
 * to push those changes to the widget. Back navigation leaves for the home screen instead of
 * stepping back inside the app.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.widget;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.SettingsListAdapter;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.menu.ChangeThemeItemMenuView;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.views.SnackbarCompat;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

public class QuickNoteWidgetSettingsFragment extends BasePanelFragment<QuickNoteWidgetSettingsView, QuickNoteWidgetSettingsPresenter> implements QuickNoteWidgetSettingsView {
    private static final String APP_WIDGET_ID_ARG = "app_widget_id_arg";
    private SettingsListAdapter adapter;
    private int appWidgetId;
    /**
     * Passes the opposite of the row's shown state as the requested state; the presenter uses it
     * to enforce the selection cap when a row is being turned on.
     */
    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> clickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            getPresenter().storeItemState(item.getId(), !item.isState());
        }

        @Override
        public void onItemLongClickListener(SettingListItem item) {
        }
    };

    @Override
    public QuickNoteWidgetSettingsPresenter createPresenter() {
        // The flag sets the selection cap: true allows 4 enabled rows, false allows 6.
        return new QuickNoteWidgetSettingsPresenterImpl(DeviceUtils.isSmartScreen(getContext()));
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_general_settings;
    }

    public static QuickNoteWidgetSettingsFragment newInstance() {
        return new QuickNoteWidgetSettingsFragment();
    }

    public static void addExtrasToBaseIntent(Intent intent, int appWidgetId) {
        intent.putExtra(APP_WIDGET_ID_ARG, appWidgetId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments appWidgetId keeps its default of 0.
        if (getArguments() != null)
            appWidgetId = getArguments().getInt(APP_WIDGET_ID_ARG);

        adapter = new SettingsListAdapter(getContext());

    }

    @Override
    public void initUI(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(clickListener);
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        getToolbar1().removeAllViews();
        getToolbar1().setTitle(getString(R.string.text_quick_note_widget));

        getToolbar1().setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());

        getToolbar2().clearMenu();
        getToolbar2().setMenu(R.menu.menu_quick_note_widget_settings);
        // The theme switch starts from the widget's stored theme. Its callback ignores the new
        // value and asks the presenter to invert the stored one, so the switch and the stored
        // state must start in sync.
        MenuItem changeThemeItem = getToolbar2().getMenu().findItem(R.id.menu_action_bar_change_theme);
        if (changeThemeItem != null) {
            ChangeThemeItemMenuView view = (ChangeThemeItemMenuView) changeThemeItem.getActionView();
            view.init(getPresenter().isDarkThemeActived(), isDarkTheme -> getPresenter().invertWidgetTheme());
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Applies the accumulated selection and theme changes to the widget each time the screen
        // leaves the foreground, including when onBackPressed closes the activity.
        getPresenter().updateAppWidget();
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void onMaxSelectedItemsError() {
        // With a cap of 4 the text reads "Max. available is 4. Try to uncheck something".
        SnackbarCompat.getInstance(getContext(), "Max. available is " + getPresenter().getMaxSelectedItemsCount() + ". Try to uncheck something").show();
    }

    @Override
    public int getAppWidgetId() {
        return appWidgetId;
    }

    // Returns to the home screen and closes the settings activity shortly after.
    @Override
    public boolean onBackPressed() {
        goOnHomeScreen();
        HandlerUtils.postDelayed(() -> getActivity().finish(), 50);
        return true;
    }

    /**
     * Starts the home activity through the standard ACTION_MAIN intent with CATEGORY_HOME; the
     * settings activity stays open until the delayed finish in onBackPressed runs.
     */
    private void goOnHomeScreen() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
