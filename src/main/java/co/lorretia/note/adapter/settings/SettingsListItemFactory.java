/*
 * Maps settings row types to layouts and view holders, and passes binding on to the holder itself.
 * The adapter calls getItemViewType, then onCreateViewHolder with that value, then
 * onBindViewHolder for each position. Every type that is used must have a case in the switch,
 * because an unknown value ends in an exception during creation, not in an empty row. All methods
 * are static and keep no state.
 */
package co.lorretia.note.adapter.settings;

import android.view.View;
import android.view.ViewGroup;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.view_holders.CheckBoxItemSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.CollapsedTextTwoLineSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.EditNoteInfoSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.OneLineSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.QuickWidgetSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.SeparatorSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.SettingBaseViewHolder;
import co.lorretia.note.adapter.settings.view_holders.SingleButtonSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.SwitchItemSettingOneLineViewHolder;
import co.lorretia.note.adapter.settings.view_holders.SwitchItemSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.TrafficSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.TwoLineCopySettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.TwoLineDetailSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.TwoLineSettingViewHolder;
import co.lorretia.note.adapter.settings.view_holders.UpgradeToProSettingViewHolder;

import com.bvblogic.nimbusnote.R;

public class SettingsListItemFactory {

    /**
     * Returns the type field unchanged, so a type of 4 (SWITCH_ITEM) becomes view type 4.
     */
    public static int getItemViewType(SettingListItem item) {
        return item.getType();
    }

    /**
     * Each case inflates a layout without attaching it and wraps it in the holder that knows its
     * view ids. Holders are reused only for rows of the same view type, so every layout stays
     * paired with its holder class.
     */
    public static SettingBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case SettingListItem.SEPARATOR:
                return new SeparatorSettingViewHolder(inflate(parent, R.layout.item_setting_list_separator_material));
            case SettingListItem.ONE_LINE:
                return new OneLineSettingViewHolder(inflate(parent, R.layout.item_setting_list_single_line_material));
            case SettingListItem.TWO_LINE:
                return new TwoLineSettingViewHolder(inflate(parent, R.layout.item_setting_list_two_lines_material));
            case SettingListItem.UPGRADE_TO_PRO:
                return new UpgradeToProSettingViewHolder(inflate(parent, R.layout.item_setting_list_upgrade_to_pro_material));
            case SettingListItem.SWITCH_ITEM:
                return new SwitchItemSettingViewHolder(inflate(parent, R.layout.item_setting_list_switch_line_material));
            case SettingListItem.TRAFFIC:
                return new TrafficSettingViewHolder(inflate(parent, R.layout.item_setting_list_traffic_usage_material));
            case SettingListItem.SINGLE_BUTTON:
                return new SingleButtonSettingViewHolder(inflate(parent, R.layout.item_setting_list_logout_button_material));
            case SettingListItem.EDIT_NOTE_INFO:
                return new EditNoteInfoSettingViewHolder(inflate(parent, R.layout.item_setting_list_edit_note_info_material));
            case SettingListItem.QUICK_NOTE_WIDGET:
                return new QuickWidgetSettingViewHolder(inflate(parent, R.layout.item_setting_list_quick_widget));
            case SettingListItem.COLLAPSED_TEXT_TWO_LINE:
                return new CollapsedTextTwoLineSettingViewHolder(inflate(parent, R.layout.item_setting_list_collapsed_text_two_lines_material));
            case SettingListItem.TWO_LINE_DETAIL:
                return new TwoLineDetailSettingViewHolder(inflate(parent, R.layout.item_setting_list_two_lines_detail_material));
            case SettingListItem.TWO_LINE_COPY:
                return new TwoLineCopySettingViewHolder(inflate(parent, R.layout.item_setting_list_two_lines_copy_material));
            case SettingListItem.SWITCH_ITEM_ONE_LINE:
                return new SwitchItemSettingOneLineViewHolder(inflate(parent, R.layout.item_setting_list_switch_one_line_material));
            // Reuses the separator holder with a different layout, so that layout must contain the
            // same tv_text and ll_container ids.
            case SettingListItem.SEPARATOR_BLACK:
                return new SeparatorSettingViewHolder(inflate(parent, R.layout.item_setting_list_separator_black_material));
            case SettingListItem.ONE_LINE_CHECKBOX:
                return new CheckBoxItemSettingViewHolder(inflate(parent, R.layout.item_setting_list_check_box_line_material));
            // Any value with no case here, for example 99, throws at creation time.
            default:
                throw new NullPointerException("Item type is undefined");
        }
    }

    private static View inflate(ViewGroup parent, int res) {
        // The base holder inflates with attachToRoot false, so RecyclerView attaches the view
        // itself.
        return SettingBaseViewHolder.inflate(parent, res);
    }

    public static void onBindViewHolder(SettingBaseViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // Passes the holder as its own argument so each subclass receives its concrete type
        // through the generic parameter.
        holder.onBindViewHolder(holder, item, onClickListener);
    }
}
