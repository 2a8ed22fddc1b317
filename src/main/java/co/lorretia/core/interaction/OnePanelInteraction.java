/*
 * Contract for a host that sets, reads and checks the fragment in its first panel, optionally
 * animated.
 */
package co.lorretia.core.interaction;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public interface OnePanelInteraction {

    Fragment getPanel1();
    void setPanel1(@NonNull Fragment fragment);
    void setPanel1(Fragment fragment, boolean needAnimate);
    boolean isFragmentInPanel1(Fragment fragment);

}
