/*
 * A general host that shows one settings, list or search screen, chosen by the int extra
 * "current_fragment". The optional "current_arg" string goes only to the folder search. init reads
 * the extras, loadCurrentFragment maps the id through the Fragments constants to a new fragment,
 * and setMainContent commits it into fl_content. A missing id, or one no case matches, ends in a
 * toast and finish. A second container, fl_fg_content, holds a foreground fragment that can be
 * shown or removed through IContentManager.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v3.fragments.AboutUsFragment;
import com.taldevo.nimbusnote.material.v3.fragments.AccountSettingsFragment;
import com.taldevo.nimbusnote.material.v3.fragments.AllNotesListFragment;
import com.taldevo.nimbusnote.material.v3.fragments.BackupFragment;
import com.taldevo.nimbusnote.material.v3.fragments.EditorSettingsFragment;
import com.taldevo.nimbusnote.material.v3.fragments.InterfaceFragment;
import com.taldevo.nimbusnote.material.v3.fragments.QuickNoteWidgetSettingsFragment;
import com.taldevo.nimbusnote.material.v3.fragments.SearchFoldersFragment;
import com.taldevo.nimbusnote.material.v3.fragments.SyncSettingsFragment;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.utils.Fragments;

public class PhoneStubActivity extends NimbusActivity implements IContentManager {
    private Fragment currFragment;
    /**
     * -1 means no screen was requested; it is also the default when the extra is absent.
     */
    private int currFragmentId = -1;
    /**
     * Only the SEARCH_FOLDERS_LIST case reads this, and it may still be null.
     */
    private String currFragmentArg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_stub_material);

        init(getIntent());
    }

    private void init(Intent intent){
        if (intent != null && intent.getExtras() != null){
            // getIntExtra returns -1 when "current_fragment" is missing, which sends init to the
            // error path.
            currFragmentId = intent.getIntExtra("current_fragment", -1);
            currFragmentArg =intent.getStringExtra("current_arg");
        }

        if (currFragmentId != -1)
            loadCurrentFragment();
        else
            throwNotFragmentException();
    }

    /**
     * Throws nothing: it shows a generic error toast and closes the activity.
     */
    private void throwNotFragmentException(){
        Toast.makeText(getApplicationContext(), R.string.text_some_error, Toast.LENGTH_LONG).show();
        finish();
    }


    private void loadCurrentFragment(){
        // Reset first so an id that matches no case reaches setMainContent as null and takes the
        // error path.
        currFragment = null;
        switch (currFragmentId){
            case Fragments.ALL_NOTES_LIST:
                // The same list fragment serves both folder notes here and search results below;
                // only the mode passed in differs.
                currFragment = AllNotesListFragment.newInstance(AllNotesListFragment.MODE.FOLDER_NOTES);
                break;

            case Fragments.ACCOUNT_SETTINGS:
                currFragment = AccountSettingsFragment.newInstance(AccountSettingsFragment.MODE.FRAGMENT);
                break;

            case Fragments.EDITOR_SETTINGS:
                currFragment = EditorSettingsFragment.newInstance();
                break;

            case Fragments.SYNC_SETTINGS:
                currFragment = SyncSettingsFragment.newInstance();
                break;

            case Fragments.ABOUT_US:
                currFragment = AboutUsFragment.newInstance();
                break;

            case Fragments.QUICK_NOTES_WIDGET_SETTINGS:
                currFragment = QuickNoteWidgetSettingsFragment.newInstance();
                break;

            case Fragments.SEARCH_NOTES_LIST:
                currFragment = AllNotesListFragment.newInstance(AllNotesListFragment.MODE.SEARCH_NOTES);
                break;

            case Fragments.SEARCH_FOLDERS_LIST:
                // The argument from the intent is passed through unchanged, including null when
                // none was given.
                currFragment = SearchFoldersFragment.newInstance(currFragmentArg);
                break;

            case Fragments.BACKUP:
                currFragment = BackupFragment.newInstance();
                break;

            case Fragments.INTERFACE:
                currFragment = InterfaceFragment.newInstance();
                break;
        }

        setMainContent(currFragment);
    }

    @Override
    public void setMainContent(Fragment fragment) {
        // Commits the given fragment into fl_content. If that fragment is null, the error path
        // runs instead.
        if (fragment != null)
            getFragmentManager().beginTransaction().replace(R.id.fl_content,fragment).commit();
        else
            throwNotFragmentException();
    }

    @Override
    public void setForegroundContent(Fragment fragment) {
        // Replaces whatever is in the foreground container with a fade, so at most one foreground
        // fragment shows at a time; the main content in fl_content is left as is.
        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fl_fg_content, fragment).commit();
    }

    @Override
    public void removeForegroundContent(Fragment fragment) {
        // Removes only the given fragment; it is not added to the back stack.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }
}
