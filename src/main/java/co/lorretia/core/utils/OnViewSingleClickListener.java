package co.lorretia.core.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a second click coming within half a second of the first, so a quick
 * double tap acts once.
 */
public abstract class OnViewSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(view);
    }

    public abstract void onSingleClick(View view);
}
