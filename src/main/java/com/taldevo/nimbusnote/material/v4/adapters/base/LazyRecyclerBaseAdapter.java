/*
 * Base RecyclerView adapter for a list of LazyModel items that highlights one item by its
 * selection id and turns taps into single, double and long clicks. The click listeners installed
 * by onItemClickListener and onItemLongClickListener record the tapped model in selectedItem and
 * send a message to a Handler. The Handler then calls the OnDoubleClickListener. With multi-click
 * enabled, a single click first waits timeout ms on a worker thread, so that a second tap can
 * suppress it. Binding sets the first row's top margin when isTablet is false and marks the
 * selected row, then hands over to the subclass's onBindRealmViewHolder. View creation and view
 * types go to the other abstract methods.
 */
package com.taldevo.nimbusnote.material.v4.adapters.base;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.lorretia.note.adapter.beans.LazyModel;
import com.taldevo.nimbusnote.material.v4.adapters.data.LazyList;

import io.realm.OrmaBaseViewHolder;

import java.util.List;

public abstract class LazyRecyclerBaseAdapter<Model extends LazyModel, VH extends OrmaBaseViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Values for Message.what that the click listeners send to handler and that handleMessage
     * switches on.
     */
    public static final int SINGLE_CLICK = 101;
    public static final int DOUBLE_CLICK = 102;
    public static final int LONG_CLICK = 103;
    /**
     * Window in milliseconds for detecting a double click, and the delay before a single click
     * fires in multi-click mode; it is static, so changing it affects every instance.
     */
    public static int timeout = 300;
    private boolean isMultiClickEnabled;
    /**
     * Worker that waits out timeout before a delayed single click; a newer single click interrupts
     * the previous one if it is still alive.
     */
    public Thread thread;
    private boolean isSelectionModeEnabled = true;
    private long lastClickTime;
    private Context mContext;
    protected List<Model> items;
    protected boolean isShowWhatsNewHeaderItem;
    private OnDoubleClickListener itemClickListener;
    private String selection;
    private boolean isTablet;
    private boolean isLargeScreen;
    private Model selectedItem;
    /**
     * Set true by a single tap and false by a double tap; the delayed single-click callback runs
     * only while it is still true.
     */
    public boolean isSingleClicked;
    public Handler handler;
    protected OnDataChangedListener onDataChangedListener;
    private SelectionModeInterface selectionModeInterface;

    public LazyRecyclerBaseAdapter(@NonNull Context context, OnDoubleClickListener itemClickListener, boolean isMultiClickEnabled) {
        this.mContext = context;
        this.items = new LazyList<>();
        isShowWhatsNewHeaderItem = false;
        // isTablet and isLargeScreen are read here and again on every setSelection;
        // isInSelectionMode and the top margin depend on them.
        isTablet = !DeviceUtils.isSmartScreen(context);
        isLargeScreen = DeviceUtils.isLargeScreen(context);
        this.itemClickListener = itemClickListener;
        this.isMultiClickEnabled = isMultiClickEnabled;
        // The Handler is built without a Looper argument, so it binds to the Looper of the thread
        // running this constructor, which must have one; every click callback then runs on that
        // thread.
        initHandler();
        if (onDataChangedListener != null) {
            onDataChangedListener.onDataChanged(items.size());
        }
    }

    public LazyRecyclerBaseAdapter(@NonNull Context context, OnDoubleClickListener itemClickListener) {
        this(context, itemClickListener, true);
        this.mContext = context;
    }

    public void setItemClickListener(OnDoubleClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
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

    public Handler getHandler() {
        return handler;
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SINGLE_CLICK:
                        if (isMultiClickEnabled) {
                            // Delay the single click so a second click within the timeout can turn it into a double click
                            if (thread != null && thread.isAlive()) {
                                thread.interrupt();
                            }
                            thread = new Thread(() -> {
                                try {
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The result is posted back to the handler so the listener runs on
                                // the handler's thread, not on this worker.
                                getHandler().post(() -> {
                                    // A double tap inside the window has cleared the flag, so the
                                    // single click is skipped; selectedItem is read when the post
                                    // runs, so it is the most recently tapped model.
                                    if (isSingleClicked) {
                                        itemClickListener.onItemSingleClickListener(selectedItem);
                                    }
                                });
                            });
                            thread.start();
                        }
                        else{
                            // Without multi-click the single click is reported at once, so two
                            // quick taps report a single click followed by a double click.
                            itemClickListener.onItemSingleClickListener(selectedItem);
                        }
                        break;
                    case DOUBLE_CLICK:
                        itemClickListener.onItemDoubleClickListener(selectedItem);
                        break;

                    case LONG_CLICK:
                        itemClickListener.onItemLongClickListener(selectedItem);
                        break;
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows shift.
        return items != null ? position : 0;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public boolean isInSelectionMode() {
        // Highlighting needs selection enabled, a tablet and a large screen; a null
        // selectionModeInterface counts as agreeing, otherwise its isInSelectionMode must return
        // true.
        return isSelectionModeEnabled && isTablet && isLargeScreen && ((selectionModeInterface != null && selectionModeInterface.isInSelectionMode()) || selectionModeInterface == null) ;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Stable ids are always switched on, whatever argument is passed.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        try {
            // The margin and selection state are applied before the null check, so rows whose
            // model is null get them too.
            setContainerTopMargin(holder.getSelectionView(), position);
            Model object = getItem(position);
            holder.isSelected(getSelect(object), object, isInSelectionMode());

            if (object != null) {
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

    @Override
    public int getItemViewType(int position) {
        return getItemNoteObjViewType(position);
    }

    public Model getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public String getSelect(Model model) {
        // When no selection is set yet, the first model passed in with a non-null selection id
        // becomes the selection and is kept. The first bound row with an id is therefore
        // highlighted until setSelection changes it.
        if (selection == null) {
            if (model != null && model.getSelectionId() != null) {
                selection = model.getSelectionId();
            }
        }
        return selection;
    }

    private void setContainerTopMargin(View view, int position) {
        if (!isTablet()) {
            if (position == 0) {
                // The selection view's layout params must be LinearLayout.LayoutParams or the cast
                // throws; the first row gets 56 dp above it, converted to pixels.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(getContext(), 56);
                view.setLayoutParams(layoutParams);
            }
            else{
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Other rows are reset to zero only when a margin is left over, as with a recycled
                // first-row view, which avoids a needless setLayoutParams.
                if(layoutParams.topMargin != 0) {
                    layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(getContext(), 0);
                    view.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public void swapItems(List<Model> items) {
        // The list must be non-null and is stored by reference.
        this.items = items;
        if (onDataChangedListener != null) {
            onDataChangedListener.onDataChanged(items.size());
        }
        notifyDataSetChanged();
    }


    public List<Model> getItems() {
        return items;
    }

    public void onItemClickListener(View view, final Model obj) {
        view.setOnClickListener(v -> {
            selectedItem = obj;
            long currTime = System.currentTimeMillis();
            // Example with timeout 300: taps at 1000 ms and 1200 ms differ by 200, which is below
            // 300, so the second tap is a double click.
            if (currTime - lastClickTime < timeout) {
                isSingleClicked = false;
                // Resetting to -1 makes a third quick tap start over as a single click: at 1250 ms
                // the difference is 1251, not below 300.
                lastClickTime = -1;
                handler.sendEmptyMessage(DOUBLE_CLICK);
            } else {
                handler.sendEmptyMessage(SINGLE_CLICK);
                // The time is taken after sending, so the double-click window starts from this
                // tap.
                lastClickTime = System.currentTimeMillis();
                isSingleClicked = true;
            }
        });
    }

    public void onItemLongClickListener(View view, final Model obj) {
        view.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so no click follows it.
            selectedItem = obj;
            handler.sendEmptyMessage(LONG_CLICK);
            return true;
        });
    }

    public void setSelection(String selection) {
        // The old position is looked up before the selection changes and the new one after, so
        // both rows rebind: one to clear its highlight, one to show it.
        int previousSelectionPosition = getSelectedItemPosition();
        this.selection = selection;
        int currentSelectionPosition = getSelectedItemPosition();
        // Screen flags are reread before the rows rebind, so the highlight follows the current
        // screen.
        initSelectMode();
        notifyItemChanged(previousSelectionPosition);
        notifyItemChanged(currentSelectionPosition);
    }

    public int getSelectedItemPosition() {
        // Linear scan for the first row whose selection id equals selection. It returns -1 when
        // selection is null, the list is empty or nothing matches.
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

    protected void initSelectMode() {
        isTablet = !DeviceUtils.isSmartScreen(getContext());
        isLargeScreen = DeviceUtils.isLargeScreen(getContext());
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
}
