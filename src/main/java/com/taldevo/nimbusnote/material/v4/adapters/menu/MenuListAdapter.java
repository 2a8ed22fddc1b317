/*
 * Fills a navigation drawer list with menu entries, each an icon and a title whose container
 * reports clicks to one listener. Each position gets its own view type. This lets the first row be
 * inflated from an account layout while every other row uses the regular item layout.
 */
package com.taldevo.nimbusnote.material.v4.adapters.menu;

import ablack13.blackhole_core.adapters.ViewHolderSupportBaseAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.utils.menu.MenuFragmentItem;

import java.util.ArrayList;

public class MenuListAdapter extends ViewHolderSupportBaseAdapter<MenuFragmentItem, MenuListAdapter.MenuDrawerViewHolder> {

    public interface OnDrawerMenuItemClickListener {
        void onItemClick(MenuFragmentItem menuFragmentItem);
    }

    private OnDrawerMenuItemClickListener clickListener;

    public MenuListAdapter() {
        // Starts with an empty list; the base adapter receives the items later.
        super(new ArrayList<>());
    }

    public void setClickListener(OnDrawerMenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void removeClickListener() {
        this.clickListener = null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so an entry's id changes if it moves.
        return i;
    }

    @Override
    protected void onBindViewHolder(MenuDrawerViewHolder viewHolder, MenuFragmentItem item, int position) {
        viewHolder.ivIco.setImageResource(item.getImageResource());
        viewHolder.tvTitle.setText(item.getText());
        // The listener is read when the click happens, so after removeClickListener, clicks on
        // rows already bound do nothing.
        viewHolder.llContainer.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onItemClick(item);
            }
        });
    }

    @Override
    protected MenuDrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 0, which is position 0, gets the account layout; position 3, for example, gets
        // the regular one. Both layouts must contain the ids the holder looks up, because binding
        // uses all three views.
        return new MenuDrawerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0
                                ? R.layout.nav_drawer_list_item_account_material
                                : R.layout.nav_drawer_list_item_material,
                        parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row a distinct type, so holders are never shared
        // between positions.
        return position;
    }

    class MenuDrawerViewHolder extends ViewHolderSupportBaseAdapter.ViewHolder {
        final ImageView ivIco;
        final TextView tvTitle;
        final LinearLayout llContainer;

        public MenuDrawerViewHolder(View itemView) {
            super(itemView);
            ivIco = itemView.findViewById(R.id.iv_ic_item_tags_places_explorer_activity);
            tvTitle = itemView.findViewById(R.id.tv_item_name_item_tags_places_explorer_activity);
            llContainer = itemView.findViewById(R.id.ll_container);
        }
    }

}
