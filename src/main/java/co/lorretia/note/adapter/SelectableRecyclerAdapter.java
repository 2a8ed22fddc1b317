/*
 * Base adapter for lists whose rows can be selected by a string id. It holds the item list, the
 * dao instances and the current selection id. Its final onBindViewHolder sets the first-row top
 * margin and the selection highlight, then passes the typed item to the subclass bind. Select mode
 * depends on device flags that initSelectMode recomputes from a Context, or on
 * enableSelectionForSmart being called.
 */
package co.lorretia.note.adapter;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.note.adapter.base.SelectionViewHolder;
import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.dao.TagObjDao;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.dao.TrashDao;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableRecyclerAdapter<VH extends SelectionViewHolder, T extends SelectionViewHolder.SelectionInfo> extends RecyclerView.Adapter<VH> {

    @Nullable
    public SelectableRecyclerAdapter.OnClickListener onClickListener;

    /**
     * Pixel values set only by the Context-only constructor: 56dp for the first row and 0dp for
     * the others. The deprecated constructor leaves both at 0.
     */
    private int firstItemMarginTop;
    private int itemMarginTop;

    private boolean isTablet;
    private boolean isLargeScreen;

    /**
     * Compared against each item's getSelectionId(); null means nothing is selected.
     */
    @Nullable
    protected String selection;

    protected List<T> items;
    private boolean isIgnoreTopMargin;

    private boolean enableSelectionForSmart;


    protected AttachmentObjDao attachmentObjDao;
    protected FolderObjDao folderObjDao;
    protected NoteObjDao noteObjDao;
    protected ReminderObjDao reminderObjDao;
    protected TodoObjDao todoObjDao;
    protected TagObjDao tagObjDao;
    protected TrashDao trashDao;


    /**
     * Uses the given list as is and sets no margins.
     */
    @Deprecated
    public SelectableRecyclerAdapter(Context context, List<T> items, SelectableRecyclerAdapter.OnClickListener onClickListener) {
        attachmentObjDao = DaoProvider.getAttachmentObjDao();
        folderObjDao = DaoProvider.getFolderObjDao();
        noteObjDao = DaoProvider.getNoteObjDao();
        reminderObjDao = DaoProvider.getReminderObjDao();
        todoObjDao = DaoProvider.getTodoObjDao();
        tagObjDao = DaoProvider.getTagObjDao();
        trashDao = DaoProvider.getTrashDao();

        this.items = items;
        this.onClickListener = onClickListener;

        initSelectMode(context);
    }

    public SelectableRecyclerAdapter(Context context) {
        attachmentObjDao = DaoProvider.getAttachmentObjDao();
        folderObjDao = DaoProvider.getFolderObjDao();
        noteObjDao = DaoProvider.getNoteObjDao();
        reminderObjDao = DaoProvider.getReminderObjDao();
        todoObjDao = DaoProvider.getTodoObjDao();
        tagObjDao = DaoProvider.getTagObjDao();
        trashDao = DaoProvider.getTrashDao();

        firstItemMarginTop = DeviceUtils.getRealPixelsFromDp(56);
        itemMarginTop = DeviceUtils.getRealPixelsFromDp(0);

        // Starts empty so that getItemCount works before any items are supplied.
        items = new ArrayList<T>();

        initSelectMode(context);
    }

    public void enableSelectionForSmart() {
        enableSelectionForSmart = true;
    }

    public void setIgnoreTopMargin(boolean isIgnore) {
        isIgnoreTopMargin = isIgnore;
    }

    public OnClickListener<T> getOnClickListener() {
        return onClickListener;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Applies only on non-tablet devices and when the subclass allows it, and the view must use
     * LinearLayout.LayoutParams. Row 0 gets the first-row margin. Other rows are reset only when
     * their margin is non-zero, which undoes the margin a recycled row-0 holder may carry.
     */
    private void setContainerTopMargin(View view, int position) {

        if (!withTopMargin()) return;

        if (!isTablet) {
            if (position == 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin = firstItemMarginTop;
                view.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (layoutParams.topMargin != 0) {
                    layoutParams.topMargin = itemMarginTop;
                    view.setLayoutParams(layoutParams);
                }

            }
        }
    }

    /**
     * The old and new selection positions are found around the assignment. Both rows are redrawn
     * in a task passed to HandlerUtils.post, and a position of -1 is skipped.
     */
    public void setSelection(Context context, String selection) {

        final int lastSelectedNotePosition = getSelectedItemPosition();
        this.selection = selection;
        final int currentSelectedNotePosition = getSelectedItemPosition();

        initSelectMode(context);

        HandlerUtils.post(() -> {
            if (lastSelectedNotePosition != -1)
                notifyItemChanged(lastSelectedNotePosition);

            if (currentSelectedNotePosition != -1)
                notifyItemChanged(currentSelectedNotePosition);
        });

    }

    public String getSelection() {
        return selection;
    }

    /**
     * The margin is applied even for a null item, but null rows get no selection state and no
     * subclass bind.
     */
    @Override
    public final void onBindViewHolder(VH holder, int position) {

        setContainerTopMargin(holder.getSelectionView(), position);

        T item = items.get(position);
        if (item != null) {
            holder.isSelected(getSelection(), item.getSelectionId(), isInSelectMode());
            onBindViewHolder(holder, item, position);
        }
    }

    protected void initSelectMode(Context context) {
        isTablet = !DeviceUtils.isSmartScreen(context);
        isLargeScreen = DeviceUtils.isLargeScreen(context);
    }

    protected boolean isIgnoreTopMargin() {
        return isIgnoreTopMargin;
    }

    /**
     * True when enabled explicitly, or on a device that is both a tablet by the smart-screen check
     * and a large screen.
     */
    public boolean isInSelectMode() {
        return enableSelectionForSmart || (isTablet && isLargeScreen);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isTablet() {
        return isTablet;
    }

    /**
     * Ignores the argument and always enables stable ids, so subclasses' getItemId values are
     * treated as row identities.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    public abstract void onBindViewHolder(VH holder, T item, int position);

    protected abstract boolean withTopMargin();

    public interface OnClickListener<T extends SelectionViewHolder.SelectionInfo> {
        void onItemClickListener(T selectionInfo);

        void onItemLongClickListener(T selectionInfo);
    }

    /**
     * onClickListener is read when the click happens, so a listener set after binding still
     * applies to rows already bound.
     */
    public void onItemClickListener(SelectionViewHolder vh, T item) {
        vh.getSelectionView().setOnClickListener((e) -> {
            if (onClickListener != null) {
                onClickListener.onItemClickListener(item);
            }
        });
    }

    /**
     * Always returns true, consuming the long press even when no listener is set.
     */
    public void onItemLongClickListener(SelectionViewHolder vh, T item) {
        vh.getSelectionView().setOnLongClickListener((e) -> {
            if (onClickListener != null) {
                onClickListener.onItemLongClickListener(item);
            }
            return true;
        });
    }

    /**
     * Returns the first position whose selection id equals globalId, or -1 when globalId is null,
     * the list is empty or there is no match.
     */
    public int getItemByGlobalId(String globalId) {
        int pos = -1;

        if (globalId == null) return pos;
        if (getItemCount() <= 0) return pos;

        for (int i = 0; i < getItems().size(); i++) {
            if (getItem(i) != null && getItem(i).getSelectionId().equals(globalId)) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Same search as getItemByGlobalId, but for the current selection id.
     */
    public int getSelectedItemPosition() {
        int pos = -1;

        if (selection == null) return pos;
        if (getItemCount() <= 0) return pos;

        for (int i = 0; i < getItems().size(); i++) {
            if (getItem(i) != null && getItem(i).getSelectionId().equals(selection)) {
                pos = i;
                break;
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
}
