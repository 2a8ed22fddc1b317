package io.realm;

/**
 * Accessors of the current ReminderObj model: those of ReminderObjRealmProxyInterface.
 */
public interface co_lorretia_note_db_tables_ReminderObjRealmProxyInterface extends ReminderObjRealmProxyInterface {
}
