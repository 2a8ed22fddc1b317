/*
 * Classifies where a fragment sits into a panel mode from three facts: whether its activity
 * implements the two-panel contract, whether the device reports a large screen, and whether the
 * fragment's tag contains the PANEL_2 name.
 */
package co.lorretia.core.interaction;

import androidx.fragment.app.Fragment;

import co.lorretia.core.utils.DeviceUtils;

public class RxPanelHelper {

    public enum MODE {STANDALONE, PORTRAIT_TABLET_PANEL_1, PORTRAIT_TABLET_PANEL_2, HORIZONTAL_TABLET_PANEL_1, HORIZONTAL_TABLET_PANEL_2}

    public static MODE getPanelMode(Fragment fragment) {
        MODE currMode;
        // getTag() must be non-null here, so a fragment added without a tag throws before any mode
        // is chosen.
        boolean isPanel2 = fragment.getTag().contains(MultiPanelInteraction.TAG.PANEL_2.name());
        if (fragment.getActivity() instanceof MultiPanelInteraction) {
            if (DeviceUtils.isLargeScreen(fragment.getContext())) {
                if (isPanel2) {
                    currMode = MODE.HORIZONTAL_TABLET_PANEL_2;
                } else {
                    currMode = MODE.HORIZONTAL_TABLET_PANEL_1;
                }
            } else {
                if (isPanel2) {
                    currMode = MODE.PORTRAIT_TABLET_PANEL_2;
                } else {
                    currMode = MODE.PORTRAIT_TABLET_PANEL_1;
                }
            }
        } else {
            currMode = MODE.STANDALONE;
        }
        return currMode;
    }
}
