/*
 * Holds one navigation drawer entry: a constant id from the list below, an image resource and a
 * label, all read through the DrawerItemImpl getters, plus a Fragment the caller may attach. The
 * Fragment field is transient, so an item restored from serialization comes back with a null
 * fragment until setFragment is called again.
 */
package com.taldevo.nimbusnote.material.v4.utils.menu;

import android.support.v4.app.Fragment;

import com.taldevo.nimbusnote.material.v3.interfaces.DrawerItemImpl;

import java.io.Serializable;

public class MenuFragmentItem implements DrawerItemImpl, Serializable {

    /**
     * Values passed as id; getId returns the value unchanged, so callers can match the selected
     * entry against these constants.
     */
    public static final int ACCOUNT_SETTINGS = 1;
    public static final int ACCOUNT_SETTINGS_SIGN_IN = 2;
    public static final int ALL_NOTES = 3;
    public static final int FOLDERS = 4;
    public static final int TAGS = 5;
    public static final int PLACES = 6;
    public static final int SETTINGS = 7;
    public static final int UPGRADE_TO_PRO = 8;

    private int id;
    private int imageResource;
    private String text;
    private transient Fragment fragment;

    public MenuFragmentItem(int id, int imageResource, String text) {
        this.id = id;
        this.imageResource = imageResource;
        this.text = text;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getImageResource() {
        return imageResource;
    }

    @Override
    public String getText() {
        return text;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
