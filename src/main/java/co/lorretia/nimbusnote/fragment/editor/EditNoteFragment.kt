/*
 * Holds only the request-code constant 12123 for folder changes.
 */
package co.lorretia.nimbusnote.fragment.editor

const val CHANGE_FOLDER_REQ_CODE = 12123
