package co.lorretia.core.interaction;

/**
 * A named group of Android permissions asked for together.
 */
public interface IPermission {
    String[] getPermissions();
}
