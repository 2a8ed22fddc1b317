/*
 * Immutable selection event holding a kind (folder, note or tag) and one identifier string. The
 * private constructor forces creation through the three factory methods, each of which fixes the
 * kind, so the type and identifier always arrive as a matching pair.
 */
package co.lorretia.note.utils.event_bus;

public class SelectionChangedEvent {
    public enum TYPE {
        FOLDER, NOTE, TAG
    }

    private TYPE type;
    private String globalId;

    private SelectionChangedEvent(TYPE type, String globalId) {
        this.type = type;
        this.globalId = globalId;
    }

    public static SelectionChangedEvent getNoteEvent(String noteGlobalId) {
        return new SelectionChangedEvent(TYPE.NOTE, noteGlobalId);
    }
    public static SelectionChangedEvent getFolderEvent(String folderGlobalId) {
        return new SelectionChangedEvent(TYPE.FOLDER, folderGlobalId);
    }

    /**
     * Tags are identified by title, so getGlobalId returns the tag title for TAG events.
     */
    public static SelectionChangedEvent getTagEvent(String tagTitle) {
        return new SelectionChangedEvent(TYPE.TAG, tagTitle);
    }

    public TYPE getType() {
        return type;
    }

    public String getGlobalId() {
        return globalId;
    }
}
