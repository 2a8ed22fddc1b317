package co.lorretia.note.utils.event_bus;

/**
 * Posted when the current workspace changes.
 */
public class WorkSpaceChangeEvent {
}
