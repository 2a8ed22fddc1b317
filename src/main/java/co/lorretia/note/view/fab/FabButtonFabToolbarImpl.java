/*
 * Adapts a floating action button paired with a FabToolbar to the FabButton contract, so that
 * tapping the button expands it into the toolbar. Show and hide requests act only when the button
 * was built visible and no lock is set. lockVisibilityChange stores the lock and can show or hide
 * the button itself while doing so. After dettach drops both views, view calls are skipped, but
 * expand still updates AppConf.
 */
package co.lorretia.note.view.fab;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;

import co.lorretia.note.utils.AppConf;

import com.bowyer.app.fabtoolbar.FabToolbar;

public class FabButtonFabToolbarImpl implements FabButton {

    private FabToolbar fabToolbar;
    private FloatingActionButton fab;

    private boolean isVisible;
    private boolean isVisibleChangeLocked;

    private Callback callback;

    public FabButtonFabToolbarImpl(FloatingActionButton fab, FabToolbar fabToolbar, boolean isVisible, Callback callback) {
        this.isVisible = isVisible;
        this.fab = fab;
        this.fabToolbar = fabToolbar;
        this.callback = callback;

        // Routing the click through expand keeps the label setting and the expand counter in step
        // with toolbar expansion.
        fab.setOnClickListener((v) -> expand());
        fabToolbar.setFab(fab);

        // When isVisible is false, existing visibility is left untouched and later show/hide calls
        // do nothing.
        if (isVisible) {
            fab.setVisibility(View.VISIBLE);
            fabToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void lockVisibilityChange(boolean enableVisible, boolean enableLock) {
        // The lock only gates hide() and show(); the show or hide below runs whatever enableLock
        // is, so a caller can set a final state and freeze it in one call.
        this.isVisibleChangeLocked = enableLock;

        if (enableVisible) {
            if (isVisible && fab != null) {
                fab.show();
            }
        } else {
            if (isVisible && fab != null) {
                fab.hide();
            }
        }
    }

    @Override
    public void hide() {
        if (isVisible && fab != null && isVisibleChangeLocked == false) {
            fab.hide();
        }
    }

    @Override
    public void show() {
        if (isVisible && fab != null && isVisibleChangeLocked == false) {
            fab.show();
        }
    }

    @Override
    public boolean isExpanded() {
        return fabToolbar != null && fabToolbar.isFabExpanded();
    }

    @Override
    public void collapse() {
        if (fabToolbar != null) {
            // Deferred 100 ms, so fabToolbar is checked again inside the runnable because dettach
            // may have cleared it meanwhile.
            fabToolbar.postDelayed(() -> {
                if (fabToolbar != null && fabToolbar.isFabExpanded()) {
                    fabToolbar.slideInFab();
                }
            }, 100);
        }
    }

    @Override
    public void expand() {
        if (callback != null) {
            // Labels are set from AppConf before the toolbar opens, and the expand count is
            // incremented even when fabToolbar is already null.
            callback.setFabLabelsVisibility(AppConf.get().isNeedToShowFabLabels());
        }
        if (fabToolbar != null) {
            fabToolbar.expandFab();
        }
        AppConf.get().incrementExpandFabCount();
    }

    @Override
    public View getView() {
        return fab;
    }

    @Override
    public void dettach() {
        fab = null;
        fabToolbar = null;
    }


    public interface Callback {

        void setFabLabelsVisibility(boolean isVisible);

    }
}
