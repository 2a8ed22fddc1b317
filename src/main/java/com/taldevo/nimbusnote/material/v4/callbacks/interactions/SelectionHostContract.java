/*
 * Single callback that passes the host the changed SelectionViewHolder selection info.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

import co.lorretia.note.adapter.base.SelectionViewHolder;

public interface SelectionHostContract {

    void onHostSelectionChanged(SelectionViewHolder.SelectionInfo selectionInfo);
}
