/*
 * Lets the user choose which quick actions a home-screen widget shows and whether the widget uses
 * a dark theme. The widget id comes from the fragment arguments, and the presenter reads it
 * through getAppWidgetId for every settings read or write. Taps toggle an action through the
 * presenter, which may refuse with a max-selection error. Leaving the screen in onPause asks the
 * presenter to refresh the widget. Back opens the home screen and then closes the activity.
 */
package co.lorretia.note.fragment.settings.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.adapter.settings.SettingsListAdapter;
import co.lorretia.note.view.menu.ChangeThemeItemMenuView;

import com.bvblogic.nimbusnote.R;

import java.util.List;

public class QuickNoteWidgetSettingsFragment extends BasePanelFragment<QuickNoteWidgetSettingsView, QuickNoteWidgetSettingsPresenter> implements QuickNoteWidgetSettingsView {

    /**
     * Key shared by addExtrasToBaseIntent and the argument read in onCreate.
     */
    private static final String APP_WIDGET_ID_ARG = "app_widget_id_arg";

    private SettingsListAdapter adapter;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int appWidgetId;

    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> clickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            // Sends the state the row would switch to. The presenter uses it only for the
            // selection-limit check and then flips the stored value itself.
            getPresenter().storeItemState(item.getId(), !item.isState());
        }

        @Override
        public void onItemLongClickListener(SettingListItem item) {

        }
    };

    @Override
    public QuickNoteWidgetSettingsPresenter createPresenter() {
        // Smart screens get a limit of four selected actions and other devices six; the limit is
        // fixed when the presenter is created.
        return new QuickNoteWidgetSettingsPresenterImpl(DeviceUtils.isSmartScreen(getContext()));
    }

    public static QuickNoteWidgetSettingsFragment newInstance() {
        return new QuickNoteWidgetSettingsFragment();
    }

    /**
     * Puts the widget id into the intent under the same key that onCreate reads from the fragment
     * arguments.
     */
    public static void addExtrasToBaseIntent(Intent intent, int appWidgetId) {
        intent.putExtra(APP_WIDGET_ID_ARG, appWidgetId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            appWidgetId = getArguments().getInt(APP_WIDGET_ID_ARG);
        }
        adapter = new SettingsListAdapter(getContext());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_general_settings;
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
        getToolbar1().setTitle(getString(com.selvotro.cropper.R.string.text_quick_note_widget));
        getToolbar1().setNavigation(co.lorretia.core.R.drawable.ic_back_arrow, () -> getActivity().onBackPressed());
        getToolbar2().clearMenu();
        getToolbar2().setMenu(R.menu.menu_quick_note_widget_settings);

        // The theme action may be absent from the inflated menu, hence the null check.
        MenuItem changeTheme = getToolbar2().getMenu().findItem(R.id.menu_action_bar_change_theme);
        if (changeTheme != null) {
            ((ChangeThemeItemMenuView) changeTheme.getActionView()).init(getPresenter().isDarkThemeActived(), isDarkTheme -> {
                // The switch's own value is ignored. The presenter flips the theme stored for this
                // widget and marks it changed for the next onPause.
                getPresenter().invertWidgetTheme();
            });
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
        // Runs every time the screen is left. The presenter only updates the widget when a
        // selection or theme change happened since the last pause.
        getPresenter().updateAppWidget();
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> itemList) {
        adapter.setItems(itemList);
    }

    @Override
    public void onMaxSelectedItemsError() {
        // The limit is inserted into the message as text, for example "4" on a smart screen.
        SnackCompat.getInstance(getContext(), getString(com.selvotro.cropper.R.string.max_available, "" + getPresenter().getMaxSelectedItemsCount())).show();
    }

    @Override
    public int getAppWidgetId() {
        return appWidgetId;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back: it opens the home screen and finishes the activity 50 ms later.
        goOnHomeScreen();
        HandlerUtils.postDelayed(() -> getActivity().finish(), 50);
        return true;
    }

    private void goOnHomeScreen() {
        // Launches the home screen through the standard MAIN action with the HOME category.
        Intent i=new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }
}
