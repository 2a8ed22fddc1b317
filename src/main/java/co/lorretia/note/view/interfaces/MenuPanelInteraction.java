/*
 * Lets a host store and return the fragment used as its menu panel; PANEL is the only tag.
 */
package co.lorretia.note.view.interfaces;

import androidx.fragment.app.Fragment;

public interface MenuPanelInteraction {

    public enum MENU_TAG {
        PANEL
    }

    public void setMenuPanel(Fragment fragment);
    public Fragment getMenuPanel();

}
