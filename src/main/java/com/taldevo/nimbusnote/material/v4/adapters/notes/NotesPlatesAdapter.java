/*
 * Shows notes as cards, with each card's layout chosen by NotesPlateItemFactory from the note's
 * image, text and download state. The constructor fixes the date format and whether the account is
 * authorized. The optional header takes position 0 and view type 0. All other positions are typed,
 * created and bound through the factory.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists.WhatsNew1NotesPlatesViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.plates.NotesPlatesBaseViewHolder;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.utils.DateTime;
import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.text.DateFormat;

public class NotesPlatesAdapter extends BaseNotesListAdapter<NotesPlatesBaseViewHolder> {
    private DateFormat dateFormat;
    private boolean isOnlineAccount;

    public NotesPlatesAdapter(Context context, LazyRecyclerBaseV2Adapter.OnDoubleClickListener clickListener,
                              LazyRecyclerBaseV2Adapter.OnDataChangedListener onListDataChangeListener) {
        super(context, clickListener);
        AccountManager accountManager = NimbusSDK.getAccountManager();
        dateFormat = DateTime.getDateFormatInstance(context);
        // Evaluated once at construction, so signing in or out later is reflected only in a new
        // adapter.
        isOnlineAccount = accountManager.isAuthorized() && accountManager.isAuthorized();
        if (onListDataChangeListener != null) setOnDataChangedListener(onListDataChangeListener);

        setTopMargin56Dp(64);
    }

    @Override
    protected View getMarginTopView(NotesPlatesBaseViewHolder viewHolder) {
        // Returns the card view, not the whole item view, as the view for the top margin.
        return viewHolder.getCardView();
    }

    @Override
    public int getItemNoteObjViewType(int position) {
        try {
            // Position 0 is reserved for the header only while the header is shown; otherwise it
            // is typed like any other note.
            if (isShowWhatsNewHeaderItem && position == 0) {
                return 0;
            } else {
                return NotesPlateItemFactory.getItemViewType(getItem(position));
            }
        } catch (IllegalStateException e) {
            return NotesPlateItemFactory.TITLE_NOT_SYNCED;
        }
    }

    @Override
    public NotesPlatesBaseViewHolder onCreateCursorViewHolder(ViewGroup parent, int viewType) {
        if (isShowWhatsNewHeaderItem && viewType == 0) {
            return new WhatsNew1NotesPlatesViewHolder(parent);
        }
        return NotesPlateItemFactory.onCreateViewHolder(parent, viewType, dateFormat);
    }

    @Override
    protected void onBindNoteObjViewHolder(NotesPlatesBaseViewHolder holder, NoteObj noteObj, int position) {
        NotesPlateItemFactory.onBindViewHolder(holder, noteObj, position, this, isDateAddedSelected, isOnlineAccount);
    }
}
