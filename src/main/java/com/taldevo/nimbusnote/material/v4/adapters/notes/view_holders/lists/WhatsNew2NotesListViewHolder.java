/*
 * Holds a second what's-new header card for the notes list, inflating the
 * item_whats_new_1_notes_list layout and caching a label area and a later button from it. Each
 * bind installs fresh click listeners that capture the adapter passed in, replacing any set by an
 * earlier bind. Both actions go through closeWhatsNewItem, which records the dismissal in AppConf
 * and removes the header row. The label action then also starts OnePanelActivity hosting
 * WhatsNewFragment.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists;

import co.lorretia.note.adapter.notes.view_holders.lists.NotesListBaseViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.utils.TypefaceUtils;
import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.WhatsNewFragment;
import co.lorretia.note.utils.AppConf;

import java.text.DateFormat;

public class WhatsNew2NotesListViewHolder extends NotesListBaseViewHolder<WhatsNew2NotesListViewHolder> {
    private LinearLayout llNimbusLabel;
    private Button btnLater;

    public WhatsNew2NotesListViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whats_new_1_notes_list, parent, false));
        llNimbusLabel = itemView.findViewById(R.id.ll_nimbus_label_action);
        btnLater = itemView.findViewById(R.id.btn_later);
    }

    @Override
    public void onBindViewHolder(WhatsNew2NotesListViewHolder holder, int imageViewRes, TypefaceUtils typefaceUtils, NoteObj item, LazyRecyclerBaseV2Adapter adapter, boolean dateAddedSelected, String userName, DateFormat dateFormat) {
        // "Later" only dismisses the header. Tapping the label dismisses it and also opens the
        // what's-new screen.
        llNimbusLabel.setOnClickListener(view -> seeWhatsNewChanges(view.getContext(), adapter));
        btnLater.setOnClickListener(view -> closeWhatsNewItem(view.getContext(), adapter));
    }

    private void closeWhatsNewItem(Context context, LazyRecyclerBaseV2Adapter adapter) {
        // The shown flag is saved through AppConf, so the dismissal is recorded outside this
        // adapter, not only for the current list.
        AppConf.get().setWhatsNewShowed(context);
        adapter.setShowWhatsNewHeaderItem(false);
        // The full data-set refresh is what makes the list rebind without the header once the
        // adapter flag is false.
        adapter.notifyDataSetChanged();
    }

    private void seeWhatsNewChanges(Context context, LazyRecyclerBaseV2Adapter adapter) {
        // Closing runs first, so the header is gone by the time the what's-new screen is left.
        closeWhatsNewItem(context, adapter);
        context.startActivity(OnePanelActivity.Companion.getStartIntent(context, WhatsNewFragment.class));
    }
}
