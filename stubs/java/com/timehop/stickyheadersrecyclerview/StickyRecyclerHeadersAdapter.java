// Stand-in: timehop sticky-headers-recyclerview's adapter contract, on androidx's RecyclerView (the
// served 0.4.3 is built on the support library's RecyclerView, which the app's androidx lists
// can't take).
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Items with the same header ID, next to each other, share one header.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * A negative ID means the item has no header.
     */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
