/*
 * Maps a setting item's integer type to one of the setting view holders and its row layout, and
 * sends binding back to the holder itself. The adapter calls getItemViewType, then
 * onCreateViewHolder with that same number, then onBindViewHolder, so any type an item returns
 * must have a case in the switch. Layouts are inflated without being attached to the parent,
 * because RecyclerView attaches item views itself.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings;

import android.view.View;
import android.view.ViewGroup;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.CollapsedTextTwoLineSettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.EditNoteInfoSettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.OneLineSettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.QuickWidgetSettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.SeparatorSettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.SettingBaseViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.SingleButtonSettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.SwitchItemSettingOneLineViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.SwitchItemSettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.TrafficSettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.TwoLineCopySettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.TwoLineDetailSettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.TwoLineSettingViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.UpgradeToProSettingViewHolder;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * Factory for setting's list items view holders creation.
 */

public class SettingsListItemFactory {

    /**
     * The view type is the item's type value unchanged, so RecyclerView reuses a holder only for
     * items with the same type number.
     */
    public static int getItemViewType(SettingListItem item) {
        return item.getType();
    }

    /**
     * Each type number picks a holder class and a layout. For example, type 4 gives a
     * SwitchItemSettingViewHolder on the switch-line layout, and type 12 gives the one-line switch
     * variant. Types 0 and 13 both use SeparatorSettingViewHolder but inflate different separator
     * layouts, so only the layout differs between them.
     */
    public static SettingBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new SeparatorSettingViewHolder(inflate(parent, R.layout.item_setting_list_separator_material));
            case 1:
                return new OneLineSettingViewHolder(inflate(parent, R.layout.item_setting_list_single_line_material));
            case 2:
                return new TwoLineSettingViewHolder(inflate(parent, R.layout.item_setting_list_two_lines_material));
            case 3:
                return new UpgradeToProSettingViewHolder(inflate(parent, R.layout.item_setting_list_upgrade_to_pro_material));
            case 4:
                return new SwitchItemSettingViewHolder(inflate(parent, R.layout.item_setting_list_switch_line_material));
            case 5:
                return new TrafficSettingViewHolder(inflate(parent, R.layout.item_setting_list_traffic_usage_material));
            case 6:
                return new SingleButtonSettingViewHolder(inflate(parent, R.layout.item_setting_list_logout_button_material));
            case 7:
                return new EditNoteInfoSettingViewHolder(inflate(parent, R.layout.item_setting_list_edit_note_info_material));
            case 8:
                return new QuickWidgetSettingViewHolder(inflate(parent, R.layout.item_setting_list_quick_widget));
            case 9:
                return new CollapsedTextTwoLineSettingViewHolder(inflate(parent, R.layout.item_setting_list_collapsed_text_two_lines_material));
            case 10:
                return new TwoLineDetailSettingViewHolder(inflate(parent, R.layout.item_setting_list_two_lines_detail_material));
            case 11:
                return new TwoLineCopySettingViewHolder(inflate(parent, R.layout.item_setting_list_two_lines_copy_material));
            case 12:
                return new SwitchItemSettingOneLineViewHolder(inflate(parent, R.layout.item_setting_list_switch_one_line_material));
            case 13:
                return new SeparatorSettingViewHolder(inflate(parent, R.layout.item_setting_list_separator_black_material));
            // Any number outside 0 to 13 throws a NullPointerException with this message, so a new
            // item type needs a case here before such an item is shown.
            default:
                throw new NullPointerException("Item type is undefined");
        }
    }

    /**
     * Delegates to the shared inflater in SettingBaseViewHolder so that every row is inflated the
     * same way.
     */
    private static View inflate(ViewGroup parent, int resLayout) {
        return SettingBaseViewHolder.inflate(parent, resLayout);
    }

    /**
     * The holder is passed both as the receiver and as the argument, so inside each holder's
     * onBindViewHolder the holder parameter and this are the same object.
     */
    public static void onBindViewHolder(SettingBaseViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        holder.onBindViewHolder(holder, item, onClickListener);
    }
}
