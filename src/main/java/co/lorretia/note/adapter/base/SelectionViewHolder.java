/*
 * Abstract holder that marks the selected row by toggling its root view's activated state, plus
 * interfaces for items that carry a selection id and for objects that expose the current
 * selection.
 */
package co.lorretia.note.adapter.base;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public abstract class SelectionViewHolder extends RecyclerView.ViewHolder {
    /**
     * This is the root view passed to the constructor; isSelected acts on it, not on
     * getSelectionView.
     */
    private View view;

    public SelectionViewHolder(View view) {
        super(view);
        this.view = view;
    }

    @Nullable
    public abstract View getSelectionView();

    /**
     * Activated only in selection mode when both strings are non-null and equal; cleared in every
     * other case.
     */
    public void isSelected(String selectionId, String selection, boolean isSelectMode) {
        if (isSelectMode && selectionId != null && selection != null && selectionId.equals(selection)) {
            view.setActivated(true);
        } else if (view != null){
            view.setActivated(false);
        }
    }

    public interface SelectionInfo {
        @Nullable
        String getSelectionId();
        boolean isSelectInList();
    }

    public interface SelectionSupport {
        SelectionViewHolder.SelectionInfo getSelection();

        /**
         * Event that carries a selection and returns it unchanged.
         */
        class OnSelectionItemChangeEvent {
            private SelectionViewHolder.SelectionInfo selection;

            public OnSelectionItemChangeEvent(SelectionViewHolder.SelectionInfo selectedNote) {
                this.selection = selectedNote;
            }

            public SelectionViewHolder.SelectionInfo getSelection() {
                return selection;
            }
        }
    }
}
