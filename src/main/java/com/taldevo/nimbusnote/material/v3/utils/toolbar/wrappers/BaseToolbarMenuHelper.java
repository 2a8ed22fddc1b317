/*
 * Abstract base for toolbar helpers that holds the activity and toolbar; init() delegates to the
 * subclass's initToolbar, which is expected to set up its menu through initToolbarMenu.
 */
package com.taldevo.nimbusnote.material.v3.utils.toolbar.wrappers;

import android.support.v7.widget.Toolbar;

import com.taldevo.nimbusnote.core.NimbusActivity;

public abstract class BaseToolbarMenuHelper {
    protected NimbusActivity activity;
    protected Toolbar toolbar;

    public BaseToolbarMenuHelper(NimbusActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }
    public void init(){
        initToolbar();
    }
    protected abstract void initToolbar();

    protected abstract void initToolbarMenu();

    protected NimbusActivity getActivity() {
        return activity;
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Swapping the toolbar does not rebuild anything; init() must be called again to fill the new
     * one.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }
}
