package co.lorretia.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.lorretia.core.R;
import co.lorretia.core.application.BaseBHApplication;
import co.lorretia.core.base.ui.view.KeyboardSensitiveRelativeLayout;

/**
 * Hide/show keyboard helper
 ***/
public class KeyboardHelper {
    public static long DIALOG_ANIMATION_TIME = 600;
    public static long KEYBOARD_HIDE_TIME = 1000;

    /**
     * Show keyboard. Should be called in activity context
     *
     * @param context activity context
     */
    public static void show(Context context) {
        // toggleSoftInput flips the keyboard state, so it is skipped when the keyboard is already
        // open, which would otherwise close it.
        if (!isVisible(context)) {
            try {
                ((InputMethodManager) context
                        .getSystemService(Activity.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Hide keyboard. Should be called in activity context
     *
     * @param activity current activity
     */
    public static void hide(Activity activity) {
        if (activity != null) {
            // Prefers the rl_keyboard layout, which tracks keyboard state itself. Falls back to
            // the content view, measured by height.
            View view = activity.findViewById(R.id.rl_keyboard);
            if (view == null) {
                view = activity.findViewById(android.R.id.content);
            }
            hide(view);
        }
    }

    private static void hide(View view) {
        if (view != null) {
            // The toggle below only closes the keyboard when isVisible is true at this point.
            if (isVisible(view)) {
                try {
                    ((InputMethodManager) BaseBHApplication.getBaseBHContext()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,
                                    0);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Check whether keyboard is open or note
     *
     * @param view view from activity
     * @return true is open, false - close
     */
    public static boolean isVisible(View view) {
        // Other views fall back to the height check. That works only when the view's context is an
        // Activity, otherwise it reports false.
        if (view instanceof KeyboardSensitiveRelativeLayout) {
            return ((KeyboardSensitiveRelativeLayout) view).isKeyboardOpened();
        }

        return isVisible(view.getContext());
    }

    /**
     * Check whether keyboard is open or note
     *
     * @param context activity context
     * @return true is open, false - close
     */
    public static boolean isVisible(Context context) {
        // Threshold is 500 raw pixels, not dp. Root height 1920 with a visible frame of 1200 gives
        // 720, so the keyboard counts as open.
        return getKeyboardHeight(context) > 500;
    }

    public static int getKeyboardHeight(Context context) {
        if (context instanceof Activity) {
            View contentView = ((Activity) context).findViewById(android.R.id.content);
            if (contentView != null) {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                // Root height minus visible frame height. Any other covered area, such as the
                // navigation bar, counts too.
                return contentView.getRootView().getHeight() - (r.bottom - r.top);
            }
        }
        // Non-Activity contexts and a missing content view give 0, which reads as a closed
        // keyboard.
        return 0;
    }

}
