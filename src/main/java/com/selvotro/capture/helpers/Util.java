package com.selvotro.capture.helpers;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Helpers of the capture screens.
 */
public class Util {

    /**
     * Shows the text as a tooltip beside the anchor: below it for Gravity.BOTTOM, above it
     * otherwise. A tap anywhere closes it. Nothing is shown while the anchor is not in a window.
     */
    public static PopupWindow showToolTip(View anchor, int textResId, int gravity) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return null;
        }
        int padding = (int) (12 * anchor.getResources().getDisplayMetrics().density);
        TextView text = new TextView(anchor.getContext());
        text.setText(textResId);
        text.setTextColor(Color.WHITE);
        text.setPadding(padding, padding, padding, padding);

        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xE0303030));
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor((view, event) -> {
            popup.dismiss();
            return false;
        });

        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int yOffset = gravity == Gravity.BOTTOM ? 0 : -(anchor.getHeight() + text.getMeasuredHeight());
        popup.showAsDropDown(anchor, 0, yOffset);
        return popup;
    }
}
