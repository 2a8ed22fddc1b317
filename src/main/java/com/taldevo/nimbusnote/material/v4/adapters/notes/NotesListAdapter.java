/*
 * Shows notes as list rows whose layout follows the chosen list view mode. The constructor
 * captures the theme's circle background, the account's unique user name, the sort code, the view
 * mode and a date format, all once. NotesListItemFactory then creates holders from the view mode
 * and binds each note with these cached values. A header holder takes view type 0 while the header
 * is shown.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes;

import android.content.Context;
import android.view.ViewGroup;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.TypefaceUtils;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists.NotesListBaseViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists.WhatsNew1NotesListViewHolder;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.utils.NotesListViewMode;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SortTypeUtil;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.text.DateFormat;

public class NotesListAdapter extends BaseNotesListAdapter<NotesListBaseViewHolder> {

    private TypefaceUtils typefaceUtils = new TypefaceUtils();
    private int imageViewRes;
    private String uniqueUserName;
    private int noteSort;
    private int notesListViewMode;

    public NotesListAdapter(Context context, LazyRecyclerBaseV2Adapter.OnDoubleClickListener itemClickListener,
                            LazyRecyclerBaseV2Adapter.OnDataChangedListener onListDataChangeListener) {
        super(context, itemClickListener);
        typefaceUtils.init(context);
        // Picked once from the theme at construction, so a theme change takes effect only in a new
        // adapter.
        imageViewRes = ThemeUtils.isDarkTheme()
                ? R.drawable.bg_circle_image_view_notes_list_item_dark_material
                : R.drawable.bg_circle_image_view_notes_list_item_light_material;
        if (onListDataChangeListener != null) setOnDataChangedListener(onListDataChangeListener);

        uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        // noteSort and notesListViewMode are read only here, unlike isDateAddedSelected, which
        // setNotes refreshes.
        noteSort = SortTypeUtil.getNoteSort();
        notesListViewMode = NotesListViewMode.getNotesListMode();

        isDateAddedSelected = noteSort == 3 || noteSort == 8;
        dateFormat = DateTime.getDateFormatInstance(context);
    }

    private DateFormat dateFormat;

    @Override
    protected void onBindNoteObjViewHolder(NotesListBaseViewHolder holder, NoteObj noteObj, int position) {
        CURRENT_POS = position;
        NotesListItemFactory.onBindViewHolder(holder, imageViewRes, typefaceUtils,
                noteObj, this, isDateAddedSelected, uniqueUserName, dateFormat);
    }

    @Override
    public NotesListBaseViewHolder onCreateCursorViewHolder(ViewGroup parent, int viewType) {
        // Type 0 becomes the header only while the header is shown; otherwise it goes to the
        // factory like any other type.
        if (isShowWhatsNewHeaderItem && viewType == 0) {
            return new WhatsNew1NotesListViewHolder(parent);
        } else {
            return NotesListItemFactory.onCreateViewHolder(notesListViewMode, parent, viewType);
        }
    }

    @Override
    public int getItemNoteObjViewType(int position) {
        // Types come from the download state: 1 for a downloaded note, 2 otherwise.
        return NotesListItemFactory.getItemViewType(getItem(position));
    }

}
