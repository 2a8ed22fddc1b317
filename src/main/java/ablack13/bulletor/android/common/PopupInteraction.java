package ablack13.bulletor.android.common;

import android.widget.PopupWindow;

/**
 * A view that keeps the popup window opened from it, so the window can be reached later.
 */
public interface PopupInteraction {
    void setPopupWindow(PopupWindow popupWindow);
}
