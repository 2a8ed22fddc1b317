/*
 * Holds what every note list row holder shares: the constructor finds the row container and the
 * color strip, subclasses fill the rest of the row in onBindViewHolder, and onItemClickListener
 * passes taps on the container to the adapter's item click listener. The type parameter lets each
 * subclass's bind method receive its own holder type, so the bind can reach that subclass's
 * private views.
 */
package co.lorretia.note.adapter.notes.view_holders.lists;

import ablack13.bulletor.android.widget.LinearLayout2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.adapter.base.OrmaBaseViewV2Holder;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.TypefaceUtils;

import com.bvblogic.nimbusnote.R;

import java.text.DateFormat;

public abstract class NotesListBaseViewHolder <T extends NotesListBaseViewHolder> extends OrmaBaseViewV2Holder {

protected LinearLayout2 llContainer;
protected View colorView;

    public NotesListBaseViewHolder(View itemView) {
        super(itemView);

        llContainer = itemView.findViewById(R.id.ll_container);
        colorView = itemView.findViewById(R.id.color_view);
    }

    /**
     * Passing false keeps the new view detached, while parent still supplies the layout params the
     * inflated root is given.
     */
    public static View inflate(ViewGroup parent, int res) {
        return LayoutInflater.from(parent.getContext())
                .inflate(res, parent, false);
    }

    public abstract void onBindViewHolder
            (T allNotesListBaseViewHolder,
                                     int type,
                                     TypefaceUtils typefaceUtils,
                                     NoteObj rItem,
                                     LazyRecyclerBaseV2Adapter adapter,
                                     boolean isDateAddedSelected,
                                     String userName,
                                     DateFormat dateFormat);

    /**
     * Each call replaces the earlier tap listener on the container, so a rebound row reports the
     * note it now shows. The adapter's listener is fetched when the tap happens, not at bind time,
     * so a listener set or removed later still takes effect. While it is null, taps are ignored.
     */
    protected void onItemClickListener(final NoteObj rItem, final LazyRecyclerBaseV2Adapter adapter) {

        llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
            @Override
            public void onSingleClick() {
                if (adapter.getItemClickListener() != null) {
                    adapter.getItemClickListener().onItemSingleClickListener(rItem);
                }
            }

            @Override
            public void onDoubleClick() {
                if (adapter.getItemClickListener() != null) {
                    adapter.getItemClickListener().onItemDoubleClickListener(rItem);
                }
            }

            @Override
            public void onLongClick() {
                if (adapter.getItemClickListener() != null) {
                    adapter.getItemClickListener().onItemLongClickListener(rItem);
                }
            }
        }, true);
    }
}
