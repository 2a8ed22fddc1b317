/*
 * Base ViewHolder that marks its item view as activated when its item's selection id matches the
 * current selection. It also declares interfaces and an event class for passing selection
 * information around.
 */
package com.taldevo.nimbusnote.material.v4.adapters.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SelectionViewHolder extends RecyclerView.ViewHolder{
    private View view;

    public SelectionViewHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    /**
     * Activates the view only in select mode when both ids are non-null and equal; otherwise it
     * deactivates it.
     */
    public void isSelected(String selection, String itemSelection, boolean isSelectMode) {
        if (isSelectMode && selection != null && itemSelection != null && selection.equals(itemSelection))
            view.setActivated(true);
        else{
            if(view != null) {
                view.setActivated(false);
            }
        }
    }

    abstract public View getSelectionView();

    public interface SelectionSupport {
        /**
         * Event carrying the SelectionInfo of the item whose selection changed.
         */
        class OnSelectionItemChangeEvent {
            private SelectionInfo selection;
            public OnSelectionItemChangeEvent(SelectionInfo selection){
                this.selection = selection;
            }
            public SelectionInfo getSelection() {
                return selection;
            }
        }

        SelectionInfo getSelection();
    }


    //Tells which item is in selection mode
    public interface SelectionInfo  {

        String getSelectionId();

        boolean isSelectInList();
    }




}
