/*
 * Shows a dismissible "what's new" card inside the notes list and handles its two controls. The
 * constructor inflates the card and finds the close area and the see-changes button. Binding only
 * wires the click handlers and ignores the position, note and flags it receives. Either action
 * records in AppConf that the card was shown, tells the adapter to stop showing the header item
 * and refreshes the list. The button also opens a single-panel screen that hosts WhatsNewFragment.
 */
package co.lorretia.note.adapter.notes.view_holders.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.adapter.notes.view_holders.plates.NotesPlatesBaseViewHolder;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.WhatsNewFragment;
import co.lorretia.note.utils.AppConf;

import com.bvblogic.nimbusnote.R;

public class WhatsNew1NotesPlatesViewHolder extends NotesPlatesBaseViewHolder<WhatsNew1NotesPlatesViewHolder> {

    private LinearLayout llClose;
    private Button btnSeeChanges;

    public WhatsNew1NotesPlatesViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whats_new_1_notes_list, parent, false));

        llClose = itemView.findViewById(R.id.ll_close);
        btnSeeChanges = itemView.findViewById(R.id.btn_see_changes);
    }

    @Override
    public void onBindViewHolder(int position, WhatsNew1NotesPlatesViewHolder holder, NoteObj obj, final LazyRecyclerBaseV2Adapter adapter, boolean isDateAddedSelected, boolean isOnlineAccount) {
        // Both listeners take the context from the clicked view, so the holder keeps no Context of
        // its own.
        llClose.setOnClickListener(v -> closeWhatsNewItem(v.getContext(), adapter));
        btnSeeChanges.setOnClickListener(v -> seeWhatsNewChanges(v.getContext(), adapter));
    }

    private void closeWhatsNewItem(Context context, LazyRecyclerBaseV2Adapter adapter) {
        AppConf.get().setWhatsNewShowed(context);
        adapter.setShowWhatsNewHeaderItem(false);
        // notifyDataSetChanged makes the adapter redraw after the header flag changes. Without it
        // the card would stay on screen until the next refresh.
        adapter.notifyDataSetChanged();
    }

    private void seeWhatsNewChanges(Context context, LazyRecyclerBaseV2Adapter adapter) {
        // Closing first means the card is already hidden and marked as shown before the new screen
        // starts.
        closeWhatsNewItem(context, adapter);

        context.startActivity(OnePanelActivity.Companion.getStartIntent(context, WhatsNewFragment.class));
    }
}
