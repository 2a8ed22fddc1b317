package com.taldevo.nimbusnote.material.v3.interfaces;

import android.support.v7.widget.Toolbar;

/**
 * Implemented by hosts that wire the drawer toggle onto a toolbar.
 */
public interface IToolbarSupport {

    /**
     * Toggle drawer button for standard Toolbar for drawer
     * @param toolbar Standard toolbar
     */
    void setDefaultDrawerToggle(Toolbar toolbar);
}
