/*
 * View holder that finds the row's llContainer and toggles its activated state to mark the
 * selected row.
 */
package co.lorretia.note.adapter.base;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import co.lorretia.note.R;

public class OrmaBaseViewHolder extends RecyclerView.ViewHolder{
    protected LinearLayout llContainer;

    public OrmaBaseViewHolder(View itemView) {
        super(itemView);

        llContainer = itemView.findViewById(R.id.llContainer);
    }


    /**
     * Activates the container only in selection mode when both ids are non-null and equal, and
     * clears it otherwise; a row without llContainer is left alone.
     */
    public void isSelected(String selectionId, SelectionViewHolder.SelectionInfo selection, boolean isSelectMode) {
        if (isSelectMode && selectionId != null && selection != null && selectionId.equals(selection.getSelectionId())) {
            if (llContainer != null) {
                llContainer.setActivated(true);
            }
        } else if (llContainer != null){
            llContainer.setActivated(false);
        }
    }

    /**
     * Null when the row layout has no llContainer.
     */
    public View getSelectionView(){
        return llContainer;
    }
}
