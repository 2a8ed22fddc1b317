package co.lorretia.note.view.fab;

import android.view.View;

/**
 * Common control for a floating action button. dettach drops the held views, and afterwards view
 * calls are skipped.
 */
public interface FabButton {

    void hide();
    void show();
    boolean isExpanded();
    void collapse();
    void expand();
    View getView();
    void dettach();

    /**
     * enableVisible shows or hides the button; enableLock keeps later show and hide calls from
     * changing it.
     */
    void lockVisibilityChange(boolean enableVisible, boolean enableLock);
}
