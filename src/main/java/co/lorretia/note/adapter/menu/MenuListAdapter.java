/*
 * Fills a navigation drawer list with menu entries, each showing an icon and a text and sending
 * taps to an optional listener. It builds on ViewHolderSupportBaseAdapter with an empty starting
 * list. The view type equals the position, and type 0 selects the account row layout while any
 * other type selects the standard row layout.
 */
package co.lorretia.note.adapter.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.core.adapters.ViewHolderSupportBaseAdapter;
import co.lorretia.note.utils.menu.MenuFragmentItem;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;

public class MenuListAdapter extends ViewHolderSupportBaseAdapter<MenuFragmentItem, MenuListAdapter.MenuDrawerViewHolder> {

    private OnDrawerMenuItemClickListener clickListener;

    public MenuListAdapter(){
        super(new ArrayList<>());
    }

    public void setClickListener(OnDrawerMenuItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void removeClickListener(){
        this.clickListener = null;
    }

    @Override
    protected void onBindViewHolder(MenuDrawerViewHolder holderItem, MenuFragmentItem itemValue, int position) {

        holderItem.ivIco.setImageResource(itemValue.getImageResource());
        holderItem.tvTitle.setText(itemValue.getText());

        // The listener is read when the tap happens, so after removeClickListener rows already
        // bound stop reporting taps.
        holderItem.llContainer.setOnClickListener(v -> {
            if(clickListener != null){
                clickListener.onItemClick(itemValue);
            }
        });
    }

    @Override
    protected MenuDrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 inflates the account layout and every other value the standard layout; since
        // types equal positions, only the first row uses the account layout.
        return new MenuDrawerViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.nav_drawer_list_item_account_material : R.layout.nav_drawer_list_item_material, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an entry's id changes if the entries before it change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so no two rows share a type and the first row can be
        // told apart in onCreateViewHolder.
        return position;
    }

    class MenuDrawerViewHolder extends ViewHolderSupportBaseAdapter.ViewHolder {
        ImageView ivIco;
        TextView tvTitle;
        LinearLayout llContainer;

        public MenuDrawerViewHolder(View itemView) {
            super(itemView);
            ivIco =  itemView.findViewById(R.id.iv_ic_item_tags_places_explorer_activity);
            tvTitle =  itemView.findViewById(R.id.tv_item_name_item_tags_places_explorer_activity);
            llContainer =  itemView.findViewById(R.id.root);
        }
    }

    public interface OnDrawerMenuItemClickListener{
        void onItemClick(MenuFragmentItem menuFragmentItem);
    }
}
