/*
 * Picks a plate-style layout for each note, then creates and binds a matching view holder. The
 * view types are six consecutive ints in pairs, synced then not-synced, and getItemViewType adds 1
 * for notes that are not downloaded. onCreateViewHolder maps each type to a layout and one of
 * three holder classes. onBindViewHolder dispatches on the holder's class to that class's static
 * bind method, passing the context, the card background color resource, the position and the
 * handler.
 */
package com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.utils;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.viewholders.AllNotesListBaseViewHolder;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.viewholders.AllNotesListPlatesTitleDescViewHolder;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.viewholders.AllNotesListPlatesTitleOnlyViewHolder;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.viewholders.AllNotesListPlatesTitlePreviewViewHolder;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.BitmapHelper;
import co.lorretia.core.utils.ThemeUtils;

public class AllNotesListViewHolderFactory {

    /**
     * The order and the +1 steps matter: each NOT_SYNCED value must be its SYNCED value plus 1 for
     * the offset in getItemViewType to work.
     */
    public static final int TITLE_PREVIEW_SYNCED = 1;
    public static final int TITLE_PREVIEW_NOT_SYNCED = TITLE_PREVIEW_SYNCED + 1;
    public static final int TITLE_DESC_SYNCED = TITLE_PREVIEW_NOT_SYNCED + 1;
    public static final int TITLE_DESC_NOT_SYNCED = TITLE_DESC_SYNCED + 1;
    public static final int TITLE_SYNCED = TITLE_DESC_NOT_SYNCED + 1;
    public static final int TITLE_NOT_SYNCED = TITLE_SYNCED + 1;


    private Context context;
    private int cardBackgroundColor;

    public AllNotesListViewHolderFactory(Context context) {
        this.context = context;
        // This is a color resource id, not a color value, and the theme is read only once, when
        // the factory is built.
        cardBackgroundColor = ThemeUtils.isDarkTheme() ? R.color.bg_folders_list_item_dark : R.color.bg_folders_list_item_light;
    }

    /**
     * @return the ViewHolder view type for the given note
     */
    public int getItemViewType(Note note) {
        // Adds 1 for a note that is not downloaded, moving each type from its synced value to the
        // paired not-synced value.
        int coef = 0;

        if (!note.isDownloaded()) {
            coef++;
        }

        // A usable preview attachment wins over text. Example: a not-downloaded note with text and
        // no valid attachment gives 3 + 1 = 4, TITLE_DESC_NOT_SYNCED.
        if (BitmapHelper.isValidForPlate(note.getAttachment())) {
            return TITLE_PREVIEW_SYNCED + coef;
        }

        if (note.getText() != null && !note.getText().isEmpty()) {
            return TITLE_DESC_SYNCED + coef;
        }

        // Neither a valid attachment nor non-empty text, so the row shows only the title.
        return TITLE_SYNCED + coef;
    }


    /**
     * Method that creates proper ViewHolder according to viewType
     */
    public AllNotesListBaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // An unknown viewType falls through the switch and returns null.
        AllNotesListBaseViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case TITLE_PREVIEW_SYNCED:
                view = LayoutInflater.from(context).inflate(R.layout.item_all_notes_list_synced_type_plates_title_preview, viewGroup, false);
                viewHolder = new AllNotesListPlatesTitlePreviewViewHolder(view);
                break;
            case TITLE_PREVIEW_NOT_SYNCED:
                view = LayoutInflater.from(context).inflate(R.layout.item_all_notes_list_not_synced_type_plates_title_preview, viewGroup, false);
                viewHolder = new AllNotesListPlatesTitlePreviewViewHolder(view);
                break;
            case TITLE_DESC_SYNCED:
                view = LayoutInflater.from(context).inflate(R.layout.item_all_notes_list_synced_type_plates_title_desc, viewGroup, false);
                viewHolder = new AllNotesListPlatesTitleDescViewHolder(view);
                break;
            case TITLE_DESC_NOT_SYNCED:
                view = LayoutInflater.from(context).inflate(R.layout.item_all_notes_list_not_synced_type_plates_title_desc, viewGroup, false);
                viewHolder = new AllNotesListPlatesTitleDescViewHolder(view);
                break;
            case TITLE_SYNCED:
                view = LayoutInflater.from(context).inflate(R.layout.item_all_notes_list_synced_type_plates_title_only, viewGroup, false);
                viewHolder = new AllNotesListPlatesTitleOnlyViewHolder(view);
                break;
            case TITLE_NOT_SYNCED:
                view = LayoutInflater.from(context).inflate(R.layout.item_all_notes_list_not_synced_type_plates_title_only, viewGroup, false);
                viewHolder = new AllNotesListPlatesTitleOnlyViewHolder(view);
                break;
        }

        return viewHolder;
    }


    /**
     * Method that binds ViewHolder
     */
    public void onBindViewHolder(Handler handler, int position,
                                 AllNotesListBaseViewHolder viewHolderBase, Note note) {
        // Synced and not-synced layouts share a holder class, so binding depends only on the
        // class; a holder of any other class is left unbound.
        if (viewHolderBase instanceof AllNotesListPlatesTitlePreviewViewHolder)
            AllNotesListPlatesTitlePreviewViewHolder.onBindViewHolder(context,
                    cardBackgroundColor, position, handler,
                    (AllNotesListPlatesTitlePreviewViewHolder) viewHolderBase, note);
        else if (viewHolderBase instanceof AllNotesListPlatesTitleDescViewHolder)
            AllNotesListPlatesTitleDescViewHolder.onBindViewHolder(context,
                    cardBackgroundColor, position, handler,
                    (AllNotesListPlatesTitleDescViewHolder) viewHolderBase, note);
        else if (viewHolderBase instanceof AllNotesListPlatesTitleOnlyViewHolder)
            AllNotesListPlatesTitleOnlyViewHolder.onBindViewHolder(context,
                    cardBackgroundColor, position, handler,
                    (AllNotesListPlatesTitleOnlyViewHolder) viewHolderBase, note);
    }

}
