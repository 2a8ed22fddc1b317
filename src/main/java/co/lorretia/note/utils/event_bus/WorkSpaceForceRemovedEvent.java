package co.lorretia.note.utils.event_bus;

/**
 * Posted when the user has been removed from the workspace that was open.
 */
public class WorkSpaceForceRemovedEvent {
}
