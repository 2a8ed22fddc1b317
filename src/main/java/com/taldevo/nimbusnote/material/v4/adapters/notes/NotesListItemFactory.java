/*
 * Static helpers that map a note to a list-row view type, create the matching holder for a list
 * view mode, and bind a note by handing every value to the holder. The view type only separates
 * downloaded notes from the rest. The layout comes from the view mode passed in.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes;

import android.view.ViewGroup;

import com.taldevo.nimbusnote.material.v3.utils.TypefaceUtils;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists.NotesListBaseViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists.TitleDescNotesListViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists.TitleDescSquarePreviewNotesListViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists.TitleDescSquarePreviewRightNotesListViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists.TitleOnlyNotesListViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists.TitleSquarePreviewNotesListViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists.TitleSquarePreviewRightNotesListViewHolder;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

import java.text.DateFormat;

public class NotesListItemFactory {
    public static int getItemViewType(NoteObj object) {
        try {
            // Returns 1 only for a non-null, downloaded note; null and not-downloaded notes get 2.
            return object == null || !object.realmGet$isDownloaded() ? 2 : 1;
        } catch (IllegalStateException e) {
            return 2;
        }
    }

    public static NotesListBaseViewHolder onCreateViewHolder(int noteListViewMode, ViewGroup parent,
                                                             int viewType) {
        NotesListBaseViewHolder viewHolder;
        // Modes 1 to 5 and 7 each pick a layout. Any other value, such as 6 or 0, falls back to
        // the mode 1 layout. The view type is passed to the holder in every case.
        switch (noteListViewMode) {
            case 1:
                viewHolder = new TitleSquarePreviewNotesListViewHolder(parent, viewType);
                break;
            case 2:
                viewHolder = new TitleSquarePreviewRightNotesListViewHolder(parent, viewType);
                break;
            case 3:
                viewHolder = new TitleOnlyNotesListViewHolder(parent, viewType);
                break;

            case 4:
                viewHolder = new TitleDescSquarePreviewNotesListViewHolder(parent, viewType);
                break;

            case 5:
                viewHolder = new TitleDescSquarePreviewRightNotesListViewHolder(parent, viewType);
                break;

            case 7:
                viewHolder = new TitleDescNotesListViewHolder(parent, viewType);
                break;

            default:
                viewHolder = new TitleSquarePreviewNotesListViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    public static void onBindViewHolder(NotesListBaseViewHolder holder, int imageViewRes, TypefaceUtils typefaceUtils,
                                        NoteObj noteObj, NotesListAdapter adapter,
                                        boolean isDateAddedSelected, String uniqueUserName, DateFormat dateFormat) {
        // Passes the holder to itself along with the note and the shared values; all
        // layout-specific binding happens inside the holder.
        holder.onBindViewHolder(holder, imageViewRes, typefaceUtils, noteObj, adapter,
                isDateAddedSelected, uniqueUserName, dateFormat);
    }
}
