/*
 * Holds the what's-new header card for the plates layout. It inflates the same
 * item_whats_new_1_notes_list layout as the list version and caches its close area and see-changes
 * button. Its helpers follow the list version. Closing records in AppConf that what's new was
 * shown and turns off the adapter's header. Seeing changes closes first and then starts
 * OnePanelActivity hosting WhatsNewFragment.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import co.lorretia.nimbusnote.activities.OnePanelActivity;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.plates.NotesPlatesBaseViewHolder;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.ui.fragments.WhatsNewFragment;
import com.taldevo.nimbusnote.utils.AppConf;

public class WhatsNew1NotesPlatesViewHolder extends NotesPlatesBaseViewHolder<WhatsNew1NotesPlatesViewHolder> {
    private LinearLayout llClose;
    private Button btnSeeChanges;

    public WhatsNew1NotesPlatesViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whats_new_1_notes_list, parent, false));
        llClose = itemView.findViewById(R.id.ll_close);
        btnSeeChanges = itemView.findViewById(R.id.btn_see_changes);
    }

    @Override
    public void onBindViewHolder(int position, WhatsNew1NotesPlatesViewHolder holder, NoteObj item, LazyRecyclerBaseV2Adapter adapter, boolean dateAddedSelected, boolean isOnlineAccount) {

    }

    /**
     * Saving the flag through AppConf records the dismissal outside the adapter. Clearing the
     * adapter flag and calling notifyDataSetChanged then rebinds the list without the header row.
     */
    private void closeWhatsNewItem(Context context, LazyRecyclerBaseV2Adapter adapter) {
        AppConf.get().setWhatsNewShowed(context);
        adapter.setShowWhatsNewHeaderItem(false);
        adapter.notifyDataSetChanged();
    }

    private void seeWhatsNewChanges(Context context, LazyRecyclerBaseV2Adapter adapter) {
        // Dismissing before starting the activity means the header is already removed when the
        // user returns to the list.
        closeWhatsNewItem(context, adapter);
        context.startActivity(OnePanelActivity.Companion.getStartIntent(context, WhatsNewFragment.class));
    }
}
