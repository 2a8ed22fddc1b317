/*
 * Builds one settings-list row View per SettingListItem, picking a layout by the item's type and
 * tagging the row with the item's id. Click and switch listeners are taken from the Context passed
 * in, and only when it implements the matching interface. One-line and two-line rows report their
 * id to OnSettingListClickListener when tapped. Switch rows toggle their switch on a tap, and
 * every change of the switch reports the id and new state to OnSettingSwitchChangeStateListener.
 * createView stores the item in a field that the private create methods then read.
 */
package com.taldevo.nimbusnote.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

@Deprecated
public class SettingListItemFactory {

    public interface OnSettingListClickListener {
        void onClick(int id);
    }

    public interface OnSettingSwitchChangeStateListener {

        abstract void onSwitchChanged(int id, boolean isChecked);
    }

    private LayoutInflater inflater;
    private OnSettingListClickListener settingListClickListener;
    private OnSettingSwitchChangeStateListener passSwitchChangeStateListener;
    private SettingListItem settingListItem;
    private View stubView;
    private Handler handler;
    private final int ON_CLICK_EVENT = 911;
    private final int ON_SWITCH_CHANGED_EVENT = 912;

    /**
     * Tappable rows need the context to implement OnSettingListClickListener and switch rows need
     * OnSettingSwitchChangeStateListener, since their handlers call these listeners directly.
     */
    public SettingListItemFactory(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (context instanceof OnSettingListClickListener)
            settingListClickListener = (OnSettingListClickListener) context;
        if (context instanceof OnSettingSwitchChangeStateListener)
            this.passSwitchChangeStateListener = (OnSettingSwitchChangeStateListener) context;
        initStubView(context);
    }

    private void initStubView(Context context) {
        stubView = new View(context);
    }

    /**
     * A type that matches none of the four cases leaves the result null.
     */
    public View createView(SettingListItem settingListItem) {
        this.settingListItem = settingListItem;
        View view = null;
        switch (settingListItem.getType()) {
            case SEPARATOR:
                view = createSeparatorView();
                break;
            case ONE_LINE:
                view = createOneLineView();
                break;
            case TWO_LINE:
                view = createTwoLineView();
                break;
            case SWITCH_ITEM:
                view = createSwitchView();
                break;
        }
        return view;
    }

    private View createSeparatorView() {
        // With a null root the layout's root view is returned unattached, so the true flag has no
        // effect.
        View view = inflater.inflate(R.layout.item_setting_list_separator_material, null, true);
        TextView textView = view.findViewById(R.id.tv_text);
        textView.setText(settingListItem.getText());
        // Separators get the tag but no click listener.
        view.setTag(settingListItem.getId());
        return view;
    }

    private View createOneLineView() {
        View view = inflater.inflate(R.layout.item_setting_list_single_line_material, null, true);
        TextView textView = view.findViewById(R.id.tv_text);
        textView.setText(settingListItem.getText());
        view.setTag(settingListItem.getId());
        onListClick(view);
        return view;
    }

    private View createTwoLineView() {
        View view = inflater.inflate(R.layout.item_setting_list_two_lines_material, null, true);
        TextView textView = view.findViewById(R.id.tv_text);
        textView.setText(this.settingListItem.getText());
        textView = view.findViewById(R.id.tv_subtext);
        textView.setText(this.settingListItem.getSubText());
        view.setTag(this.settingListItem.getId());
        onListClick(view);
        return view;
    }

    private View createSwitchView() {
        View view = inflater.inflate(R.layout.item_setting_list_switch_line_material, null, true);
        TextView textView = view.findViewById(R.id.tv_text);
        textView.setText(settingListItem.getText());
        textView = view.findViewById(R.id.tv_subtext);
        textView.setText(settingListItem.getSubText());
        SwitchCompat switchView = view.findViewById(R.id.switch_view);
        // The saved state is applied before onSwitchChanged attaches its listener, so setting it
        // reports no change.
        initSwitchViewState(switchView, settingListItem);
        view.setTag(settingListItem.getId());
        onSwitchClick(view, switchView);
        onSwitchChanged(settingListItem.getId(), switchView);
        return view;
    }

    private void initSwitchViewState(SwitchCompat sC, SettingListItem sLI) {
        sC.setChecked(sLI.isState());
    }

    private void onListClick(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the item id set by the create method, turned to text and parsed
                // back to an int.
                settingListClickListener.onClick(Integer.parseInt(String.valueOf(v.getTag())));
            }
        });
    }

    private void onSwitchClick(final View rippleView, final SwitchCompat switchCompat) {
        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling here fires the checked-change listener, so a tap on the row and a tap
                // on the switch both reach onSwitchChanged.
                switchCompat.setChecked(!switchCompat.isChecked());
            }
        });
    }

    private void onSwitchChanged(final int id, SwitchCompat switchView) {
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passSwitchChangeStateListener.onSwitchChanged(id, isChecked);
            }
        });
    }
}
