/*
 * Deprecated contract for a host that sets or removes a foreground fragment and sets the main
 * fragment.
 */
package com.taldevo.nimbusnote.material.v3.interfaces;

import android.app.Fragment;

@Deprecated
public interface IContentManager {

    void setForegroundContent(Fragment fragment);
    void removeForegroundContent(Fragment fragment);
    void setMainContent(Fragment fragment);
}
