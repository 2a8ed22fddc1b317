/*
 * Single callback that hands the implementer a fragment to set.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

import android.support.v4.app.Fragment;

public interface SetFragmentInteraction {
    void setFragment(Fragment newSearchFragment);
}
