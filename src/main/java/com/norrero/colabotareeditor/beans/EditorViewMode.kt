package com.norrero.colabotareeditor.beans

/**
 * How a note opens: to be edited, or to be read.
 */
enum class EditorViewMode {
    EDIT, PREVIEW
}
