/*
 * Base RecyclerView adapter that holds a list of items, one selected id, and the device flags that
 * decide whether the selection is drawn. The final two-argument onBindViewHolder first sets the
 * row's top margin. It then asks the holder to draw its selected state from the current selection
 * id, and finally passes the item to the subclass's three-argument onBindViewHolder. setSelection
 * swaps the id and refreshes only the rows that lost and gained it. Click and long-click handlers
 * are installed on each bound row and forward the item to whatever OnClickListener is set when the
 * click happens.
 */
package com.taldevo.nimbusnote.material.v4.adapters;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.db.dao.AttachmentObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.ReminderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TodoObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TrashDao;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableRecyclerAdapter<VH extends SelectionViewHolder, T extends SelectionViewHolder.SelectionInfo> extends RecyclerView.Adapter<VH> {
    public OnClickListener onClickListener;
    /**
     * Compared against each item's getSelectionId(); null means no item is selected.
     */
    protected String selection;
    private boolean isTablet;
    private boolean isLargeScreen;
    private boolean isIgnoreTopMargin;
    private boolean enableSelectionForSmart;
    private int firstItemMarginTop;
    private int itemMarginTop;
    protected List<T> items;

    protected AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
    protected FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
    protected NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    protected ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
    protected TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
    protected TagObjDao tagObjDao = DaoProvider.getTagObjDao();
    protected TrashDao trashDao = DaoProvider.getTrashDao();

    /**
     * Subclasses return true to push the first row down by firstItemMarginTop, which applies only
     * on devices where isTablet is false.
     */
    protected abstract boolean withTopMargin();

    public SelectableRecyclerAdapter(Context context) {
        // 56dp for row 0 and 0 for every later row, each converted to pixels once here.
        this.firstItemMarginTop = DeviceUtils.getRealPixelsFromDp(56);
        this.itemMarginTop = DeviceUtils.getRealPixelsFromDp(0);
        this.items = new ArrayList<>();

        initSelectMode(context);
    }

    @Deprecated
    public SelectableRecyclerAdapter(Context context, List<T> items, OnClickListener onClickListener) {
        // The margin fields are never set by this constructor and stay 0, so row 0 gets no extra
        // offset.
        this.items = items;
        this.onClickListener = onClickListener;

        initSelectMode(context);
    }

    public void enableSelectionForSmart() {
        this.enableSelectionForSmart = true;
    }

    public void setIgnoreTopMargin(boolean isIgnore) {
        this.isIgnoreTopMargin = isIgnore;
    }

    public OnClickListener<T> getOnClickListener() {
        return onClickListener;
    }

    /**
     * Replaces the list reference rather than copying its contents, then redraws every row.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int pos) {
        return items.get(pos);
    }

    public abstract void onBindViewHolder(VH holder, T obj, int position);

    /**
     * The selection view's layout params must be LinearLayout.LayoutParams or the cast throws;
     * nothing changes unless withTopMargin() is true and isTablet is false.
     */
    private void setContainerTopMargin(View containerView, int position) {
        if (withTopMargin() && !isTablet) {
            if (position == 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerView.getLayoutParams();
                layoutParams.topMargin = firstItemMarginTop;
                containerView.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerView.getLayoutParams();
                // A recycled view that last showed row 0 still carries the large margin. Resetting
                // it only when it is non-zero avoids relayouts for rows that already have none.
                if (layoutParams.topMargin != 0) {
                    layoutParams.topMargin = itemMarginTop;
                    containerView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public void setSelection(Context context, String globalId) {
        // Positions are looked up before and after the swap. Moving from item 3 to item 7
        // refreshes rows 3 and 7, and a -1 on either side (id not in the list) skips that refresh.
        int oldItemPosition = getSelectedItemPosition();

        this.selection = globalId;

        int newItemPosition = getSelectedItemPosition();

        // Device flags are re-read so isInSelectMode reflects the current configuration before the
        // rows redraw.
        initSelectMode(context);

        HandlerUtils.post(() -> {
            if (oldItemPosition != -1) {
                notifyItemChanged(oldItemPosition);
            }
            if (newItemPosition != -1) {
                notifyItemChanged(newItemPosition);
            }
        });
    }

    public String getSelection() {
        return selection;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        setContainerTopMargin(holder.getSelectionView(), position);

        T obj = items.get(position);
        // A null item still gets its margin set, but the holder's selected state and the subclass
        // bind are skipped.
        if (obj != null) {
            holder.isSelected(getSelection(), obj.getSelectionId(), isInSelectMode());

            onBindViewHolder(holder, obj, position);
        }
    }

    protected void initSelectMode(Context context) {
        // isTablet is the negation of isSmartScreen.
        this.isTablet = !DeviceUtils.isSmartScreen(context);
        this.isLargeScreen = DeviceUtils.isLargeScreen(context);
    }

    protected boolean isIgnoreTopMargin() {
        return isIgnoreTopMargin;
    }

    public boolean isInSelectMode() {
        // && binds tighter than ||, so selection shows when it was enabled explicitly, or when
        // both the tablet and large-screen flags hold.
        return enableSelectionForSmart || isTablet && isLargeScreen;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isTablet() {
        return isTablet;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Ignores the argument and always enables stable ids.
        super.setHasStableIds(true);
    }

    public void onItemClickListener(SelectionViewHolder holder, T obj) {
        // The listener field is read at click time, so a later setOnClickListener also applies to
        // rows already bound.
        holder.getSelectionView().setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onItemClickListener(obj);
            }
        });
    }

    public void onItemLongClickListener(SelectionViewHolder holder, T obj) {
        holder.getSelectionView().setOnLongClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onItemLongClickListener(obj);
            }
            // Returns true even without a listener, so the long press is consumed either way.
            return true;
        });
    }

    /**
     * Linear scan that returns the first index whose selection id equals globalId. It returns -1
     * for a null id, an empty list or no match.
     */
    public int getItemByGlobalId(String globalId) {
        int pos = -1;

        if (globalId == null || getItemCount() <= 0) {
            return pos;
        }

        for (int i = 0; i < getItems().size(); i++) {
            if (getItem(i).getSelectionId().equals(globalId)) {
                return i;
            }
        }

        return pos;
    }

    /**
     * Same scan as getItemByGlobalId, but it matches against the stored selection.
     */
    public int getSelectedItemPosition() {
        int pos = -1;

        if (selection == null || getItemCount() <= 0) {
            return pos;
        }

        for (int i = 0; i < getItems().size(); i++) {
            if (getItem(i).getSelectionId().equals(selection)) {
                return i;
            }
        }

        return pos;
    }

    public List<T> getItems() {
        return items;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener<T extends SelectionViewHolder.SelectionInfo> {
        void onItemClickListener(T model);

        void onItemLongClickListener(T model);
    }

}
