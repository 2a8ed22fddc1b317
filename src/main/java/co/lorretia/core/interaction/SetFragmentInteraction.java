package co.lorretia.core.interaction;

import android.support.v4.app.Fragment;

/**
 * Host contract for showing the given fragment.
 */
public interface SetFragmentInteraction {
    void setFragment(Fragment fragment);
}
