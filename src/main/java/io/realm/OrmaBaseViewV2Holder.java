/*
 * Works like OrmaBaseViewHolder, but the container is a LinearLayout2. It is activated when
 * selection mode is on and the given id matches the selection info's id, and cleared otherwise.
 */
package io.realm;

import ablack13.bulletor.android.widget.LinearLayout2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;

public class OrmaBaseViewV2Holder extends RecyclerView.ViewHolder{

    protected LinearLayout2 llContainer;

    public OrmaBaseViewV2Holder(View itemView) {
        super(itemView);
        // The view with this id must be a LinearLayout2, or the cast throws a ClassCastException
        // when the holder is built.
        llContainer = (LinearLayout2)itemView.findViewById(R.id.llContainer);
    }

    public void isSelected(String selectedId, SelectionViewHolder.SelectionInfo selectionInfo, boolean isSelectionMode){
        if (llContainer != null && isSelectionMode && selectedId != null && selectionInfo != null && selectedId.equals(selectionInfo.getSelectionId()))
            llContainer.setActivated(true);
        else if (llContainer != null)
            llContainer.setActivated(false);
    }

    public View getSelectionView(){
        return llContainer;
    }
}
