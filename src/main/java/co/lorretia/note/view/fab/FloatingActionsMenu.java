package co.lorretia.note.view.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of floating action buttons: the last child is the main button, which expands the menu
 * (shows the other buttons) and collapses it again. The whole menu can slide out of sight and back.
 */
public class FloatingActionsMenu extends LinearLayout {

    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View main = getMainButton();
        if (main != null) {
            main.setOnClickListener(v -> toggle());
        }
        applyExpanded();
    }

    private View getMainButton() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void applyExpanded() {
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        applyExpanded();
    }

    public void collapse() {
        expanded = false;
        applyExpanded();
    }

    public void toggle() {
        if (expanded) collapse();
        else expand();
    }

    /**
     * Slides the menu back into sight.
     */
    public void show(boolean animate) {
        if (animate) {
            animate().translationY(0).start();
        } else {
            setTranslationY(0);
        }
    }

    /**
     * Slides the menu below the bottom edge (collapsing it first).
     */
    public void hide(boolean animate) {
        collapse();
        float offset = getHeight() + getPaddingBottom() + 200;
        if (animate) {
            animate().translationY(offset).start();
        } else {
            setTranslationY(offset);
        }
    }
}
