/*
 * Holds only constants: integer operation codes for what the editor is opened to do, and string
 * keys such as OPERATION_TYPE. Each code after NEW_SIMPLE_NOTE is one more than the previous code,
 * so together they form one run from 101 to 122 with no gaps or duplicates.
 */
package com.taldevo.nimbusnote.utils;

/**
 * Class helper for New/Edit Note
 */
public class EditorNoteFlag {

    public static final String OPERATION_TYPE = "type";

    /**
     * Start of the code run. NEW_PHOTO_NOTE is written as the literal 103, but it still follows
     * 102 without a gap.
     */
    public static final int NEW_SIMPLE_NOTE = 101;
    public static final int NEW_SIMPLE_NOTE_WITH_TAG = NEW_SIMPLE_NOTE + 1;//102
    public static final int NEW_PHOTO_NOTE = 103;
    public static final int NEW_PHOTO_NOTE_WITH_TAG = NEW_PHOTO_NOTE + 1;//104
    /**
     * From here each code is derived from the one before it. Inserting a new code in the middle
     * shifts every later value up by one and makes the trailing number comments stale.
     */
    public static final int EDIT_NOTE = NEW_PHOTO_NOTE_WITH_TAG + 1;//105
    public static final int PREVIEW_NOTE = EDIT_NOTE + 1;//106
    public static final int PREVIEW_NOTE_SHORTCUT = PREVIEW_NOTE + 1;//107
    public static final int PREVIEW_NOTE_INTENT = PREVIEW_NOTE_SHORTCUT + 1;//108
    public static final int NEW_SIMPLE_NOTE_SHARE = PREVIEW_NOTE_INTENT + 1;//109
    public static final int NEW_PHOTO_NOTE_SHARE = NEW_SIMPLE_NOTE_SHARE + 1;//110
    public static final int NEW_SIMPLE_TODO = NEW_PHOTO_NOTE_SHARE + 1;//111
    public static final int NEW_SIMPLE_TODO_WITH_TAG = NEW_SIMPLE_TODO + 1;//112
    public static final int EDIT_TODO = NEW_SIMPLE_TODO_WITH_TAG + 1;//113
    public static final int NEW_AUDIO_NOTE = EDIT_TODO + 1;//114
    public static final int NEW_AUDIO_NOTE_WITH_TAG = NEW_AUDIO_NOTE + 1;//115
    public static final int ADD_AUDIO_NOTE_ATTACHEMENT = NEW_AUDIO_NOTE_WITH_TAG + 1;//116
    public static final int NEW_VIDEO_NOTE = ADD_AUDIO_NOTE_ATTACHEMENT + 1;//117
    public static final int NEW_VIDEO_NOTE_WITH_TAG = NEW_VIDEO_NOTE + 1;//118
    public static final int NEW_PAINT_NOTE = NEW_VIDEO_NOTE_WITH_TAG + 1;//119
    public static final int NEW_TIME_REMINDER_NOTE = NEW_PAINT_NOTE + 1;//120
    public static final int NEW_PLACE_REMINER_NOTE = NEW_TIME_REMINDER_NOTE + 1;//121
    /**
     * Last code, 122; a new code chained from this one stays clear of all existing values.
     */
    public static final int NEW_PHOTO_NOTE_MULTIPLE_SHARE = NEW_PLACE_REMINER_NOTE + 1;//122

    /**
     * These string keys are separate from the numeric codes, and each key's text differs from the
     * others, so none of them overwrites another in a shared map.
     */
    public static final String NOTE = "note";
    public static final String INTENT_ACTION = "intent_action";

    public static final String NOTE_GLOBAL_ID = "note_global_id";
    public static final String NOTE_TODO_COUNT = "note_todo_count";

    public static final String FOLDER_GLOBAL_ID = "folder_global_id";
    public static final String TAG_GLOBAL_ID = "tag_global_id";
    public static final String ATTACHMENT_GLOBAL_ID = "attachment_global_id";
    public static final String NOTE_IS_DOWNLOADED = "note_is_downloaded";
    public static final String NOTE_ROLE = "note_role";

}
