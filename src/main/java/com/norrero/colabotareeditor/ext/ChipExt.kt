/*
 * Converts the Chip's displayed CharSequence text into a plain String.
 */
package com.norrero.colabotareeditor.ext

import com.google.android.material.chip.Chip

fun Chip.textAsString() = this.text.toString()
