/*
 * Single-method contract for a host that is handed a fragment.
 */
package co.lorretia.core.interaction;

import androidx.fragment.app.Fragment;

public interface SetFragmentInteraction {
    void setFragment(Fragment fragment);
}
