/*
 * Hosts the main screen. It holds a navigation drawer fragment, a main container (fl_content)
 * whose fragments go on the back stack, and a foreground container (fl_fg_content) for overlays
 * such as the tutorial. Startup finishes a duplicate launcher instance, then sends a broadcast to
 * the location receiver, wires the fragment manager and drawer, and sends the user to
 * StartActivity when no account is stored. Drawer selections map item ids to fragments or
 * activities. Back presses go in turn to the drawer, the foreground fragment and the main
 * fragment, then pop the back stack, and finally need a second press within two seconds to exit.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v3.fragments.AccountSettingsFragment;
import com.taldevo.nimbusnote.material.v3.fragments.AllNotesListFragment;
import com.taldevo.nimbusnote.material.v3.fragments.FoldersListFragment;
import com.taldevo.nimbusnote.material.v3.fragments.GeneralSettingsFragment;
import com.taldevo.nimbusnote.material.v3.fragments.MainNavigationDrawerFragment;
import com.taldevo.nimbusnote.material.v3.fragments.PlacesFragment;
import com.taldevo.nimbusnote.material.v3.fragments.TagsListFragment;
import com.taldevo.nimbusnote.material.v3.fragments.TutorialFragment;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.interfaces.IToolbarSupport;
import com.taldevo.nimbusnote.material.v3.interfaces.OnBackPressedImpl;
import com.taldevo.nimbusnote.material.v4.utils.location.updater.GeoGpsLocationReceiver;
import co.lorretia.core.utils.AppPreferences;
import com.taldevo.nimbusnote.utils.NavigationDrawerListItem;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.Icicle;

public class MainActivity extends NimbusActivity implements MainNavigationDrawerFragment.NavigationDrawerCallbacks,
        IContentManager, IToolbarSupport {
    private MainNavigationDrawerFragment navDrawerFragment;
    /**
     * Follows the fragment in fl_content. It is updated by the back-stack listener after a
     * committed transaction runs, not directly in setMainContent.
     */
    private Fragment currFragment;
    /**
     * Set by setForegroundContent and cleared by removeForegroundContent. It gets back presses and
     * activity results before currFragment.
     */
    private Fragment currForegroundFragment;
    private FragmentManager fragmentManager;
    private EventBus eventBus;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first exit
     * press always shows the toast.
     */
    private long lastTimeBackPressed;
    @Icicle
    int currFragmentId;
    /**
     * Combined with fragmentsInStackCount to give each fragment transaction its own tag.
     */
    private final String FRAGMENT_TAG = "FRAGMENT_TAG";

    /**
     * Note:
     * Icepick library require do this
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        setContentView(R.layout.activity_main_material);

        // isMainTask returns true after it has already called finish, so init runs only for an
        // instance that is kept.
        if (!isMainTask()) {
            init();
        }
    }

    /**
     * Restored by Icepick, so back-stack names and tags keep counting up after the activity is
     * recreated instead of restarting at 0.
     */
    @Icicle
    int fragmentsInStackCount;

    /** Icepick library require do this **/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * This method checks whether the activity is not the task root but was started by the launcher;
     * in that case it finishes the activity
     *
     * @return - true if activity was finished as a duplicate launcher start, else - false
     */
    private boolean isMainTask() {
        boolean isMainTask = false;

        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // A MAIN/LAUNCHER start that did not become the task root finishes this instance, so
            // the task already running stays in front.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                isMainTask = true;
                finish();
            }
        }

        return isMainTask;
    }

    private void init() {
        eventBus = App.getEventBus();

        /** send broadcast to GeoGpsLocationReceiver **/
        sendBroadcast(new Intent(this, GeoGpsLocationReceiver.class));
        initFragmentManager();
        initNavDrawerFragment();

        // Runs after the drawer is set up; startAuthScreen then finishes this activity.
        if (!isAccountEntered()) {
            startAuthScreen();
        } else {
            /** is app opened first time **/
            if (!App.getAppPreferences().getBoolean("NimbusNote_3.0_tutorial", false)) {
                /** show tutorial screen **/
                setForegroundContent(TutorialFragment.getInstance(TutorialFragment.TUTORIAL.FIRST));
            }
        }
    }

    private boolean isAccountEntered() {
        boolean isEnteredAccount = true;
        AppPreferences appPreferences = App.getAppPreferences();
        // An offline account counts as signed in with no stored credentials. Otherwise both email
        // and password must be present, and an empty string still counts as present.
        boolean isOfflineAccount = appPreferences.getBoolean("is_offline_account", false);
        String userName = appPreferences.getString("user_email", null);
        String userPass = appPreferences.getString("user_password", null);
        if (!isOfflineAccount && (userName == null || userPass == null)) {
            isEnteredAccount = false;
        }
        return isEnteredAccount;
    }

    private void startAuthScreen() {
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the current task, so back from StartActivity
        // cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void initFragmentManager() {
        fragmentManager = getFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A null result, meaning an empty container, keeps the previous reference instead
                // of clearing it.
                Fragment fr = fragmentManager.findFragmentById(R.id.fl_content);
                if (fr != null) {
                    currFragment = fr;
                }
            }
        });
    }

    /**
     * This method init navigation drawer fragment and attach it to drawerLayout
     */
    private void initNavDrawerFragment() {
        navDrawerFragment = (MainNavigationDrawerFragment) fragmentManager.findFragmentById(R.id.navigation_drawer);
        navDrawerFragment.setup(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), null);
    }

    @Override
    public void setMainContent(Fragment fragment) {
        try {
            /** try replace new fragment **/
            String backStateName = fragment.getClass().getName() + fragmentsInStackCount;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.fl_content, fragment, FRAGMENT_TAG + fragmentsInStackCount);
            fragmentsInStackCount++;
            ft.addToBackStack(backStateName);
            // commit throws IllegalStateException once state has been saved. That exception is
            // caught and logged, the fragment is not shown, and the counter has already advanced.
            ft.commit();
        } catch (IllegalArgumentException | IllegalStateException e) {
            /** if catch exception show logs stack trace **/
            e.printStackTrace();
        }
    }

    @Override
    public void setForegroundContent(Fragment fragment) {
        currForegroundFragment = fragment;

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Foreground content is not added to the back stack, and the counter is not advanced.
        ft.replace(R.id.fl_fg_content, currForegroundFragment, FRAGMENT_TAG + fragmentsInStackCount);
        ft.commit();
    }

    @Override
    public void removeForegroundContent(Fragment fragment) {
        currForegroundFragment = null;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onNavigationDrawerItemSelected(int pos, NavigationDrawerListItem item) {
        if (navDrawerFragment != null) {
            // The drawer closes before any navigation, including the branches that return early.
            navDrawerFragment.closeDrawer();
        }

        Fragment fragment = null;
        // Cases 2 and 8 start activities instead of fragments. Case 2 also finishes this activity;
        // case 8 opens the purchase screen on top of it.
        switch (item.getId()) {
            case 1:
                fragment = AccountSettingsFragment.newInstance(AccountSettingsFragment.MODE.ACTIVITY);
                break;
            case 2:
                startActivity(new Intent(getApplicationContext(), StartActivity.class));
                finish();
                return;
            case 3:
                fragment = AllNotesListFragment.newInstance(AllNotesListFragment.MODE.ALL_NOTES);
                break;
            case 4:
                fragment = FoldersListFragment.newInstance(FoldersListFragment.MODE.ALL_FOLDERS);
                break;
            case 5:
                fragment = TagsListFragment.newInstance(TagsListFragment.MODE.ALL_TAGS);
                break;
            case 6:
                fragment = PlacesFragment.newInstance();
                break;
            case 7:
                fragment = GeneralSettingsFragment.newInstance();
                break;
            case 8:
                /** purchase account  **/
                startActivity(new Intent(getApplicationContext(), PurchaseAccountActivity.class));
                return;
        }

        // Reselecting the section already shown does nothing. The exception is
        // AllNotesListFragment in a mode other than ALL_NOTES (for example a folder's notes),
        // which is replaced by a fresh ALL_NOTES instance.
        if (currFragment != null && currFragment.getClass().equals(fragment.getClass())) {
            /** new fragment same of current fragment **/

            if (currFragment instanceof AllNotesListFragment) {
                /** If current fragment is AllNotesListFragment, then check current mode **/
                AllNotesListFragment.MODE currMode = ((AllNotesListFragment) currFragment).getCurrMode();
                if (currMode == AllNotesListFragment.MODE.ALL_NOTES) {
                    /** mode is ALL_NOTES **/
                    return;
                }
            } else {
                return;
            }
        }

        setMainContent(fragment);
    }

    @Override
    public void onBackPressed() {
        boolean onBackPressedInFragment = false;

        // The drawer gets the first chance, and each later handler runs only if no earlier one
        // returned true.
        if (navDrawerFragment != null && navDrawerFragment instanceof OnBackPressedImpl) {
            onBackPressedInFragment = navDrawerFragment.onBackPressed();
        }

        if (!onBackPressedInFragment && currForegroundFragment != null && currForegroundFragment instanceof OnBackPressedImpl) {
            onBackPressedInFragment = ((OnBackPressedImpl) currForegroundFragment).onBackPressed();
        }

        if (!onBackPressedInFragment && currFragment != null && currFragment instanceof OnBackPressedImpl) {
            onBackPressedInFragment = ((OnBackPressedImpl) currFragment).onBackPressed();
        }

        if (!onBackPressedInFragment) {
            /** If count of fragments more then 1 **/
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            } else {
                closeAppAction();
            }
        }
    }

    /**
     * This method realisation action when press on back(close application), work like double back pressed
     */
    private void closeAppAction() {
        // A press at t=10000 shows the toast and stores 10000. A next press at 11500 gives 1500 ≤
        // 2000 and finishes. A next press at 12500 would instead show the toast again and store
        // the new time.
        if ((System.currentTimeMillis() - lastTimeBackPressed) <= 2000) {
            App.setFirstAppStartedAfterClose(false);
            finish();
        } else {
            lastTimeBackPressed = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.text_press_again_for_exit_explorer_activity), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method set default toolbar that work with navigation item click
     *
     * @param toggle - Toolbar
     */
    @Override
    public void setDefaultDrawerToggle(Toolbar toggle) {
        // Ignored when the toolbar is null or the drawer fragment was not found.
        if (toggle != null && navDrawerFragment != null) {
            navDrawerFragment.setDefaultToolbar(toggle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both fragments, foreground first, whatever the request code; each
        // fragment must check the code itself.
        if (currForegroundFragment != null) {
            currForegroundFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (currFragment != null) {
            currFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }
}
