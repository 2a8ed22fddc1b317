package co.lorretia.nimbusnote.views;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown from {@link #filtered}, optionally followed by one footer row.
 */
public abstract class FooterRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    /**
     * The items on screen, in order.
     */
    protected List<T> filtered = new ArrayList<>();

    protected boolean withFooter;

    public abstract RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent);

    public abstract RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent);

    /**
     * Binds a row; item is null for the footer.
     */
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T item, int pos);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == TYPE_FOOTER ? getFooterView(inflater, parent) : getItemView(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, getItem(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return withFooter && isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return filtered.size() + (withFooter ? 1 : 0);
    }

    public boolean isPositionFooter(int position) {
        return position == filtered.size();
    }

    /**
     * The item at a position, or null outside the items (the footer).
     */
    public T getItem(int position) {
        return position >= 0 && position < filtered.size() ? filtered.get(position) : null;
    }

    public boolean isEmpty() {
        return filtered.isEmpty();
    }
}
