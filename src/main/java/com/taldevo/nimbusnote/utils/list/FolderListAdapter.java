/*
 * Binds a flat list of FolderListItem objects to folder rows and narrows them with a title search.
 * getView reuses rows through a ViewHolder that keeps the two text views plus the bound item's id
 * and dates. filter swaps the list that getCount, getItem and getView read, then refreshes the
 * view. Since those three methods are overridden, the list held by the ArrayAdapter superclass is
 * no longer the one shown once filter has assigned a new list.
 */
package com.taldevo.nimbusnote.utils.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.utils.FolderListItem;

import java.util.ArrayList;
import java.util.Collections;

public class FolderListAdapter extends ArrayAdapter<FolderListItem> {
    private LayoutInflater inflater;
    private ArrayList<FolderListItem> folderList;
    /**
     * Starts as the same reference as folderList, and filter always begins again from it.
     */
    private ArrayList<FolderListItem> tmpFolderList;
    public class ViewHolder {
        TextView tvTitle;
        TextView tvCount;
        String tagId;
        String tagDateAdded;
        String tagDateUpdated;
    }

    public FolderListAdapter(Context context, ArrayList<FolderListItem> folders) {
        super(context, R.layout.item_folders_list_material, folders);
        this.folderList = folders;
        this.tmpFolderList = folders;
        inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return folderList.size();
    }

    @Override
    public FolderListItem getItem(int position) {
        return folderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever filtering changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; otherwise the holder in its tag
        // is reused, so every recycled view must come from this adapter.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_folders_list_material, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_text);
            viewHolder.tvCount = convertView.findViewById(R.id.tv_subtext);

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        FolderListItem folderListItem = folderList.get(position);
        // A null entry leaves a recycled row showing its earlier contents.
        if(folderListItem != null) {
            viewHolder.tagId = folderListItem.getId();
            viewHolder.tvTitle.setText(folderListItem.getTitle());
            viewHolder.tvCount.setText(folderListItem.getCount());
            viewHolder.tagDateAdded = folderListItem.getDateAdded();
            viewHolder.tagDateUpdated = folderListItem.getDateUpdated();
        }
        return convertView;
    }

    // No sort order is applied here; the list is only refreshed.
    public void sort(){
        if(Account.SORT_FOLDER_TYPE == 1){

        }
        else if(Account.SORT_FOLDER_TYPE == 2){

        }
        else if(Account.SORT_FOLDER_TYPE == 3){

        }
        else if(Account.SORT_FOLDER_TYPE == 4){

        }
        notifyDataSetChanged();
    }

    public void filter(String charText){
        Log.d("MyLOg", "tempTags count: " + tmpFolderList.size());
        // Each call starts from the full list, so successive searches do not narrow one another.
        folderList = tmpFolderList;

        // Null or empty text shows the full list again.
        if(charText==null || charText.equals("")){
            Collections.copy(folderList, tmpFolderList);
            notifyDataSetChanged();
        } else{
            charText = charText.toLowerCase();
            ArrayList<FolderListItem> arraylist = new ArrayList<>();
            for(FolderListItem tag : folderList){
                // Matching is a case-insensitive substring test using the default locale: "wo"
                // matches "Work" and "Homework" but not "Notes".
                if(tag.getTitle().toLowerCase().indexOf(charText)>-1 ){
                    arraylist.add(tag);
                }
            }
            // The filtered copy becomes what the view reads, and tmpFolderList is left for the
            // next call.
            folderList = arraylist;
            notifyDataSetChanged();

        }
    }
}
