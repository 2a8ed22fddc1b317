/*
 * A RecyclerView holder base that looks up an optional llContainer LinearLayout in the item view
 * and exposes it as the view that shows selection.
 */
package io.realm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;

public class OrmaBaseViewHolder extends RecyclerView.ViewHolder{

    protected LinearLayout llContainer;

    public OrmaBaseViewHolder(View itemView) {
        super(itemView);
        llContainer = (LinearLayout)itemView.findViewById(R.id.llContainer);
    }

    /**
     * The container is activated only when selection mode is on and selectedId equals the
     * selection info's id; in every other case it is cleared. Clearing matters because a reused
     * holder can still carry the flag from an earlier item. A missing container makes the call do
     * nothing.
     */
    public void isSelected(String selectedId, SelectionViewHolder.SelectionInfo selectionInfo, boolean isSelectionMode){
        if (llContainer != null && isSelectionMode && selectedId != null && selectionInfo != null && selectedId.equals(selectionInfo.getSelectionId()))
            llContainer.setActivated(true);
        else if (llContainer != null)
            llContainer.setActivated(false);
    }

    /**
     * Returns null when the item layout has no view with the llContainer id.
     */
    public View getSelectionView(){
        return llContainer;
    }
}
