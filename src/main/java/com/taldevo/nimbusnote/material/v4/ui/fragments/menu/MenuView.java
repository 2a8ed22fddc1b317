/*
 * Callbacks the menu presenter uses to show or hide the fab basis button, deliver menu items, and
 * start or stop the sync icon animation.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.menu;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.utils.menu.MenuFragmentItem;

import java.util.List;

public interface MenuView extends BaseView {
    void changeBasisVisibility(boolean isVisible);

    void onListDataLoaded(List<MenuFragmentItem> items);

    void onSyncStarted();

    void onSyncFinished();

    void onSyncFailed();
}
