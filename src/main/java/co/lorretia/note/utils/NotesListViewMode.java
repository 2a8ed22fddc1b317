package co.lorretia.note.utils;

public class NotesListViewMode {

    /**
     * These values are stored through AppConf, so renumbering changes how already-saved settings
     * are read.
     */
    public final static int
            TITLE_PREVIEW = 1;
    public final static int TITLE_PREVIEW_RIGHT = 2;

    public final static int TITLE_ONLY = 3;
    public final static int TITLE_DESC_PREVIEW = 4;
    public final static int TITLE_DESC_PREVIEW_RIGHT = 5;
    public final static int PLATES = 6;
    public final static int TITLE_DESC = 7;

    /**
     * Get notes list view mode from app configuration
     * @return - current value
     */
    public static int getNotesListMode(){
        return AppConf.get().getNotesListMode();
    }

    /**
     * Save value to app configuration
     * @param mode - mode value
     */
    public static void setNotesListMode(int mode){
        AppConf.get().setNotesListMode(mode);
    }

    public static void setNotesListViewShowTags(boolean notesListViewShowTags) {
        AppConf.get().setNotesListViewShowTags(notesListViewShowTags);
    }

    public static boolean getNotesListViewShowTags(){
        return AppConf.get().getNotesListViewShowTags();
    }
}
