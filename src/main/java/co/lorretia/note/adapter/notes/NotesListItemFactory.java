/*
 * Static helpers for the list-style rows. getItemViewType classifies a note by whether it has been
 * downloaded, and onCreateViewHolder pairs the adapter's list view mode with that type to build
 * the matching holder. onBindViewHolder forwards the adapter's cached rendering values to the
 * holder. The adapter uses them in RecyclerView's order: type, then create, then bind.
 */
package co.lorretia.note.adapter.notes;

import android.view.ViewGroup;

import co.lorretia.note.adapter.notes.view_holders.lists.NotesListBaseViewHolder;
import co.lorretia.note.adapter.notes.view_holders.lists.TitleDescNotesListViewHolder;
import co.lorretia.note.adapter.notes.view_holders.lists.TitleDescSquarePreviewNotesListViewHolder;
import co.lorretia.note.adapter.notes.view_holders.lists.TitleDescSquarePreviewRightNotesListViewHolder;
import co.lorretia.note.adapter.notes.view_holders.lists.TitleOnlyNotesListViewHolder;
import co.lorretia.note.adapter.notes.view_holders.lists.TitleSquarePreviewNotesListViewHolder;
import co.lorretia.note.adapter.notes.view_holders.lists.TitleSquarePreviewRightNotesListViewHolder;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.NotesListViewMode;
import co.lorretia.note.utils.TypefaceUtils;

import java.text.DateFormat;

public class NotesListItemFactory {

    // 1 = synced note, 2 = not synced note
    public static int getItemViewType(NoteObj note) {
        if (note != null) {
            // If reading the flag throws IllegalStateException, the note is treated as not synced
            // (2), the same as a null note, instead of failing the list.
            try {
                if (note.realmGet$isDownloaded()) {
                    return 1;
                }
            } catch (IllegalStateException e) {
                return 2;
            }
        }
        return 2;
    }

    public static NotesListBaseViewHolder onCreateViewHolder(int notesListViewMode, ViewGroup parent, int viewType) {
        NotesListBaseViewHolder holder;
        // Each mode maps to a different layout; an unrecognised mode falls back to the
        // title-with-preview holder, the same as TITLE_PREVIEW.
        switch (notesListViewMode) {
            case NotesListViewMode.TITLE_PREVIEW:
                holder = new TitleSquarePreviewNotesListViewHolder(parent, viewType);
                break;
            case NotesListViewMode.TITLE_PREVIEW_RIGHT:
                holder = new TitleSquarePreviewRightNotesListViewHolder(parent, viewType);
                break;
            case NotesListViewMode.TITLE_ONLY:
                holder = new TitleOnlyNotesListViewHolder(parent, viewType);
                break;
            case NotesListViewMode.TITLE_DESC:
                holder = new TitleDescNotesListViewHolder(parent, viewType);
                break;
            case NotesListViewMode.TITLE_DESC_PREVIEW_RIGHT:
                holder = new TitleDescSquarePreviewRightNotesListViewHolder(parent, viewType);
                break;
            case NotesListViewMode.TITLE_DESC_PREVIEW:
                holder = new TitleDescSquarePreviewNotesListViewHolder(parent, viewType);
                break;
            default:
                holder = new TitleSquarePreviewNotesListViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    public static void onBindViewHolder(NotesListBaseViewHolder holder, int imageViewRes,
                                        TypefaceUtils typefaceUtils,
                                        NoteObj note, NotesListAdapter adapter,
                                        boolean isDateAddedSelected, String uniqueUserName,
                                        DateFormat dateFormat) {
        // The holder receives itself and the adapter as arguments, so its bind can reach adapter
        // state.
        holder.onBindViewHolder(holder, imageViewRes, typefaceUtils, note, adapter,
                isDateAddedSelected, uniqueUserName, dateFormat);
    }
}
