package co.lorretia.note.view.interfaces;

import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;

/**
 * A screen with the menu drawer; its Event (EXPANDED, COLLAPSED) is posted when the drawer moves.
 */
public interface IDrawerStateChange extends DrawerStateChangeInteraction {
    void openIfClosed();
}
