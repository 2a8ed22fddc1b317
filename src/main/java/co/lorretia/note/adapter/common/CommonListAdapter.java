/*
 * Builds a settings list. setItems copies the rows into a list the adapter owns, getItemViewType
 * returns each row's type constant, and onCreateViewHolder maps that constant to a holder class
 * and layout. Binding hands the row and a wrapped listener to the holder, then draws the row
 * activated when its id as text equals activeItem. The wrapper, built in the constructor, records
 * activeItem on each tap before forwarding it. setItems doesn't reset activeItem, so a row with
 * the same id in a new list is still drawn activated.
 */
package co.lorretia.note.adapter.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.note.adapter.base.interfaces.OnSingleSwitchListener;
import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.view_holders.CheckBoxOneLineViewHolder;
import co.lorretia.note.adapter.common.view_holders.CommonItemViewHolder;
import co.lorretia.note.adapter.common.view_holders.EditNoteInfoSettingViewHolder;
import co.lorretia.note.adapter.common.view_holders.HeaderViewHolder;
import co.lorretia.note.adapter.common.view_holders.OneLineViewHolder;
import co.lorretia.note.adapter.common.view_holders.SingleButtonViewHolder;
import co.lorretia.note.adapter.common.view_holders.SwitchViewHolder;
import co.lorretia.note.adapter.common.view_holders.TrafficViewHolder;
import co.lorretia.note.adapter.common.view_holders.TwoLineCopySettingViewHolder;
import co.lorretia.note.adapter.common.view_holders.TwoLineInfoViewHolder;
import co.lorretia.note.adapter.common.view_holders.TwoLineViewHolder;
import co.lorretia.note.adapter.common.view_holders.UpgradeToProSettingViewHolder;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings list of CommonListItem rows; the item type picks the row layout. Taps go to the
 * listener given here. The active item (the row whose screen is open) is drawn activated.
 */
public class CommonListAdapter extends RecyclerView.Adapter<CommonItemViewHolder> {

    /**
     * The wrapper, never null even when the caller passed a null listener.
     */
    private final OnSingleTapListener<CommonListItem> listener;
    private final List<CommonListItem> items = new ArrayList<>();
    /**
     * Null until the first tap, so no row starts activated: String.valueOf of an int is never
     * null, so equals with null is false.
     */
    private String activeItem;

    public CommonListAdapter(OnSingleTapListener<CommonListItem> listener) {
        // Taps pass through here first to remember the active row. A switch listener stays a
        // switch listener, so the rows can still tell a toggle from a tap.
        if (listener instanceof OnSingleSwitchListener) {
            // The cast is unchecked: generics are erased, so only the interface itself is checked
            // at run time.
            OnSingleSwitchListener<CommonListItem> switchListener = (OnSingleSwitchListener<CommonListItem>) listener;
            this.listener = new OnSingleSwitchListener<CommonListItem>() {
                @Override
                public void onItemSwitchListener(CommonListItem item) {
                    switchListener.onItemSwitchListener(item);
                }

                @Override
                public void onShortTapListener(CommonListItem item) {
                    // Only taps move the active row; a switch toggle through onItemSwitchListener
                    // leaves it as it was.
                    activeItem = String.valueOf(item.getId());
                    switchListener.onShortTapListener(item);
                }
            };
        } else {
            // A null listener also lands here, since instanceof is false for null; taps then still
            // record the active row but go nowhere.
            this.listener = item -> {
                activeItem = String.valueOf(item.getId());
                if (listener != null) {
                    listener.onShortTapListener(item);
                }
            };
        }
    }

    /**
     * Copies into the owned list, so later changes to the caller's list don't show; null just
     * clears the rows.
     */
    public void setItems(List<CommonListItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list; changes made through it show only after a notify.
     */
    public List<CommonListItem> getItems() {
        return items;
    }

    /**
     * The id (as text) of the row drawn activated: the row tapped last.
     */
    public String getActiveItem() {
        return activeItem;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must be one of the constants handled below, or creating the holder throws.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public CommonItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // SWITCH and SWITCH_ONE_LINE share SwitchViewHolder, which skips the second line when its
        // layout has no subtext view.
        switch (viewType) {
            case CommonListItem.HEADER:
                return new HeaderViewHolder(inflate(parent, R.layout.item_setting_list_separator_material));
            case CommonListItem.ONE_LINE:
                return new OneLineViewHolder(inflate(parent, R.layout.item_setting_list_single_line_material));
            case CommonListItem.TWO_LINE_INFO:
                return new TwoLineInfoViewHolder(inflate(parent, R.layout.item_setting_list_two_lines_detail_material));
            case CommonListItem.TWO_LINE:
                return new TwoLineViewHolder(inflate(parent, R.layout.item_setting_list_two_lines_material));
            case CommonListItem.UPGRADE_TO_PRO:
                return new UpgradeToProSettingViewHolder(inflate(parent, R.layout.item_setting_list_upgrade_to_pro_material));
            case CommonListItem.SWITCH:
                return new SwitchViewHolder(inflate(parent, R.layout.item_setting_list_switch_line_material));
            case CommonListItem.TRAFFIC:
                return new TrafficViewHolder(inflate(parent, R.layout.item_setting_list_traffic_usage_material));
            case CommonListItem.SINGLE_BUTTON:
                return new SingleButtonViewHolder(inflate(parent, R.layout.item_setting_list_logout_button_material));
            case CommonListItem.EDIT_NOTE_INFO:
                return new EditNoteInfoSettingViewHolder(inflate(parent, R.layout.item_setting_list_edit_note_info_material));
            case CommonListItem.TWO_LINE_COPY:
                return new TwoLineCopySettingViewHolder(inflate(parent, R.layout.item_setting_list_two_lines_copy_material));
            case CommonListItem.SWITCH_ONE_LINE:
                return new SwitchViewHolder(inflate(parent, R.layout.item_setting_list_switch_one_line_material));
            case CommonListItem.CHECKBOX_ONE_LINE:
                return new CheckBoxOneLineViewHolder(inflate(parent, R.layout.item_setting_list_check_box_line_material));
            default:
                // Type values with no case here, such as 9, 10 or 11, end up in this branch.
                throw new IllegalArgumentException("Item type is undefined: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CommonItemViewHolder holder, int position) {
        CommonListItem item = items.get(position);
        holder.onBindViewHolder(item, listener);
        // Set on every bind so a recycled holder loses another row's highlight. Taps don't notify,
        // so after tapping id 3 (activeItem "3") the highlight moves only when rows are next
        // rebound.
        holder.itemView.setActivated(String.valueOf(item.getId()).equals(getActiveItem()));
    }

    /**
     * attachToRoot is false: RecyclerView adds the row view itself.
     */
    private static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
