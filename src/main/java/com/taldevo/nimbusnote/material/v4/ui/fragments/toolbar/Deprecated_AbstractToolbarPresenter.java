/*
 * Base class for toolbar presenters that holds its viewer through a weak reference, plus two
 * toolbar views that subclasses fill in. init runs three subclass hooks in a fixed order: find the
 * toolbars, set up the toolbar, then set up its menu. It runs them only when the viewer is still
 * reachable and the subclass says setup is needed. invalidate simply reruns init, and detaching
 * drops the toolbar references but keeps the weak viewer.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.toolbar;

import com.taldevo.nimbusnote.material.v4.contracts.ToolbarContract;
import co.lorretia.core.ui.view.ToolbarLayoutView;

import java.lang.ref.WeakReference;

public abstract class Deprecated_AbstractToolbarPresenter<T extends ToolbarContract.FragmentViewer> implements ToolbarContract.Presenter<T> {
    private WeakReference<T> viewer;
    /**
     * Filled by the subclass in findToolbars, which init calls before initToolbar and
     * initToolbarMenu use it.
     */
    protected ToolbarLayoutView toolbar1;
    protected ToolbarLayoutView toolbar2;

    public Deprecated_AbstractToolbarPresenter() {
    }

    @Override
    public void init() {
        if (getViewer() != null && isNeedInitToolbar()) {
            findToolbars();
            initToolbar();
            initToolbarMenu();
        }
    }

    protected abstract boolean isNeedInitToolbar();

    protected abstract void findToolbars();

    protected abstract void initToolbar();

    protected abstract void initToolbarMenu();

    @Override
    public void setViewer(T toolbarViewer) {
        // Because the reference is weak, the viewer can be collected and getViewer then returns
        // null, which init checks before touching any toolbar.
        this.viewer = new WeakReference<T>(toolbarViewer);
    }

    @Override
    public void onDetachViewer() {
        toolbar1 = null;
        toolbar2 = null;
    }

    @Override
    public T getViewer() {
        return viewer.get();
    }

    @Override
    public void invalidate() {
        init();
    }

    protected ToolbarLayoutView getToolbar1() {
        return toolbar1;
    }

    protected ToolbarLayoutView getToolbar2() {
        return toolbar2;
    }
}
