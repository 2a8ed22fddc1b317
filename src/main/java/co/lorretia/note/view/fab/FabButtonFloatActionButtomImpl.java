/*
 * Adapts a FloatingActionsMenu to the FabButton contract, with the same rules as the toolbar
 * variant: show and hide act only if the menu was built visible and not locked, while
 * lockVisibilityChange changes both the lock and the menu visibility. Collapse is delayed 100 ms
 * and rechecked.
 */
package co.lorretia.note.view.fab;

import android.view.View;

public class FabButtonFloatActionButtomImpl implements FabButton {

    private FloatingActionsMenu fabMenu;

    private boolean isVisible;
    private boolean isVisibleChangeLocked;

    public FabButtonFloatActionButtomImpl(FloatingActionsMenu fabMenu, boolean isVisible) {
        this.isVisible = isVisible;
        this.fabMenu = fabMenu;

        if (isVisible) {
            fabMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void lockVisibilityChange(boolean enableVisible, boolean enableLock) {
        this.isVisibleChangeLocked = enableLock;

        if (enableVisible) {
            if (isVisible && fabMenu != null) {
                // Visibility is restored before the animated show; on the hide branch it is set to
                // GONE after the animated hide, so the menu stops taking layout space.
                fabMenu.setVisibility(View.VISIBLE);
                fabMenu.show(true);
            }
        } else {
            if (isVisible && fabMenu != null) {
                fabMenu.hide(true);
                fabMenu.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hide() {
        if (isVisible && fabMenu != null && isVisibleChangeLocked == false) {
            fabMenu.hide(true);
        }
    }

    @Override
    public void show() {
        if (isVisible && fabMenu != null && isVisibleChangeLocked == false) {
            fabMenu.show(true);
        }
    }

    @Override
    public boolean isExpanded() {
        return fabMenu != null && fabMenu.isExpanded();
    }

    @Override
    public void collapse() {
        if (fabMenu != null) {
            // The runnable checks fabMenu again because dettach may clear it within the 100 ms
            // delay.
            fabMenu.postDelayed(() -> {
                if (fabMenu != null && fabMenu.isExpanded()) {
                    fabMenu.collapse();
                }
            }, 100);
        }
    }

    @Override
    public void expand() {
        if (fabMenu != null) {
            fabMenu.expand();
        }
    }

    @Override
    public View getView() {
        return fabMenu;
    }

    @Override
    public void dettach() {
        fabMenu = null;
    }
}
