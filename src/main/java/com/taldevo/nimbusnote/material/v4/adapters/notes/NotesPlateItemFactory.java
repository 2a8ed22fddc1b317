/*
 * Classifies a note into one of six plate view types, builds the holder for a type, and forwards
 * binding to it. Each type combines a layout (preview, title with description, or title only) with
 * a downloaded or not-downloaded variant. The adapter calls these helpers in order: type first,
 * then creation, then binding.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes;

import android.view.ViewGroup;

import com.taldevo.nimbusnote.material.v3.utils.BitmapHelper;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.plates.NotesPlatesBaseViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.plates.NotesPlatesTitleDescViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.plates.NotesPlatesTitleOnlyViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.plates.NotesPlatesTitlePreviewViewHolder;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

import java.text.DateFormat;

public class NotesPlateItemFactory {
    /**
     * Each odd value is a synced variant and the next even value is its not-synced twin.
     * getItemViewType relies on this by adding 1 for not-downloaded notes.
     */
    public static final int TITLE_PREVIEW_SYNCED = 1, TITLE_PREVIEW_NOT_SYNCED = 2,
            TITLE_DESC_SYNCED = 3, TITLE_DESC_NOT_SYNCED = 4, TITLE_SYNCED = 5, TITLE_NOT_SYNCED = 6;

    public static int getItemViewType(NoteObj noteObj) {
        int coef = 0;
        // A null note keeps type 1, the synced preview layout.
        int type = 1;
        if (noteObj != null) {
            // not downloaded notes use the "not synced" variant of each type
            if (!noteObj.realmGet$isDownloaded()) coef++;
            // A valid first image wins over text. Otherwise a non-empty short text gives the
            // description layout, and anything else the title-only layout. For example, a
            // not-downloaded note with no usable image and short text "abc" gives coef 1 and type
            // 1 + 3 = 4, TITLE_DESC_NOT_SYNCED.
            if (BitmapHelper.isValidForPlate(noteObj.realmGet$firstImage())) type = coef + 1;
            else if (noteObj.realmGet$shortText() != null && !noteObj.realmGet$shortText().isEmpty()) {
                type = coef + 3;
            } else {
                type = coef + 5;
            }
        }
        return type;
    }

    public static NotesPlatesBaseViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType, DateFormat dateFormat) {
        NotesPlatesBaseViewHolder holder;
        // Each layout gets 1 for a synced type and 2 for a not-synced one as its second argument.
        // Unknown types, including 0, fall back to the not-synced title-only holder.
        switch (viewType) {
            case TITLE_PREVIEW_SYNCED:
                holder = new NotesPlatesTitlePreviewViewHolder(parent, 1, dateFormat);
                break;
            case TITLE_PREVIEW_NOT_SYNCED:
                holder = new NotesPlatesTitlePreviewViewHolder(parent, 2, dateFormat);
                break;
            case TITLE_SYNCED:
                holder = new NotesPlatesTitleOnlyViewHolder(parent, 1, dateFormat);
                break;
            case TITLE_NOT_SYNCED:
                holder = new NotesPlatesTitleOnlyViewHolder(parent, 2, dateFormat);
                break;
            case TITLE_DESC_SYNCED:
                holder = new NotesPlatesTitleDescViewHolder(parent, 1, dateFormat);
                break;
            case TITLE_DESC_NOT_SYNCED:
                holder = new NotesPlatesTitleDescViewHolder(parent, 2, dateFormat);
                break;
            default:
                holder = new NotesPlatesTitleOnlyViewHolder(parent, 2, dateFormat);
        }

        return holder;
    }

    public static void onBindViewHolder(NotesPlatesBaseViewHolder holder, NoteObj noteObj, int position,
                                        LazyRecyclerBaseV2Adapter adapter, boolean isDateAddedSelected, boolean isOnlineAccount) {
        holder.onBindViewHolder(position, holder, noteObj, adapter, isDateAddedSelected, isOnlineAccount);
    }
}
