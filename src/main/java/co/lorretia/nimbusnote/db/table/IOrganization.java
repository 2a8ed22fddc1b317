package co.lorretia.nimbusnote.db.table;

/**
 * An organization that workspaces belong to.
 */
public interface IOrganization {

    String getGlobalId();
}
