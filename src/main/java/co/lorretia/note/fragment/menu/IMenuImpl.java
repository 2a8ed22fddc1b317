package co.lorretia.note.fragment.menu;

/**
 * The drawer's menu: told when the drawer opens (true) or closes (false).
 */
public interface IMenuImpl {
    void onDrawer(boolean isOpen);
}
