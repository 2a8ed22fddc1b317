/*
 * Base for the note-list row holders: it inflates a row layout, finds the container and colour
 * strip every row layout shares, and wires taps on the container to the adapter's item click
 * listener. Each subclass picks its layout in the constructor through inflate, then implements
 * onBindViewHolder to fill its views from a NoteObj and ends by calling onItemClickListener, so
 * taps report the note just bound.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists;

import ablack13.bulletor.android.widget.LinearLayout2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.TypefaceUtils;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

import io.realm.OrmaBaseViewV2Holder;

import java.text.DateFormat;

/**
 * The self-bounded T lets each subclass's onBindViewHolder take its own type as the holder
 * argument and read its public fields without a cast.
 */
public abstract class NotesListBaseViewHolder<T extends NotesListBaseViewHolder> extends OrmaBaseViewV2Holder {

    protected LinearLayout2 llContainer;
    protected View colorView;

    public NotesListBaseViewHolder(View itemView) {
        super(itemView);
        llContainer = itemView.findViewById(R.id.ll_container);
        colorView = itemView.findViewById(R.id.color_view);

    }

    /**
     * Passing parent supplies the layout params for the row's root element, and false leaves
     * attaching the view to the caller.
     */
    public static View inflate(ViewGroup parent, int resLayout) {
        return LayoutInflater.from(parent.getContext())
                .inflate(resLayout, parent, false);
    }

    /**
     * The adapter's listener is read when a tap fires, not at bind time, so a listener set after
     * binding still gets taps and a null one turns the tap into a no-op; noteObj is captured as
     * the note bound at this call.
     */
    protected void onItemClickListener(final NoteObj noteObj, final LazyRecyclerBaseV2Adapter adapter){
        llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
            @Override
            public void onSingleClick() {
                if(adapter.getItemClickListener() != null){
                    adapter.getItemClickListener().onItemSingleClickListener(noteObj);
                }
            }

            @Override
            public void onDoubleClick() {
                if(adapter.getItemClickListener() != null){
                    adapter.getItemClickListener().onItemDoubleClickListener(noteObj);
                }
            }

            @Override
            public void onLongClick() {
                if(adapter.getItemClickListener() != null){
                    adapter.getItemClickListener().onItemLongClickListener(noteObj);
                }
            }
        }, true);
    }

    public abstract void onBindViewHolder(
            T holder,
            int position,
            TypefaceUtils typefaceUtils,
            NoteObj noteObj,
            LazyRecyclerBaseV2Adapter lazyRecyclerBaseV2Adapter,
            boolean isSortByAlertSelected,
            String uniqueUserNameForPrefs,
            DateFormat df);

}
