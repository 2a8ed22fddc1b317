/*
 * Shows a dismissible what's-new card in the notes list. Its layout has a close control and a
 * see-changes button. Binding attaches click handlers that record the card as shown, tell the
 * adapter to stop showing the header item and refresh the list. The button handler then also opens
 * a screen hosting WhatsNewFragment.
 */
package co.lorretia.note.adapter.notes.view_holders.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.WhatsNewFragment;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.TypefaceUtils;

import com.bvblogic.nimbusnote.R;

import java.text.DateFormat;

public class WhatsNew1NotesListViewHolder extends NotesListBaseViewHolder<WhatsNew1NotesListViewHolder> {

    private LinearLayout llClose;
    private Button btnSeeChanges;

    public WhatsNew1NotesListViewHolder(ViewGroup parent) {
        // Uses a single fixed layout, unlike the note rows, so no viewType is taken.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_whats_new_1_notes_list, parent, false));

        llClose = itemView.findViewById(R.id.ll_close);
        btnSeeChanges = itemView.findViewById(R.id.btn_see_changes);
    }

    @Override
    public void onBindViewHolder(WhatsNew1NotesListViewHolder holder,
                                 int position,
                                 TypefaceUtils typefaceUtils,
                                 NoteObj noteObj,
                                 LazyRecyclerBaseV2Adapter adapter,
                                 boolean dateAddedSelected,
                                 String syncType,
                                 DateFormat dateTimeFormatter) {

        // setOnClickListener replaces any earlier listener, so rebinding this holder does not
        // stack handlers. Each lambda uses the adapter passed to the latest bind.
        llClose.setOnClickListener((v)->{
            closeWhatsNewItem(v.getContext(), adapter);
        });

        btnSeeChanges.setOnClickListener((v)->{
            seeWhatsNewChanges(v.getContext(), adapter);
        });
    }

    /**
     * Stores the shown state through AppConf, turns off the adapter's header flag, then calls
     * notifyDataSetChanged so the list re-reads its items without the card.
     */
    private void closeWhatsNewItem(Context context, LazyRecyclerBaseV2Adapter adapter) {
        AppConf.get().setWhatsNewShowed(context);
        adapter.setShowWhatsNewHeaderItem(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the card before starting OnePanelActivity with WhatsNewFragment, so the list has
     * already dropped the card when the user comes back.
     */
    private void seeWhatsNewChanges(Context context, LazyRecyclerBaseV2Adapter adapter) {
        closeWhatsNewItem(context, adapter);
        context.startActivity(OnePanelActivity.Companion.getStartIntent(context, WhatsNewFragment.class));
    }
}
