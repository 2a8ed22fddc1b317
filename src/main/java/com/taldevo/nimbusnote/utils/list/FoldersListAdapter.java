/*
 * Shows a folder tree as an expandable flat list of GroupItem rows. The backing list holds only
 * the visible rows: tapping a row's arrow inserts that folder's subfolders right after it, or
 * removes them recursively. getView indents each row by its folder level, and sort reorders the
 * same list by the comparator that Account.SORT_FOLDER_TYPE selects. insert and remove go through
 * ArrayAdapter while other methods read groupItems directly, which works because ArrayAdapter
 * keeps the very list passed to the constructor.
 */
package com.taldevo.nimbusnote.utils.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.utils.Comparators.FolderListItemSort19Comparator;
import com.taldevo.nimbusnote.utils.Comparators.FolderListItemSort91Comparator;
import com.taldevo.nimbusnote.utils.Comparators.FolderListItemSortAZComparator;
import com.taldevo.nimbusnote.utils.Comparators.FolderListItemSortZAComparator;

import java.util.ArrayList;
import java.util.Collections;

public class FoldersListAdapter extends ArrayAdapter<GroupItem> {

    private Context context;
    private ArrayList<GroupItem> groupItems;
    private LayoutInflater inflater;

    public FoldersListAdapter(Context context, ArrayList<GroupItem> folders){
        super(context, R.layout.item_folders_list_material, folders);
        this.context = context;
        this.groupItems = folders;
        inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The listener below captures this item and this position, so it is set again on every
        // bind to follow recycled rows.
        final GroupItem groupItem = groupItems.get(position);
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_folders_list_material, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.llContainer = convertView.findViewById(R.id.ll_container);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_text);
            viewHolder.tvCount = convertView.findViewById(R.id.tv_subtext);
            viewHolder.ivArrow = convertView.findViewById(R.id.iv_arrow_item_folders_list);

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An expanded item collapses and removes its visible descendants; a collapsed one
                // expands and inserts only its direct subfolders.
                if(groupItem.isClicked()){
                    groupItem.setClicked(false);
                    removeSubFoldersFolder(groupItem);
                    notifyDataSetChanged();
                }
                else{
                    groupItem.setClicked(true);
                    // The captured position is the row being expanded, so its subfolders start at
                    // position + 1.
                    addSubFolders(groupItem, position);
                    notifyDataSetChanged();
                }

            }
        });

        if(groupItem != null) {
            viewHolder.tvTitle.setText(groupItem.getGroupFolder().getTitle());
            viewHolder.tvCount.setText(groupItem.getGroupFolder().getCount());
            // The margin is in pixels: root rows use 5dp and deeper rows use level*30+5 dp, each
            // times the screen density plus 1, then truncated. For example, level 2 at density 2.0
            // gives 65*2.0+1 = 131 px.
            int margin = 0;
            if(groupItem.getGroupFolder().getLevel() == 0){
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.folder_list_root_holo_light));
                margin = (int) (5 * context.getResources().getDisplayMetrics().density + 1.0f);
            }else{
                convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.folder_list_subfolder_holo_light));
                margin = (int) ((groupItem.getGroupFolder().getLevel() * 30 + 5) * context.getResources()
                        .getDisplayMetrics().density + 1.0f);
            }
            // The cast requires the container's parent to be a LinearLayout; with any other parent
            // it throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.llContainer.getLayoutParams();
            layoutParams.leftMargin = margin;
            viewHolder.llContainer.setLayoutParams(layoutParams);
            // The arrow shows only for folders that have subfolders; otherwise it is INVISIBLE,
            // which keeps its layout space.
            if(groupItem.getSubFolders().size() > 0){
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
                if(groupItem.isClicked()) viewHolder.ivArrow.setImageResource(R.drawable.ic_content_subup);
                else viewHolder.ivArrow.setImageResource(R.drawable.ic_content_subdown);
            }
            else viewHolder.ivArrow.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return groupItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the folder's numeric id rather than the position, so they stay with the
        // folder as rows move.
        return groupItems.get(position).getGroupFolder().getId();
    }

    /**
     * Each subfolder goes one slot after the previous one, so expanding the row at 3 with
     * subfolders A and B puts A at 4 and B at 5; grandchildren are not added.
     */
    public void addSubFolders(GroupItem folder, int position){
        for(GroupItem subFolder: folder.getSubFolders()){
            position++;
            insert(subFolder, position);
        }
    }

    public void removeSubFoldersFolder(GroupItem folder){
        for(GroupItem subFolder: folder.getSubFolders()){
            // Only subfolders whose parent id equals this folder's global id are removed. Each one
            // is marked collapsed and its own descendants are removed by the recursive call;
            // remove leaves the list unchanged for items that are not shown.
            if(folder.getGroupFolder().getGlobalId().equals(subFolder.getGroupFolder().getParentId())){
                subFolder.setClicked(false);
                remove(subFolder);
                removeSubFoldersFolder(subFolder);
            }
        }
    }

    /**
     * Scans every visible row and asks each row whose global id equals the folder's parent id to
     * drop the folder from its subfolders; groupItems itself is not changed here.
     */
    public void removeFolderFromParent(GroupItem folder){
        for(int i = 0; i < groupItems.size(); i++){
            GroupItem groupItem = groupItems.get(i);
            if(groupItem.getGroupFolder().getGlobalId().equals(folder.getGroupFolder().getParentId())){
                groupItems.get(i).deleteSubfolders(folder);
            }
        }
    }

    /**
     * The sort covers every row, expanded subfolders included, without regard to parent grouping.
     * A type other than 1 to 4 leaves the order as it is but still refreshes the view.
     */
    public void sort(){
        if(Account.SORT_FOLDER_TYPE == 1){
            Collections.sort(groupItems, new FolderListItemSortAZComparator());
        }
        else if(Account.SORT_FOLDER_TYPE == 2){
            Collections.sort(groupItems, new FolderListItemSortZAComparator());
        }
        else if(Account.SORT_FOLDER_TYPE == 3){
            Collections.sort(groupItems, new FolderListItemSort19Comparator());
        }
        else if(Account.SORT_FOLDER_TYPE == 4){
            Collections.sort(groupItems, new FolderListItemSort91Comparator());
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views in its tag, so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        LinearLayout llContainer;
        TextView tvTitle;
        TextView tvCount;
        ImageView ivArrow;
    }
}
