package com.taldevo.nimbusnote.material.v3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The notes list's FAB menu: the com.getbase menu with a backdrop (the "fab basis") that is shown
 * while the menu is expanded and hidden while it is collapsed, so a touch outside the buttons
 * reaches the backdrop instead of the list.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    private View fabBasis;

    public FloatingActionsMenu(Context context) {
        super(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFabBasis(View fabBasis) {
        this.fabBasis = fabBasis;
        updateFabBasis();
    }

    @Override
    public void expand() {
        super.expand();
        updateFabBasis();
    }

    @Override
    public void collapse() {
        super.collapse();
        updateFabBasis();
    }

    @Override
    public void collapseImmediately() {
        super.collapseImmediately();
        updateFabBasis();
    }

    private void updateFabBasis() {
        if (fabBasis != null) {
            fabBasis.setVisibility(isExpanded() ? View.VISIBLE : View.GONE);
        }
    }
}
