/*
 * Base RecyclerView adapter that tracks one selected item by its selection id, sets the first
 * row's top margin, and leaves view creation, view types and binding to subclasses. It stores an
 * OnDoubleClickListener but installs no click handlers itself; subclasses reach the listener
 * through getItemClickListener. New lists arrive wrapped in an OrderedCollection and are applied
 * in a task given to HandlerUtils.post, as are selection-change notifications, so the list and its
 * notifyDataSetChanged change together. Top margins are set in dp, may come from a MarginManager,
 * and are also applied on tablets when ignoreTabletParam is set.
 */
package com.taldevo.nimbusnote.material.v4.adapters.base;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.lorretia.note.adapter.beans.LazyModel;
import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.adapters.data.LazyList;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;

import io.realm.OrmaBaseViewV2Holder;
import io.realm.RealmResults;

import java.util.List;

public abstract class LazyRecyclerBaseV2Adapter<Model extends LazyModel, VH extends OrmaBaseViewV2Holder> extends RecyclerView.Adapter<VH> {
    private boolean isMultiClickEnabled;
    /**
     * When true, top margins are applied on tablets as well as other screens.
     */
    private boolean ignoreTabletParam;
    private boolean isSelectionModeEnabled = true;
    private long lastClickTime;
    private Context mContext;
    /**
     * Pixel values converted once when the object is built, without a context; topMargin56 is
     * protected so subclasses can read it, though getTopMargin56 may return another value.
     */
    protected int topMargin56 = DeviceUtils.getRealPixelsFromDp(56);
    private int topMargin0 = DeviceUtils.getRealPixelsFromDp(0);
    private List<Model> items;
    protected boolean isShowWhatsNewHeaderItem;
    private OnDoubleClickListener itemClickListener;
    private String selection;
    private boolean isTablet;
    private boolean isLargeScreen;
    private Model selectedItem;

    private OnDataChangedListener onDataChangedListener;
    private SelectionModeInterface selectionModeInterface;
    /**
     * Optional source of the first row's margin in dp; when set, it takes precedence over
     * topMargin56.
     */
    private MarginManager marginManager;

    public LazyRecyclerBaseV2Adapter(@NonNull Context context, OnDoubleClickListener itemClickListener, boolean isMultiClickEnabled) {
        this.mContext = context;
        this.items = new LazyList<>();
        isShowWhatsNewHeaderItem = false;
        isTablet = !DeviceUtils.isSmartScreen(context);
        isLargeScreen = DeviceUtils.isLargeScreen(context);
        this.itemClickListener = itemClickListener;
        this.isMultiClickEnabled = isMultiClickEnabled;
        if (onDataChangedListener != null) {
            onDataChangedListener.onDataChanged(items.size());
        }
    }

    public LazyRecyclerBaseV2Adapter(@NonNull Context context, OnDoubleClickListener itemClickListener) {
        this(context, itemClickListener, true);
        this.mContext = context;
    }

    public void setIgnoreTabletParam(boolean ignoreTabletParam){
        this.ignoreTabletParam = ignoreTabletParam;
    }

    public boolean isIgnoreTabletParam(){
        return ignoreTabletParam;
    }

    public void setTopMargin0(int topMargin0){
        // Both margin setters take dp and store pixels, so the getters return pixels.
        this.topMargin0 = DeviceUtils.getRealPixelsFromDp(topMargin0);
    }

    public void setTopMargin56Dp(int topMargin56){
        this.topMargin56 = DeviceUtils.getRealPixelsFromDp(topMargin56);
    }

    public void setItemClickListener(OnDoubleClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public int getTopMargin0(){
        return topMargin0;
    }

    public int getTopMargin56(){

        int margin = topMargin56;
        if(marginManager != null) {
            // Converted on every call, so a MarginManager can change its value between binds.
            margin = DeviceUtils.getRealPixelsFromDp(marginManager.getMargin56DP());
        }
        return margin;
    }

    public OnDoubleClickListener getItemClickListener(){
        return itemClickListener;
    }

    public void setSelectionModeEnabled(boolean enabled){
        isSelectionModeEnabled = enabled;
    }


    public void setShowWhatsNewHeaderItem(boolean isShowWhatsNewHeaderItem) {
        this.isShowWhatsNewHeaderItem = isShowWhatsNewHeaderItem;
    }

    public Context getContext() {
        return mContext;
    }


    @Override
    public int getItemCount() {
        // A RealmResults list that is no longer valid reports zero rows; any other list reports
        // its size.
        return items != null && items instanceof RealmResults? ((RealmResults<Model>)items).isValid()? items.size() : 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; because stable ids are forced on below, a row's id changes when
        // rows shift.
        return position;
    }

    public boolean isInSelectionMode() {
        return isSelectionModeEnabled && isTablet && isLargeScreen && ((selectionModeInterface != null && selectionModeInterface.isInSelectionMode()) || selectionModeInterface == null) ;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored and stable ids are always enabled.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        try {
            // The margin is written before the model is read, so rows with a null model still get
            // their margin and selection state.
            setContainerTopMargin(getMarginTopView(holder), position);
            Model object = getItem(position);
            holder.isSelected(getSelect(object), object, isInSelectionMode());

            if (object != null) {
                onBindRealmViewHolder(holder, object, position);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default target for the top margin; subclasses override this to put the margin on a different
     * view.
     */
    protected View getMarginTopView(VH holder) {
        return holder.getSelectionView();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCursorViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemNoteObjViewType(position);
    }

    public Model getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public String getSelect(Model model) {
        // With no selection yet, the first model passed in with a non-null id becomes the
        // selection and stays until setSelection replaces it.
        if (selection == null) {
            if (model != null && model.getSelectionId() != null) {
                selection = model.getSelectionId();
            }
        }
        return selection;
    }

    private void setContainerTopMargin(View view, int position) {
        // Applies on non-tablets, or everywhere when ignoreTabletParam is true. Every bind writes
        // the margin: the 56-dp value for position 0, topMargin0 for all others.
        if (!isTablet || isIgnoreTabletParam()) {
            try {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin = position == 0? getTopMargin56() : getTopMargin0();
                view.setLayoutParams(layoutParams);
            } catch (ClassCastException e){
                // The view is not inside a LinearLayout, fall back to FrameLayout params
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin = position == 0? getTopMargin56() : getTopMargin0();
                view.setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * The listener is told at once, but the list is replaced and notifyDataSetChanged is called
     * together in a posted task. Until it runs, getItemCount still returns the old size.
     */
    public void swapItems(OrderedCollection<Model> orderedCollection) {
        if (onDataChangedListener != null) {
            onDataChangedListener.onDataChanged(orderedCollection.items.size());
        }
        try {
            HandlerUtils.post(() -> {
                this.items = orderedCollection.items;
                notifyDataSetChanged();
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    public List<Model> getItems() {
        return items;
    }

    public void setSelection(Context context, String selection) {
        // Both positions are computed now against the current list and captured by the posted
        // task, which skips any that are -1 because no row matched.
        int previousSelectionPosition = getSelectedItemPosition();
        this.selection = selection;
        int currentSelectionPosition = getSelectedItemPosition();
        // Screen flags are reread from the context passed in, not from the stored one.
        initSelectMode(context);
        try {
            HandlerUtils.post(() -> {
                if (previousSelectionPosition != -1) {
                    notifyItemChanged(previousSelectionPosition);
                }
                if (currentSelectionPosition != -1) {
                    notifyItemChanged(currentSelectionPosition);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSelection(Context context, RecyclerView recyclerView, String selection) {
        int previousSelectionPosition = getSelectedItemPosition();
        this.selection = selection;
        int currentSelectionPosition = getSelectedItemPosition();
        initSelectMode(context);
        try {
            // While the RecyclerView is computing layout, no notification is posted at all; the
            // new selection is still stored and shows on the next bind of those rows.
            if (!recyclerView.isComputingLayout()) {
                HandlerUtils.post(() -> {
                    if (previousSelectionPosition != -1) {
                        notifyItemChanged(previousSelectionPosition);
                    }
                    if (currentSelectionPosition != -1) {
                        notifyItemChanged(currentSelectionPosition);
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getSelectedItemPosition() {
        // Returns the first row whose selection id equals selection, or -1 when selection is null,
        // the list is empty or nothing matches.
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



    public abstract VH onCreateCursorViewHolder(ViewGroup parent, int i);

    public abstract int getItemNoteObjViewType(int position);

    public abstract void onBindRealmViewHolder(final VH holder, final Model item, int position);

    public interface OnDataChangedListener {
        void onDataChanged(int updCount);
    }

    public interface OnDoubleClickListener<Model>{
        void onItemSingleClickListener(Model obj);
        void onItemDoubleClickListener(Model obj);
        void onItemLongClickListener(Model obj);
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    public interface SelectionModeInterface{
        boolean isInSelectionMode();
    }

    public void setSelectionModeInterface(SelectionModeInterface selectionModeInterface){
        this.selectionModeInterface = selectionModeInterface;
    }

    /**
     * Supplies the first row's top margin in dp; getTopMargin56 converts it to pixels on each
     * call.
     */
    public interface MarginManager {
        int getMargin56DP();
    }

    public void setMarginManager(MarginManager marginManager){
        this.marginManager = marginManager;
    }

}
