/*
 * Hosts the gallery screen by inflating a container layout and placing the gallery fragment in it,
 * passing along the launching intent's extras as the fragment's arguments. The fragment is added
 * under the tag "fragment1" only when no fragment with that tag exists yet.
 */
package com.taldevo.image_picker.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bvblogic.nimbusnote.R;
import com.taldevo.image_picker.ui.fragments.gallery.NimbusGalleryFragment;
import com.taldevo.nimbusnote.core.NimbusActivity;

public class NimbusGalleryActivity extends NimbusActivity implements NimbusGalleryAPI {

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_activity_nimbus_gallery);
        initGalleryFragment();
    }

    private void initGalleryFragment() {
        // On recreation the fragment manager already holds the retained fragment under this tag,
        // so a second copy is not stacked on top of it.
        if (getSupportFragmentManager().findFragmentByTag("fragment1") == null) {
            try {
                // The intent extras become the fragment's arguments, which getIntentExtras reads
                // in the fragment's onCreate.
                Fragment fragment = Fragment.instantiate(this, NimbusGalleryFragment.class.getName(), getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, "fragment1").commitAllowingStateLoss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
