/*
 * Describes one navigation menu entry by id, image resource and label, plus a Fragment that a
 * caller can attach later with setFragment; the eight int constants give fixed ids from 1 to 8.
 */
package co.lorretia.note.utils.menu;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public class MenuFragmentItem implements Serializable{
    private int id;
    private int imageResource;
    private String text;
    /**
     * Marked transient so serialization skips it: a deserialized item returns null from
     * getFragment until setFragment is called again.
     */
    private transient Fragment fragment;

    public static final int ACCOUNT_SETTINGS = 1;
    public static final int ACCOUNT_SETTINGS_SIGN_IN = 2;
    public static final int ALL_NOTES = 3;
    public static final int FOLDERS = 4;
    public static final int TAGS = 5;
    public static final int PLACES = 6;
    public static final int SETTINGS  = 7;
    public static final int UPGRADE_TO_PRO =8;

    public MenuFragmentItem(int aId, int aImageResource, String aText) {
        id = aId;
        imageResource = aImageResource;
        text = aText;
    }

    public int getId() {
        return id;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getText() {
        return text;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment aFragment) {
        fragment = aFragment;
    }

}
