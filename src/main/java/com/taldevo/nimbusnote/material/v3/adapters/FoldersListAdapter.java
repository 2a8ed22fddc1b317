package com.taldevo.nimbusnote.material.v3.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.ArrayList;

/**
 * The 3.x folder tree list: the expandable folder adapter, with a row's click and long click handed
 * to a listener, the open folders read back, and its rows replaced when the list is reloaded.
 */
public class FoldersListAdapter extends com.taldevo.nimbusnote.utils.list.FoldersListAdapter {

    private OnFolderListClickListener clickListener;

    public FoldersListAdapter(Context context, ArrayList<GroupItem> folders, OnFolderListClickListener listener) {
        super(context, folders);
        this.clickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final GroupItem groupItem = getItem(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(groupItem);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onLongClick(groupItem);
                return true;
            }
        });
        return view;
    }

    /**
     * The global ids of the folders shown opened, in list order.
     */
    public ArrayList<String> getAllOpenFolders() {
        ArrayList<String> openFolders = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            GroupItem groupItem = getItem(i);
            if (groupItem.isClicked()) {
                openFolders.add(groupItem.getGroupFolder().getGlobalId());
            }
        }
        return openFolders;
    }

    /**
     * Shows these rows in place of the current ones.
     */
    public void setGroupItems(ArrayList<GroupItem> groupItems) {
        ArrayList<GroupItem> items = new ArrayList<>(groupItems);
        clear();
        addAll(items);
    }

    public interface OnFolderListClickListener {
        void onClick(GroupItem item);

        void onLongClick(GroupItem item);
    }
}
