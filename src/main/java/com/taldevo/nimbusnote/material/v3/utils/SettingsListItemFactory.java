/*
 * Builds one standalone View per SettingListItem by choosing a layout from the item's type,
 * filling its text views and wiring clicks back to the OnItemListClick given at construction.
 * Views are inflated without a parent, so the caller attaches them. Plain rows report clicks
 * through their ll_container, the logout row through its button, and switch rows flip the switch
 * on a container tap and report the item after storing the new state in it.
 */
package com.taldevo.nimbusnote.material.v3.utils;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.utils.SettingListItem;

public class SettingsListItemFactory {

    /**
     * Obtained from the constructor's context through the layout inflater system service.
     */
    private LayoutInflater inflater;
    private OnItemListClick onItemListClick;

    public SettingsListItemFactory(Context context, OnItemListClick onItemListClick) {
        this.onItemListClick = onItemListClick;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Dispatches on item type; a type not listed falls to default, which throws
     * NullPointerException instead of returning null.
     */
    public View createItemView(SettingListItem settingListItem) {
        View view = null;

        switch (settingListItem.getType()) {
            case SEPARATOR:
                view = createSeparatorItemView(settingListItem);
                break;
            case TWO_LINE:
                view = createTwoItemView(settingListItem);
                break;
            case ONE_LINE:
                view = createOneLineItemView(settingListItem);
                break;
            case SWITCH_ITEM:
                view = createSwitchItemView(settingListItem);
                break;
            case UPGRADE_TO_PRO:
                view = createUpgradeToProItemView(settingListItem);
                break;
            case TRAFFIC:
                view = createTrafficItemView(settingListItem);
                break;
            case LOGOUT_BTN:
                view = createButtonLogoutItemView(settingListItem);
                break;
            case EDIT:
                view = createEditNoteInfoItemView(settingListItem);
                break;
            default:
                throw new NullPointerException("Item time is undefined");
        }

        return view;
    }

    private View createSeparatorItemView(SettingListItem settingListItem) {
        View view;
        // Separator rows get no click listener, so taps on them reach no callback.
        view = inflater.inflate(
                R.layout.item_setting_list_separator_material,
                null,
                false);

        ((TextView) view.findViewById(R.id.tv_text)).setText(settingListItem.getText());
        return view;
    }

    private View createOneLineItemView(SettingListItem settingListItem) {
        View view;
        view = inflater.inflate(
                R.layout.item_setting_list_single_line_material,
                null,
                false);

        ((TextView) view.findViewById(R.id.tv_text)).setText(settingListItem.getText());
        // The listener goes on the layout's ll_container view, which must exist or
        // setItemClickListener fails on null.
        setItemClickListener(settingListItem, view.findViewById(R.id.ll_container));
        return view;
    }

    private View createTwoItemView(SettingListItem settingListItem) {
        View view;
        view = inflater.inflate(
                R.layout.item_setting_list_two_lines_material,
                null,
                false);

        ((TextView) view.findViewById(R.id.tv_text)).setText(settingListItem.getText());
        ((TextView) view.findViewById(R.id.tv_subtext)).setText(settingListItem.getSubText());
        // Two-line rows differ from one-line rows only by the layout and the sub-text.
        setItemClickListener(settingListItem, view.findViewById(R.id.ll_container));

        return view;
    }

    private View createUpgradeToProItemView(SettingListItem settingListItem) {
        View view;
        view = inflater.inflate(
                R.layout.item_setting_list_upgrade_to_pro_material,
                null,
                false);

        ((TextView) view.findViewById(R.id.tv_text)).setText(settingListItem.getText());
        ((TextView) view.findViewById(R.id.tv_subtext)).setText(settingListItem.getSubText());
        setItemClickListener(settingListItem, view.findViewById(R.id.ll_container));
        return view;
    }

    private View createSwitchItemView(SettingListItem settingListItem){
        View view;
        view = inflater.inflate(
                R.layout.item_setting_list_switch_line_material,
                null,
                false);

        ((TextView) view.findViewById(R.id.tv_text)).setText(settingListItem.getText());
        ((TextView) view.findViewById(R.id.tv_subtext)).setText(settingListItem.getSubText());
        ((SwitchCompat) view.findViewById(R.id.switch_view)).setChecked(settingListItem.isState());

        // Attached after setChecked, so restoring the saved state does not fire a change callback.
        setSwitchItemListener(settingListItem, view);

        return view;
    }

    private View createTrafficItemView(SettingListItem settingListItem) {
        View view;
        view = inflater.inflate(
                R.layout.item_setting_list_traffic_usage_material,
                null,
                false);
        ((TextView) view.findViewById(R.id.tv_text)).setText(settingListItem.getText());
        ((ProgressBar) view.findViewById(R.id.progressBar)).setMax((int) Account.MAX_TRAFFIC);
        ((ProgressBar) view.findViewById(R.id.progressBar)).setProgress((int) Account.CURRENT_TRAFFIC);
        setItemClickListener(settingListItem, view.findViewById(R.id.ll_container));
        return view;
    }

    private View createButtonLogoutItemView(SettingListItem settingListItem) {
        View view;
        view = inflater.inflate(
                R.layout.item_setting_list_logout_button_material,
                null,
                false);
        Button btnItem = view.findViewById(R.id.btn_logout);
        // Label is fixed text, not taken from the item.
        btnItem.setText("Logout");

        // Only the button, not the whole row, reports the click.
        setItemClickListener( settingListItem, btnItem);

        return view;
    }

    /**
     * Holds the edit row's two text views while they are filled.
     */
    class ViewHolder {
        TextView tvText, tvSubtext;
        ImageButton imageButton;
        SwitchCompat switchCompat;
        ProgressBar progressBar;
        Button button;
    }

    private View createEditNoteInfoItemView(SettingListItem settingListItem) {
        View view;
        view = inflater.inflate(
                R.layout.item_setting_list_edit_note_info_material,
                null,
        false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvText = view.findViewById(R.id.tv_text);
        viewHolder.tvSubtext = view.findViewById(R.id.tv_subtext);

        // A null item leaves the texts empty and the row without a click listener.
        if(settingListItem != null) {
            viewHolder.tvText.setText(settingListItem.getText());
            viewHolder.tvSubtext.setText(settingListItem.getSubText());
            setItemClickListener( settingListItem, view.findViewById(R.id.ll_container));
        }
        return view;
    }


    /**
     * Captures the item so every click passes that same instance to onListItemClicked.
     */
    private void setItemClickListener( final SettingListItem settingListItem, View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemListClick.onListItemClicked(settingListItem);
            }
        });
    }

    /**
     * A container tap toggles the switch, which fires onCheckedChanged; whether the user taps the
     * row or the switch itself, the new state is stored in the item before the listener runs, so
     * listeners read isState() for the value.
     */
    private void setSwitchItemListener( final SettingListItem settingListItem,final View container){
        final SwitchCompat switchCompat ;
        switchCompat = container.findViewById(R.id.switch_view);
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchCompat.setChecked(!switchCompat.isChecked());
            }
        });

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingListItem.setState(isChecked);
                onItemListClick.onListItemClicked(settingListItem);
            }
        });

    }



    /**
     * Receives the SettingListItem behind a clicked row or toggled switch; for switches its state
     * is already updated.
     */
    public interface OnItemListClick{
        void onListItemClicked(SettingListItem settingListItem);
    }

}
