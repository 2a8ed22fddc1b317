/*
 * Adapter variant that binds the list from an OrderedCollection and highlights the row whose
 * selection id matches a stored string, without the top-margin step or any click handling of its
 * own. The click listener is only stored and handed out through getItemClickListener. Selection
 * changes re-read the device flags and can redraw the whole list, but they skip the redraw while
 * RecyclerView is laying out.
 */
package co.lorretia.note.adapter.base;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.note.adapter.beans.LazyModel;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.adapter.data.LazyList;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public abstract class LazyRecyclerBaseV2Adapter<Model extends LazyModel, VH extends OrmaBaseViewV2Holder> extends RecyclerView.Adapter<VH> {

    /**
     * Replaced by reference in swapItems, or by a fresh empty ArrayList in clear; it may be a
     * RealmResults, which getItemCount checks for validity.
     */
    protected List<Model> items;
    protected boolean isShowWhatsNewHeaderItem;
    private OnDataChangedListener onDataChangedListener;

    private String selection;
    private Context mContext;
    private SelectionModeInterface selectionModeInterface;
    private boolean isSelectionModeEnabled = true;

    private OnDoubleClickListener itemClickListener;

    private boolean isMultiClickEnabled;
    private boolean isTablet;
    private boolean isLargeScreen;


    public LazyRecyclerBaseV2Adapter(@NonNull Context context,
                                     OnDoubleClickListener itemClickListener, boolean isMultiClickEnabled) {
        mContext = context;
        items = new LazyList<>();
        isShowWhatsNewHeaderItem = false;
        isTablet = !DeviceUtils.isSmartScreen(context);
        isLargeScreen = DeviceUtils.isLargeScreen(context);

        this.itemClickListener = itemClickListener;
        this.isMultiClickEnabled = isMultiClickEnabled;

        if (onDataChangedListener != null)
            onDataChangedListener.onDataChanged(items.size());
    }

    public LazyRecyclerBaseV2Adapter(@NonNull Context context,
                                     OnDoubleClickListener itemClickListener) {
        this(context, itemClickListener, true);
        mContext = context;
    }

    /**
     * Swaps in a new list instead of emptying the current one, so a list passed in through
     * swapItems is not modified by this call.
     */
    public void clear(){
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public OnDoubleClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setSelectionModeEnabled(boolean isSelectionModeEnabled) {
        this.isSelectionModeEnabled = isSelectionModeEnabled;
    }

    public void setShowWhatsNewHeaderItem(boolean isShowWhatsNewHeaderItem) {
        this.isShowWhatsNewHeaderItem = isShowWhatsNewHeaderItem;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getItemCount() {
        // invalidated realm results are reported as empty
        return items != null && items instanceof RealmResults ? ((RealmResults) items).isValid() ? items.size() : 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; stable ids are forced on below.
        return position;
    }

    public boolean isInSelectionMode() {
        return isSelectionModeEnabled && isTablet && isLargeScreen && ((selectionModeInterface != null && selectionModeInterface.isInSelectionMode()) || selectionModeInterface == null);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        //stable ids are always enabled, the argument is ignored
        super.setHasStableIds(true);
    }

    public abstract void onBindRealmViewHolder(VH holder, Model object, int position);

    public abstract int getItemNoteObjViewType(int position);

    /**
     * Sets the highlight, then lets the subclass bind non-null models; an IllegalStateException is
     * printed and the row is left partly bound.
     */
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        try {

            Model object = getItem(position);

            holder.isSelected(getSelect(object), object, isInSelectionMode());

            if (object != null){
                onBindRealmViewHolder(holder, object, position);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCursorViewHolder(parent, viewType);
    }

    public abstract VH onCreateCursorViewHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemViewType(int position) {
        return getItemNoteObjViewType(position);
    }

    public Model getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public void setItemClickListener(OnDoubleClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns the stored selection, not the model's own id. If no selection is set yet, the given
     * model's id becomes the selection, so the first bound model with an id is highlighted by
     * default.
     */
    public String getSelect(Model model) {
        if (selection == null && model != null && model.getSelectionId() != null)
            this.selection = model.getSelectionId();
        return selection;
    }


    /**
     * Takes the collection's list by reference and reports its size; any exception from the full
     * refresh is printed instead of propagating.
     */
    public void swapItems(OrderedCollection<Model> orderedCollection) {

        this.items = orderedCollection.items;

        if (this.onDataChangedListener != null)
            this.onDataChangedListener.onDataChanged(items.size());

        try {
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public List<Model> getItems() {
        return items;
    }

    /**
     * Stores the id and re-reads the device flags from the given context. The full redraw runs
     * only when doUpdate is true and no layout is being computed, because RecyclerView throws
     * IllegalStateException when notified during layout. Otherwise the new highlight appears on
     * the next bind.
     */
    public void setSelection(Context context, RecyclerView recyclerView, String noteId, boolean doUpdate) {
        this.selection = noteId;

        initSelectMode(context);

        if (doUpdate && !recyclerView.isComputingLayout()){
            notifyDataSetChanged();
        }

    }

    /**
     * Returns the first row whose id equals the selection, or -1 when there is no selection, no
     * rows or no match.
     */
    public int getSelectedItemPosition() {
        int position = -1;

        if (selection != null && getItemCount() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (getItem(i) != null && selection.equals(getItem(i).getSelectionId())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    protected void initSelectMode(Context context) {
        isTablet = !DeviceUtils.isSmartScreen(context);
        isLargeScreen = DeviceUtils.isLargeScreen(context);
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }


    public void setSelectionModeInterface(SelectionModeInterface selectionModeInterface) {
        this.selectionModeInterface = selectionModeInterface;
    }

    public interface OnDoubleClickListener<Model> {
        void onItemSingleClickListener(Model selectedItem);

        void onItemDoubleClickListener(Model selectedItem);

        void onItemLongClickListener(Model selectedItem);
    }

    public interface OnDataChangedListener {
        void onDataChanged(int itemCount);
    }

    /**
     * When none is attached, isInSelectionMode treats selection mode as on.
     */
    public interface SelectionModeInterface {
        boolean isInSelectionMode();
    }

}
