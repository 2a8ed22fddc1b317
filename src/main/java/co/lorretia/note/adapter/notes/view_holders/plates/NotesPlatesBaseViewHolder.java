/*
 * Base for the "plates" note cards in the notes list. The constructor looks up the card, the
 * content container and the colour strip, and the class declares the bind contract that each
 * subclass fills in. The self-referencing type parameter lets a subclass's onBindViewHolder
 * receive the holder as its own type. Selection is shown by toggling the container's activated
 * state, and getSelectionView reports that same container to the base holder. onItemClickListener
 * routes single, double and long taps on the container to the adapter's item click listener. The
 * plate subclasses call it at the end of each bind.
 */
package co.lorretia.note.adapter.notes.view_holders.plates;

import ablack13.bulletor.android.widget.LinearLayout2;

import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;

import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.adapter.base.OrmaBaseViewV2Holder;
import co.lorretia.note.db.tables.NoteObj;

import com.bvblogic.nimbusnote.R;

public abstract class NotesPlatesBaseViewHolder<T extends NotesPlatesBaseViewHolder> extends OrmaBaseViewV2Holder {

    protected CardView cardView;
    protected LinearLayout2 llContainer;
    protected View colorView;

    public NotesPlatesBaseViewHolder(View itemView) {
        super(itemView);

        this.cardView = itemView.findViewById(R.id.card_view);
        this.llContainer = itemView.findViewById(R.id.ll_container);
        this.colorView = itemView.findViewById(R.id.color_view);
    }

    public static View inflate(View parent, int resLayout) {
        // With a null root the view is inflated unattached, and the layout_* attributes on its
        // root element are not turned into layout params for any parent.
        return LayoutInflater.from(parent.getContext()).inflate(resLayout, null, false);
    }

    public abstract void onBindViewHolder(int position, T holder, NoteObj obj, LazyRecyclerBaseV2Adapter adapter, boolean dateAtt, boolean hasAttentions);

    public void isSelected(NoteObj obj, NoteObj selectedNode, boolean isSelectMode) {
        // Example: in select mode, with both notes carrying the same globalId, the container is
        // activated. If select mode is off, or either note is null, the else branch clears it, so
        // a recycled card does not keep the highlight of an earlier note.
        if (obj != null && selectedNode != null && isSelectMode && obj.realmGet$globalId().equals(selectedNode.realmGet$globalId())) {
            llContainer.setActivated(true);
        } else {
            if (llContainer != null) llContainer.setActivated(false);
        }
    }

    public View getCardView() {
        return cardView;
    }

    @Override
    public View getSelectionView() {
        return llContainer;
    }

    public View getColorView() {
        return colorView;
    }

    protected void onItemClickListener(final NoteObj noteObj, final LazyRecyclerBaseV2Adapter adapter) {
        // Each bind replaces the previous tap listener, so a recycled card reports the note it
        // currently shows.
        llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
            @Override
            public void onSingleClick() {
                // The listener is read from the adapter at tap time, not at bind time. A listener
                // set after binding still gets taps, and a null listener turns the tap into a
                // no-op.
                if (adapter.getItemClickListener() != null) {
                    adapter.getItemClickListener().onItemSingleClickListener(noteObj);
                }
            }

            @Override
            public void onDoubleClick() {
                if (adapter.getItemClickListener() != null) {
                    adapter.getItemClickListener().onItemDoubleClickListener(noteObj);
                }
            }

            @Override
            public void onLongClick() {
                if (adapter.getItemClickListener() != null) {
                    adapter.getItemClickListener().onItemLongClickListener(noteObj);
                }
            }
        }, true);
    }
}
