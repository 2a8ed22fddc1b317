/*
 * Lists quick-note widget options, each row showing an icon, a label and a checkbox, and reports
 * taps to a listener as the item's id plus the checked state the tap asks for. A running count of
 * checked items starts from the value passed to the constructor and is adjusted on each tap. On
 * phones that count is held between 1 and 4: a tap that would leave the range is undone and the
 * checkbox is set back. On an accepted tap only the listener is told; the adapter leaves the
 * item's checked flag as it was.
 */
package com.taldevo.nimbusnote.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.beans.QuickNoteWidgetListItem;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;

import java.util.List;

public class QuickNoteWidgetListAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private boolean isTablet;
    /**
     * Number of checked items across the list, seeded by the caller and changed only by taps in
     * setOnClick.
     */
    private int checkedItems;
    private Context context;

    private List<QuickNoteWidgetListItem> listItems;
    private OnCheckboxStateListener checkboxStateListener;

    private class ViewHolder {
        ImageView ivIco;
        TextView tvLabel;
        CheckBox checkBox;
        LinearLayout llContainer;
    }
    
    public QuickNoteWidgetListAdapter(Context context,
                                      int checkedItems,
                                      List<QuickNoteWidgetListItem> items,
                                      OnCheckboxStateListener onCheckboxStateListener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.checkedItems = checkedItems;
        listItems = items;
        checkboxStateListener = onCheckboxStateListener;
        isTablet = DeviceUtils.isTablet(context);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public QuickNoteWidgetListItem getItem( int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.widget_quick_note_list_item, null, false);
            viewHolder.ivIco = convertView.findViewById(R.id.ic_icon);
            viewHolder.tvLabel = convertView.findViewById(R.id.tv_label);
            viewHolder.checkBox = convertView.findViewById(com.taldevo.backup.R.id.checkbox);
            viewHolder.llContainer = convertView.findViewById(R.id.ll_container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final QuickNoteWidgetListItem item = listItems.get(position);

        if (item != null) {
            viewHolder.ivIco.setImageResource(item.getIco());
            viewHolder.tvLabel.setText(item.getLabel());
            viewHolder.checkBox.setChecked(item.isChecked());
            // The listener is attached on every bind so a recycled row acts on the item it
            // currently shows.
            setOnClick(item, viewHolder);
        }
        return convertView;
    }

    private void setOnClick(final QuickNoteWidgetListItem item, final ViewHolder viewHolder) {
        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = !item.isChecked();
                // Example on a phone with 4 checked: tapping an unchecked row gives 5, which is
                // undone to 4, the checkbox is forced off and the listener is not called. With 1
                // checked, unchecking it gives 0, which is undone to 1 and the checkbox forced on.
                // Tablets skip both limits.
                int delta = isChecked ? 1 : -1;
                checkedItems += delta;
                // On phones between 1 and 4 items must stay checked
                if ((!isTablet && checkedItems > 4)) {
                    checkedItems--;
                    viewHolder.checkBox.setChecked(false);
                } else if (!isTablet && checkedItems < 1) {
                    checkedItems++;
                    viewHolder.checkBox.setChecked(true);
                } else {
                    // Neither the item nor the checkbox view is changed on this path; the listener
                    // receives the new state instead.
                    checkboxStateListener.checkboxStateChanged(item.getId(), isChecked);
                }
            }
        });
    }


    /**
     * Receives the item's getId() value and the checked state the tap requests.
     */
    public interface OnCheckboxStateListener {
        void checkboxStateChanged(int id, boolean state);
    }
}
