/*
 * Runs the search screen. After setting its layout it puts a result fragment into the first panel
 * and an options fragment into the second, each under a fixed tag. It hands one toolbar to code
 * that asks through the toolbar-interaction interfaces. It also drives a drawer on the END edge
 * through the drawer-state interface. Opening and closing are posted with a short delay, so
 * isDrawerOpen reports the new state only after that post has run.
 */
package co.lorretia.note.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.OneToolbarInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.nimbusnote.activities.base.NimbusActivity;
import co.lorretia.note.fragment.search.options.SearchOptionsFragment;
import co.lorretia.note.fragment.search.result.SearchResultFragment;
import co.lorretia.note.view.interfaces.IDrawerStateChange;

public class SearchActivity extends NimbusActivity implements OneToolbarInteraction, ActualToolbarsInteraction,
        IDrawerStateChange {

    /**
     * Set in initUI. It stays null if the layout has no drawer_layout view, and then every drawer
     * method does nothing and isDrawerOpen returns false.
     */
    private DrawerLayout drawerLayout;

    public static Intent getStartIntent(Context context){
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bvblogic.nimbusnote.R.layout.v4_activity_search);

        // The fragment transactions must follow setContentView, because they target the fl_panel
        // containers that the layout creates.
        initUI();
        setupSearchResultFragment();
        setupSearchOptionFragment();
    }

    private void initUI() {
        drawerLayout = findViewById(com.selvotro.cropper.R.id.drawer_layout);
    }

    private void setupSearchResultFragment() {
        // After recreation the fragment manager restores tagged fragments, so a new instance is
        // added only when none with this tag is attached. This keeps a restored panel from being
        // replaced.
        Fragment f = getSupportFragmentManager().findFragmentByTag("panel_1");
        if (f == null || !f.isAdded()) {
            try {
                // commitAllowingStateLoss lets the commit go through even after state was saved.
                // If the transaction throws, the error is printed and the panel stays empty.
                getSupportFragmentManager().beginTransaction()
                        .replace(com.bvblogic.nimbusnote.R.id.fl_panel_1, SearchResultFragment.newInstance(),"panel_1")
                        .commitAllowingStateLoss();
            }catch (IllegalArgumentException | IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    private void setupSearchOptionFragment() {
        // Same restore check as panel_1, but for the options fragment.
        Fragment f = getSupportFragmentManager().findFragmentByTag("panel_2");
        if (f == null || !f.isAdded()) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(com.bvblogic.nimbusnote.R.id.fl_panel_2, SearchOptionsFragment.newInstance(),"panel_2")
                        .commitAllowingStateLoss();
            }catch (IllegalArgumentException | IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }

    @Override
    public ToolbarLayoutView getToolbar1() {
        // Looked up on every call rather than cached.
        return (ToolbarLayoutView) findViewById(com.selvotro.cropper.R.id.toolbar1);
    }

    @Override
    public View getOneToolbarContainer() {
        return findViewById(com.selvotro.cropper.R.id.toolbar_container);
    }

    @Override
    public ToolbarLayoutView[] getActualToolbarsByPanelMode(RxPanelHelper.MODE mode) {
        // The mode is ignored: each call returns a new one-element array holding the same toolbar.
        return new ToolbarLayoutView[]{getToolbar1()};
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden before the default back handling runs.
        KeyboardHelper.hide(this);
        super.onBackPressed();
    }

    @Override
    public void changeDrawerLayoutState() {
        // The decision reads the current state. Because open and close run 10 ms later, a second
        // toggle inside that window still sees the old state.
        if (isDrawerOpen()){
            collapseDrawer();
        }else {
            openDrawer();
        }
    }

    @Override
    public void collapseDrawer() {
        if (drawerLayout != null) {
            // Posting with a 10 ms delay runs the close later on the main thread through the
            // view's message queue.
            drawerLayout.postDelayed(() -> drawerLayout.closeDrawer(Gravity.END), 10);
        }
    }

    @Override
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END);
    }

    @Override
    public void openIfClosed() {
        // This acts only when the drawer is closed, so the toggle always takes its open branch
        // here.
        if (!isDrawerOpen()) {
            changeDrawerLayoutState();
        }
    }

    private void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.postDelayed(() -> drawerLayout.openDrawer(Gravity.END), 10);
        }
    }

}
