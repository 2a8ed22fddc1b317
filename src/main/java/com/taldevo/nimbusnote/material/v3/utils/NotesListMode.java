/*
 * Distinct integer codes 1 through 7 for notes list layouts, covering title-only, title with
 * description, preview placement and plates.
 */
package com.taldevo.nimbusnote.material.v3.utils;

public class NotesListMode {
    public static final  int TITLE_PREVIEW = 1;
    public static final  int TITLE_PREVIEW_RIGHT = 2;
    public static final  int TITLE_ONLY = 3;
    public static final  int TITLE_DESC_PREVIEW = 4;
    public static final  int TITLE_DESC_PREVIEW_RIGHT = 5;
    public static final  int PLATES = 6;
    public static final  int TITLE_DESC = 7;
}
