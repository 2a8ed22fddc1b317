/*
 * Event object pairing a note's global id with a parent id, both fixed at construction and read
 * back through getters.
 */
package co.lorretia.note.utils.event_bus;

public class NoteParentChangedEvent {

    private String globalId;
    private String parentId;

    public NoteParentChangedEvent(String globalId, String parentId) {
        this.globalId = globalId;
        this.parentId = parentId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getParentId() {
        return parentId;
    }
}
