package ablack13.blackhole_core;

import android.app.Activity;

/**
 * A viewer that is a fragment; the fragment's own getActivity() answers, and getViewerTag() names
 * it (its fragment tag).
 */
public interface BH_FragmentViewer extends BH_Viewer {
    Activity getActivity();

    String getViewerTag();
}
