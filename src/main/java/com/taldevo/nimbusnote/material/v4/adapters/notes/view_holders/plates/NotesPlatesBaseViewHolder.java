/*
 * Holds the views that every plate-style note row shares: the card, the container used for
 * selection and taps, and the colour strip. A subclass inflates its own layout, passes it to this
 * constructor, and implements onBindViewHolder. Each subclass shown ends its bind by calling
 * onItemClickListener, so taps report the note just bound. isSelected and getSelectionView both
 * work on the same container, so the highlighted view and the tap target are one view.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.plates;

import ablack13.bulletor.android.widget.LinearLayout2;

import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

import io.realm.OrmaBaseViewV2Holder;

/**
 * T is the concrete subclass itself, so onBindViewHolder receives a holder typed with that
 * subclass's own fields.
 */
public abstract class NotesPlatesBaseViewHolder<T extends NotesPlatesBaseViewHolder> extends OrmaBaseViewV2Holder<T, NoteObj> {

    protected CardView cardView;
    protected LinearLayout2 llContainer;
    protected View colorView;

    public NotesPlatesBaseViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
        llContainer = itemView.findViewById(R.id.ll_container);
        colorView = itemView.findViewById(R.id.color_view);
    }

    /**
     * The container is activated only when both notes are non-null, action mode is on and their
     * global ids are equal. Every other case clears it, so a reused row never keeps an earlier
     * selection.
     */
    public void isSelected(NoteObj item, NoteObj currentItem, boolean isInActionMode) {
        if (item != null && currentItem != null && isInActionMode && currentItem.realmGet$globalId().equals(item.realmGet$globalId())) {
            llContainer.setActivated(true);
        } else {
            if (llContainer != null) {
                llContainer.setActivated(false);
            }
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

    public abstract void onBindViewHolder(int holderPosition, T holder, NoteObj item, LazyRecyclerBaseV2Adapter adapter, boolean isDateAdded, boolean isOnline);

    /**
     * With a null root, the layout attributes on the inflated root are not applied and the view is
     * not attached to anything.
     */
    public static View inflate(View view, int resLayout) {
        return LayoutInflater.from(view.getContext()).inflate(resLayout, null, false);
    }

    protected void onItemClickListener(NoteObj noteObj, LazyRecyclerBaseV2Adapter adapter) {
        // Each callback reads adapter.getItemClickListener() when the tap happens, not at bind
        // time. A listener set on the adapter after binding is still used, and a null one makes
        // the tap do nothing.
        llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {

            @Override
            public void onSingleClick() {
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
        },true);
    }
}
