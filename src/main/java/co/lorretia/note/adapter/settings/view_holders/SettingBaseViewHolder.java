/*
 * Provides the shared base for settings row holders: it finds the ll_container layout, uses it as
 * the selection view and as the tap target, and inflates row layouts.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.base.SelectionViewHolder;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

/**
 * T is the concrete subclass, so onBindViewHolder receives the holder already typed as that
 * subclass.
 */
public abstract class SettingBaseViewHolder<T extends SettingBaseViewHolder> extends SelectionViewHolder {

    /**
     * Looked up by id, so every row layout is expected to contain ll_container for selection and
     * taps to work.
     */
    protected LinearLayout llContainer;

    public abstract void onBindViewHolder(T holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener);

    public SettingBaseViewHolder(View itemView) {
        super(itemView);

       llContainer = itemView.findViewById(R.id.ll_container);
    }

    @Override
    public View getSelectionView() {
        return llContainer;
    }

    public static View inflate(ViewGroup parent, int resLayout){
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        return layoutInflater.inflate(resLayout, parent, false);
    }

    protected void setItemClickListener(SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        llContainer.setOnClickListener(view1 -> {
            // A null listener turns row taps into no-ops instead of throwing.
            if (onClickListener != null) {
                onClickListener.onItemClickListener(item);
            }
        });
    }
}
