/*
 * Default text area id that CommandExecutor passes to nicEditors.findEditor.
 */
package com.taldevo.norneno.scieditor;

public class EditorHelper {
    public static final String TEXTAREA_ID = "editorArea";
}
