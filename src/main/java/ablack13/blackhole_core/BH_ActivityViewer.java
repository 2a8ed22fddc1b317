package ablack13.blackhole_core;

import android.app.Activity;

/**
 * A viewer that is an activity; it answers getActivity() with itself.
 */
public interface BH_ActivityViewer extends BH_Viewer {
    Activity getActivity();
}
