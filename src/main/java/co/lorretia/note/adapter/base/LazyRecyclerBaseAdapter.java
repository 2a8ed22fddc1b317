/*
 * Base RecyclerView adapter that binds a list of models, highlights the row whose selection id
 * matches a stored string, and turns taps on item views into single, double or long clicks.
 * Subclasses create holders and bind content through the abstract hooks, while onBindViewHolder
 * first adjusts the top margin and sets the highlight. Click listeners record the tapped item in
 * selectedItem and send a message to a Handler, which calls the OnDoubleClickListener. With
 * multi-click on, a single click is held back for timeout ms and dropped if a second tap arrives
 * in that window.
 */
package co.lorretia.note.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.note.adapter.beans.LazyModel;
import co.lorretia.note.adapter.data.LazyList;

import java.util.List;

public abstract class LazyRecyclerBaseAdapter<Model extends LazyModel, VH extends OrmaBaseViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Starts as an empty LazyList and is replaced by reference in swapItems; getItemCount and
     * getItem treat null as empty.
     */
    protected List<Model> items;
    protected boolean isShowWhatsNewHeaderItem;
    protected OnDataChangedListener onDataChangedListener;

    /**
     * Id of the highlighted row. While it is null, getSelect adopts the id of the next bound model
     * that has one, so the first such row becomes selected by default.
     */
    private String selection;
    private Context mContext;
    private SelectionModeInterface selectionModeInterface;
    private boolean isSelectionModeEnabled = true;

    /**
     * Written by the view listeners before each message is sent and read by the handler, so a
     * delayed single click reports whichever item was tapped last.
     */
    Model selectedItem;
    OnDoubleClickListener itemClickListener;
    boolean isMultiClickEnabled;
    private boolean isTablet;
    private boolean isLargeScreen;

    public Handler handler;
    /**
     * Time in ms of the last tap counted as a single click. It is set to -1 after a double click,
     * so a third quick tap starts a new pair instead of forming another double.
     */
    private long lastClickTime;
    public boolean isSingleClicked;
    public Thread thread;

    public static final int SINGLE_CLICK = 101;
    public static final int DOUBLE_CLICK = 102;
    public static final int LONG_CLICK = 103;

    /**
     * Double-click window in ms; it is static, so changing it affects every adapter instance.
     */
    public static int timeout = 300;

    public LazyRecyclerBaseAdapter(@NonNull Context context,
                                   OnDoubleClickListener itemClickListener, boolean isMultiClickEnabled) {
        mContext = context;
        items = new LazyList<>();
        isShowWhatsNewHeaderItem = false;
        isTablet = !DeviceUtils.isSmartScreen(context);
        isLargeScreen = DeviceUtils.isLargeScreen(context);

        this.itemClickListener = itemClickListener;
        this.isMultiClickEnabled = isMultiClickEnabled;

        initHandler();

        if (onDataChangedListener != null)
            onDataChangedListener.onDataChanged(items.size());
    }

    public LazyRecyclerBaseAdapter(@NonNull Context context,
                                   OnDoubleClickListener itemClickListener) {
        this(context, itemClickListener, true);
        mContext = context;
    }

    public void setItemClickListener(OnDoubleClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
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

    public Handler getHandler() {
        return handler;
    }

    private void initHandler() {

        LazyRecyclerBaseAdapter adapter = this;

        // A Handler built without a Looper binds to the looper of the thread that constructs the
        // adapter, so listener callbacks run on that thread.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){

                    case SINGLE_CLICK:

                        if (isMultiClickEnabled) {
                            // A newer single click interrupts the previous waiting task, which
                            // returns without reporting, so only the latest tap can become a
                            // single click.
                            if (thread != null && thread.isAlive()){
                                thread.interrupt();
                            }

                            // wait for a possible second click before reporting a single click
                            thread = new Thread(() -> {
                                try {
                                    // A tap at t=1000 sends SINGLE_CLICK and this task sleeps. A
                                    // second tap at t=1200 is inside the 300 ms window, so it
                                    // clears isSingleClicked and sends DOUBLE_CLICK. When the task
                                    // wakes, the check below fails and only the double click is
                                    // reported.
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e) {
                                    return;
                                }
                                // Posting back moves the listener call from this worker thread
                                // onto the handler's thread.
                                adapter.getHandler().post(() -> {
                                    if (adapter.isSingleClicked) {
                                        adapter.itemClickListener.onItemSingleClickListener(adapter.selectedItem);
                                    }
                                });
                            });

                            thread.start();
                        }else {
                            // Without multi-click, the single click is reported at once; a second
                            // tap inside the window still sends DOUBLE_CLICK as well.
                            adapter.itemClickListener.onItemSingleClickListener(adapter.selectedItem);
                        }

                        break;
                    case DOUBLE_CLICK:
                        adapter.itemClickListener.onItemDoubleClickListener(adapter.selectedItem);
                        break;
                    case LONG_CLICK:
                        adapter.itemClickListener.onItemLongClickListener(adapter.selectedItem);
                        break;

                }
            }
        };
    }

    @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return items != null ? position : 0;
        }

        public boolean isTablet() {
            return isTablet;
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
         * Sets the margin, then the highlight, then lets the subclass bind non-null models. An
         * IllegalStateException from any step is printed, and the row stays as far as it got.
         */
        @Override
        public void onBindViewHolder(final VH holder, int position) {
            try {

                setContainerTopMargin(holder.getSelectionView(), position);

                Model object = getItem(position);

                holder.isSelected(getSelect(object), object, isInSelectionMode());

                if (object != null){
                    onBindRealmViewHolder(holder, object, position);
                }


            }catch (IllegalStateException e){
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

    public String getSelect(Model model) {
        if (selection == null && model != null && model.getSelectionId() != null)
            this.selection = model.getSelectionId();
        return selection;
    }

    /**
     * Applies only when isTablet is false: row 0 gets a 56 dp top margin converted to pixels, and
     * any other row is reset to 0. Without the reset, a recycled view that once held row 0 would
     * keep its margin. The view must carry LinearLayout.LayoutParams for the cast to work.
     */
    private void setContainerTopMargin(View view, int position){
        if (!isTablet()){
            if (position == 0){
                LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) view.getLayoutParams());
                layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(getContext(), 56);
                view.setLayoutParams(layoutParams);
            }
            else {
                LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) view.getLayoutParams());
                if (layoutParams.topMargin != 0){
                    layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(getContext(), 0);
                    view.setLayoutParams(layoutParams);
                }

            }
        }
    }

    /**
     * Keeps the given list by reference, reports its size and redraws every row; the list must be
     * non-null because size() is called on it.
     */
    public void swapItems(List<Model> items) {
        this.items = items;
        if (this.onDataChangedListener != null)
            this.onDataChangedListener.onDataChanged(items.size());

        notifyDataSetChanged();
    }

    public List<Model> getItems() {
        return items;
    }

    /**
     * Classifies each tap by its gap from lastClickTime: under timeout ms it is a double click,
     * otherwise it is a single click.
     */
    public void onItemClickListener(View view, Model obj) {

        LazyRecyclerBaseAdapter adapter = this;

        view.setOnClickListener(v -> {
            adapter.selectedItem = obj;

            long currTime = System.currentTimeMillis();
            if (currTime - lastClickTime < timeout) {
                isSingleClicked = false;
                lastClickTime =  -1;
                handler.sendEmptyMessage(DOUBLE_CLICK);

            } else {
                handler.sendEmptyMessage(SINGLE_CLICK);
                lastClickTime = System.currentTimeMillis();
                isSingleClicked = true;

            }

        });

    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    public void onItemLongClickListener(View view, Model obj) {
        LazyRecyclerBaseAdapter adapter = this;
        view.setOnLongClickListener(v -> {
            adapter.selectedItem = obj;
            handler.sendEmptyMessage(LONG_CLICK);
            return true;
        });

    }

    /**
     * The old index is found before the id changes, so both rows are rebound. For example, moving
     * the selection from row 2 to row 5 refreshes just those two rows. Device flags are re-read
     * first.
     */
    public void setSelection(String selection) {
        int prevSelectNoteIndex = getSelectedItemPosition();
        this.selection = selection;
        int newSelectNoteIndex = getSelectedItemPosition();

        initSelectMode();

        notifyItemChanged(prevSelectNoteIndex);
        notifyItemChanged(newSelectNoteIndex);
    }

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

    protected void initSelectMode() {
        isTablet = !DeviceUtils.isSmartScreen(getContext());
        isLargeScreen = DeviceUtils.isLargeScreen(getContext());
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

        public void setSelectionModeInterface(SelectionModeInterface selectionModeInterface){
            this.selectionModeInterface = selectionModeInterface;
        }

        public interface OnDoubleClickListener<Model>{
            void onItemSingleClickListener(Model selectedItem);
            void onItemDoubleClickListener(Model selectedItem);
            void onItemLongClickListener(Model selectedItem);
        }

        public interface OnDataChangedListener{
            void onDataChanged(int itemCount);
        }

        public interface SelectionModeInterface{
            boolean isInSelectionMode();
        }

    }
