package co.lorretia.core.base.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Root layout that knows whether the soft keyboard covers part of it: while its activity is
 * resumed it compares the visible window height with its own root height after every layout.
 */
public class KeyboardSensitiveRelativeLayout extends RelativeLayout {

    private boolean isKeyboardOpened;
    private boolean isListening;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkKeyboard;

    public KeyboardSensitiveRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardSensitiveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardSensitiveRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isKeyboardOpened() {
        return isKeyboardOpened;
    }

    public void onResume() {
        if (!isListening) {
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            isListening = true;
        }
        checkKeyboard();
    }

    public void onPause() {
        if (isListening) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            isListening = false;
        }
    }

    public void onDestroy() {
        onPause();
        isKeyboardOpened = false;
    }

    /**
     * The keyboard counts as open when it hides more than 100 dp of the window.
     */
    private void checkKeyboard() {
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int rootHeight = getRootView().getHeight();
        if (rootHeight == 0) return;
        int hidden = rootHeight - visible.bottom;
        isKeyboardOpened = hidden > 100 * getResources().getDisplayMetrics().density;
    }
}
