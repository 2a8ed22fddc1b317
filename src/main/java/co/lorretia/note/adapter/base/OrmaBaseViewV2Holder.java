/*
 * Holder for the V2 adapter that finds the row's llContainer as a LinearLayout2 and toggles its
 * activated state to mark the selected row.
 */
package co.lorretia.note.adapter.base;

import ablack13.bulletor.android.widget.LinearLayout2;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import co.lorretia.note.R;

public class OrmaBaseViewV2Holder extends RecyclerView.ViewHolder{
    protected LinearLayout2 llContainer;

    public OrmaBaseViewV2Holder(View itemView) {
        super(itemView);

        llContainer = itemView.findViewById(R.id.llContainer);
    }


    /**
     * Activated only in selection mode with equal non-null ids, cleared otherwise; because the
     * null check comes first, a missing container skips both branches.
     */
    public void isSelected(String selectionId, SelectionViewHolder.SelectionInfo selection, boolean isSelectMode) {
        if (llContainer != null && isSelectMode && selectionId != null && selection != null && selectionId.equals(selection.getSelectionId())) {
            llContainer.setActivated(true);
        } else if (llContainer != null){
            llContainer.setActivated(false);
        }
    }

    public View getSelectionView(){
        return llContainer;
    }
}
