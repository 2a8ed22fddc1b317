package co.lorretia.note.view.interfaces;

/**
 * The current generation's name for a screen part that owns the menu's bottom panel view.
 */
public interface MenuBottonPanelViewInteraction extends com.taldevo.nimbusnote.material.v4.interactions.MenuBottonPanelViewInteraction {
}
