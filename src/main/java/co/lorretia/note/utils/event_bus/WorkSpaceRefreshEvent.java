package co.lorretia.note.utils.event_bus;

import java.util.List;

/**
 * Posted when a sync has brought the list of workspaces; it carries the workspaces to sync.
 */
public class WorkSpaceRefreshEvent {

    private final List<?> workSpaces;

    public WorkSpaceRefreshEvent(List<?> workSpaces) {
        this.workSpaces = workSpaces;
    }

    public List<?> getWorkSpaces() {
        return workSpaces;
    }
}
