package co.lorretia.core.interaction;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Host contract for placing a fragment into the first panel.
 */
public interface OnePanelInteraction {

    Fragment getPanel1();
    void setPanel1(@NonNull Fragment fragment);
    void setPanel1(Fragment fragment, boolean needAnimate);
    boolean isFragmentInPanel1(Fragment fragment);

}
