/*
 * Holds the what's-new header card shown at the top of the notes list, with a close area and a
 * see-changes button. Each bind installs new click listeners that capture the adapter passed in,
 * replacing those from an earlier bind. Closing records in AppConf that what's new was shown and
 * removes the header from the adapter. Seeing changes does the same and then opens the what's-new
 * screen.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import co.lorretia.nimbusnote.activities.OnePanelActivity;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.TypefaceUtils;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.ui.fragments.WhatsNewFragment;
import com.taldevo.nimbusnote.utils.AppConf;

import java.text.DateFormat;

public class WhatsNew1NotesListViewHolder extends NotesListBaseViewHolder<WhatsNew1NotesListViewHolder> {
    private LinearLayout llClose;
    private Button btnSeeChanges;

    public WhatsNew1NotesListViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whats_new_1_notes_list, parent, false));
        llClose = itemView.findViewById(R.id.ll_close);
        btnSeeChanges = itemView.findViewById(R.id.btn_see_changes);
    }

    @Override
    public void onBindViewHolder(WhatsNew1NotesListViewHolder holder, int imageViewRes, TypefaceUtils typefaceUtils, NoteObj item, LazyRecyclerBaseV2Adapter adapter, boolean dateAddedSelected, String userName, DateFormat dateFormat) {
        llClose.setOnClickListener(view1 -> closeWhatsNewItem(view1.getContext(), adapter));
        btnSeeChanges.setOnClickListener(view1 -> seeWhatsNewChanges(view1.getContext(), adapter));
    }

    private void closeWhatsNewItem(Context context, LazyRecyclerBaseV2Adapter adapter) {
        // The dismissal is saved in AppConf as well as on the adapter, so it is recorded outside
        // this list.
        AppConf.get().setWhatsNewShowed(context);
        adapter.setShowWhatsNewHeaderItem(false);
        // notifyDataSetChanged makes the list rebind its rows, which is what removes the header
        // once its flag is off.
        adapter.notifyDataSetChanged();
    }

    private void seeWhatsNewChanges(Context context, LazyRecyclerBaseV2Adapter adapter) {
        // The header is dismissed before the screen starts, so it is already gone when the user
        // comes back.
        closeWhatsNewItem(context, adapter);
        context.startActivity(OnePanelActivity.Companion.getStartIntent(context, WhatsNewFragment.class));
    }
}
