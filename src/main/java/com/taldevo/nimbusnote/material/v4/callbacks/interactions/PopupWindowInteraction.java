/*
 * Contract for showing a popup on top, with or without an anchor view and x and y offsets. It also
 * hides that popup, reporting the result as a boolean, and exposes the top anchor view.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

import android.view.View;
import android.widget.PopupWindow;

public interface PopupWindowInteraction {
    void showOnTopPopupWindow(PopupWindow popupWindow, View anchorView, int x, int y);
    void showOnTopPopupWindow(PopupWindow popupWindow);
    void showOnTopPopupWindow(PopupWindow popupWindow, View anchorView);
    boolean hideOnTopPopupWindow();
    View getPopupTopAnchor();
}
