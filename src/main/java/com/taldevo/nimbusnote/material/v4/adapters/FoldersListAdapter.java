/*
 * Drives a folder list with two modes: a flat result list while a search query is set, and
 * otherwise a tree in which each expanded folder has its subfolders inserted right after it, with
 * the trash folder appended last. swapItems takes new data: it records each folder's expanded flag
 * by global id, swaps the list, forces the selected folder's ancestors open, then re-expands rows
 * by loading children through folderObjDao. Binding fills cached counts and levels on each
 * FolderObj lazily, and each row's arrow expands or collapses its subtree in place.
 */
package com.taldevo.nimbusnote.material.v4.adapters;

import ablack13.blackhole_core.utils.Logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.ui.views.collapse_text_view.CollapseTextView;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoldersListAdapter extends SelectableRecyclerAdapter<SelectionViewHolder, FolderObj> {
    /**
     * Set by swapItems from the query. It picks the row type for every row and decides whether the
     * tree steps run.
     */
    private boolean isInSearchMode;

    /**
     * Both icon ids are chosen once in the constructor from the current theme, so a theme change
     * only takes effect with a new adapter.
     */
    private int folderIcoRes;
    private int trashIcoRes;

    public FoldersListAdapter(Context context) {
        super(context);

        boolean isDarkTheme = ThemeUtils.isDarkTheme();
        trashIcoRes = isDarkTheme ? R.drawable.ic_delete_ligt_24px : R.drawable.ic_delete_dark_24px;
        folderIcoRes = isDarkTheme ? R.drawable.ic_folder_light_16px : R.drawable.ic_folder_dark_16px;
    }

    /**
     * A query of only whitespace counts as no search, so the tree view is used.
     */
    public void swapItems(Context context, String searchQuery, List<FolderObj> newItems) {
        isInSearchMode = StringUtils.isNotEmptyWithTrim(searchQuery);

        // This runs before items is replaced, so it reads isClicked from the objects shown so far.
        // It also forces every ancestor of the current selection to expanded, so the selected
        // folder stays visible.
        Map<String, Boolean> savedState = onSaveState();

        items = newItems;

        // Search results are shown flat: there is no trash row, no expanding and no restored
        // state.
        if (isInSearchMode) {
            notifyDataSetChanged();
            return;
        }

        // The ancestors of the selection are marked again now that the new items are in place.
        saveExpandParentFolder(selection, savedState);

        // The trash row is added before the state is restored, so its saved expanded flag can
        // reinsert its subfolders too.
        items.add(getTrashFolder());
        initSelectMode(context);

        onRestoreState(savedState);
    }

    private FolderObj getTrashFolder() {
        return folderObjDao.getTrashFolder();
    }

    /**
     * Inserts the children from the store directly after the parent's current index, so they
     * render beneath it. Callers set isClicked before calling this, and must refresh the list
     * afterwards.
     */
    private void addSubfolders(FolderObj folder) {
        List<FolderObj> subfolders = folderObjDao.getSubFoldersLite(folder.realmGet$globalId());
        int folderPosition = getItemPosition(folder);
        if (subfolders.size() > 0) {
            items.addAll(folderPosition + 1, subfolders);
        }
    }

    /**
     * Finds direct children by parentId among the shown items, marks each collapsed and removes
     * its own descendants before removing the child itself. This clears the whole subtree at any
     * depth. Folders not currently in items are not touched.
     */
    private void removeSubfolders(FolderObj obj) {
        List<FolderObj> list = getSubfolders(obj);
        if (list.size() > 0) {
            for (FolderObj folderObj : list) {
                if (folderObj != null) {
                    folderObj.isClicked = false;
                    removeSubfolders(folderObj);//in cycle recursive
                    int folderObjPosition = getItemPosition(folderObj);
                    if (folderObjPosition != -1) {
                        items.remove(folderObjPosition);
                    }
                }
            }
        }
    }

    /**
     * Matches by global id rather than by object identity, so a fresh copy of a folder still finds
     * its row. Returns -1 for null or for a folder that is not shown.
     */
    private int getItemPosition(FolderObj folder) {
        if (folder != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).realmGet$globalId().equals(folder.realmGet$globalId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private List<FolderObj> getSubfolders(FolderObj obj) {
        List<FolderObj> result = new ArrayList<>();
        for (FolderObj folderObj : items) {
            if (folderObj.realmGet$parentId().equals(obj.realmGet$globalId())) {
                result.add(folderObj);
            }
        }
        return result;
    }

    /**
     * Walks the ancestor ids from fillParentTree and expands each matching row that is collapsed.
     * An ancestor is found only if its row is already in items when its id comes up, because the
     * scan looks only at the rows present at that moment.
     */
    public void expandHierarchyForFolder(String folderGlobalId) {
        ArrayList<String> parentIds = new ArrayList<>();
        folderObjDao.fillParentTree(folderGlobalId, parentIds);
        for (String parentId : parentIds) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getSelectionId().equals(parentId) && !items.get(i).isClicked) {
                    items.get(i).isClicked = true;
                    addSubfolders(items.get(i));
                }
            }
        }
    }

    /**
     * Rows already expanded are left alone. Otherwise the flag is set, the row is redrawn for its
     * arrow, and then its children are inserted below it.
     */
    public void expandFolder(String folderId) {
        int position = getItemByGlobalId(folderId);
        FolderObj folder = getItem(position);
        Logger.d("expandFolder", "folder:" + folder.getTitle());
        if (!folder.isClicked) {
            folder.isClicked = true;
            int itemPosition = getItemPosition(folder);
            if (itemPosition != -1) {
                notifyItemChanged(itemPosition);
                addSubfolders(folder);
            }
        }
    }

    /**
     * If the selected id is no longer in the store, the selection is cleared. Otherwise every
     * ancestor of the selected folder is put into the state map as expanded, overwriting any
     * collapsed flag, so the selected row ends up visible. Nothing happens while the adapter has
     * no items.
     */
    private void saveExpandParentFolder(String globalId, Map<String, Boolean> state) {
        if (getItemCount() > 0) {
            FolderObj folderObj = folderObjDao.get(globalId);

            if (folderObj == null) {
                selection = null;
            } else {
                List<String> list = new ArrayList<>();
                folderObjDao.fillFolderParents(folderObj.realmGet$globalId(), folderObj.level, list);
                for (String s : list) {
                    state.put(s, true);
                }
            }
        }
    }

    private void makeFolderLevelMargin(TextView tv, FolderObj item) {
        tv.setText(makeMarginStrings(item.level));
    }

    /**
     * Builds six spaces per level to indent the row: level 2 gives 12 spaces. Level 0 or any
     * negative level gives an empty string.
     */
    private String makeMarginStrings(int level) {
        int count = level;
        String marginString = "";
        if (count == 0) {
            marginString = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                sb.append("      ");
            }
            marginString = sb.toString();
        }
        return marginString;
    }

    /**
     * A count of -1 means the count is not loaded yet. The stored count is then cached on the item
     * so later binds skip the query. This method replaces the view's text, and the subfolder or
     * trash methods append to it, so it must run first. The word form depends on the count: 1 uses
     * the singular string, 2 to 4 use the text_4 string, and 5 or more use the plural one. For
     * example, 3 notes gives "3 " plus text_4_notes_count. A count of 0 leaves the text empty.
     */
    private void setFolderNotesCountStrLine(TextView tv, FolderObj item) {
        if (item.notesCount == -1) {
            item.notesCount = folderObjDao.getFolderNotTempNotesCount(item.realmGet$globalId());
        }
        Context context = tv.getContext();
        String tempString = "";
        if (item.notesCount > 0) {
            if (item.notesCount == 1) {
                tempString = item.notesCount + " " + context.getString(R.string.text_note_count);
            } else if (item.notesCount > 1 && item.notesCount < 5) {
                tempString = item.notesCount + " " + context.getString(R.string.text_4_notes_count);
            } else {
                tempString = item.notesCount + " " + context.getString(R.string.text_notes_count);
            }
        }
        tv.setText(tempString);
    }

    /**
     * Appends to the notes text already set in the view, with ", " between them when both are
     * present. For example, 2 notes and 1 folder give the notes part, ", " and then "1 " plus
     * text_folder. It uses the same 1, 2 to 4 and 5+ word forms, with the trash's own folder
     * strings.
     */
    private void setTrashFoldersStrLine(TextView view, FolderObj item) {
        if (item.subfoldersCount == -1) {
            item.subfoldersCount = folderObjDao.getFolderSubfoldersCount(item.realmGet$globalId());
        }
        Context context = view.getContext();
        String tempString = view.getText().toString();
        if (item.subfoldersCount > 0) {
            if (!tempString.equals("")) {
                tempString += ", ";
            }
            if (item.subfoldersCount == 1) {
                tempString += item.subfoldersCount + " " + context.getString(R.string.text_folder);
            } else if (item.subfoldersCount > 1 && item.subfoldersCount < 5) {
                tempString += item.subfoldersCount + " " + context.getString(R.string.text_4_folders);
            } else {
                tempString += item.subfoldersCount + " " + context.getString(R.string.text_folders);
            }
        }
        view.setText(tempString);
    }

    /**
     * Works the same way as the trash version but uses the subfolder strings. It also caches
     * subfoldersCount, which onBindViewHolder reads afterwards to decide whether to show the
     * arrow.
     */
    private void setFolderSubfoldersStrLine(TextView view, FolderObj item) {
        if (item.subfoldersCount == -1) {
            item.subfoldersCount = folderObjDao.getFolderSubfoldersCount(item.realmGet$globalId());
        }
        Context context = view.getContext();
        String tempString = view.getText().toString();
        if (item.subfoldersCount > 0) {
            if (!tempString.equals("")) {
                tempString += ", ";
            }
            if (item.subfoldersCount == 1) {
                tempString += item.subfoldersCount + " " + context.getString(R.string.text_subfolder);
            } else if (item.subfoldersCount > 1 && item.subfoldersCount < 5) {
                tempString += item.subfoldersCount + " " + context.getString(R.string.text_4_subfolders);
            } else {
                tempString += item.subfoldersCount + " " + context.getString(R.string.text_subfolders);
            }
        }
        view.setText(tempString);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type for the current mode: 0 for search rows and 1 for tree rows.
        // Changing the mode therefore needs a full refresh.
        return isInSearchMode ? 0 : 1;
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectionViewHolder result;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0: //SEARCH_FOLDER_ITEM
                result = new SearchFolderViewHolder(inflater.inflate(R.layout.folders_list_search_item, parent, false));
                break;
            default: //HIERARCHY_FOLDER_ITEM
                result = new FolderViewHolder(inflater.inflate(R.layout.folders_list_item, parent, false));
        }

        return result;
    }

    /**
     * Holders are recycled, so each bind resets every view it touches. For example, the indent
     * stub is cleared before it may be filled again.
     */
    @Override
    public void onBindViewHolder(SelectionViewHolder holder, FolderObj item, int position) {
        if (holder instanceof SearchFolderViewHolder) {
            SearchFolderViewHolder searchHolder = (SearchFolderViewHolder) holder;
            searchHolder.tvTitle.setText(item.getTitle());
            searchHolder.ivIco.setImageResource(getFolderIcoRes(item.getColorInt()));
            if (item.getParentsList().size() > 0) {
                searchHolder.tvFullParentPath.setText(item.getParentsList());
                searchHolder.tvFullParentPath.setVisibility(View.VISIBLE);
            } else {
                searchHolder.tvFullParentPath.setVisibility(View.GONE);
            }

            onItemClickListener(searchHolder, item);
            onItemLongClickListener(searchHolder, item);
        } else {
            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
            if (item != null) {
                folderViewHolder.tvTitle.setText(item.getTitle());
                folderViewHolder.tvStub.setText("");//clear if margin added
                setFolderNotesCountStrLine(folderViewHolder.tvCount, item);

                if (isTrashFolder(item)) {
                    setTrashFoldersStrLine(folderViewHolder.tvCount, item);
                } else {
                    setFolderSubfoldersStrLine(folderViewHolder.tvCount, item);
                }
                if (isTrashFolder(item)) {
                    folderViewHolder.ivIco.setImageResource(trashIcoRes);
                } else {
                    folderViewHolder.ivIco.setImageResource(getFolderIcoRes(item.getColorInt()));
                }

                // Hidden when neither count added any text, so a row with no notes and no
                // subfolders takes up no space for the subtitle.
                if (folderViewHolder.tvCount.getText().toString().isEmpty()) {
                    folderViewHolder.tvCount.setVisibility(View.GONE);
                } else {
                    folderViewHolder.tvCount.setVisibility(View.VISIBLE);
                }
                // The level is loaded lazily like the counts. Rows below the top level are
                // indented and have their divider made invisible, which keeps the row height.
                if (item.level == -1) {
                    item.level = folderObjDao.getFolderLevel(item.realmGet$globalId());
                }
                if (item.level > 0) {
                    makeFolderLevelMargin(folderViewHolder.tvStub, item);
                    folderViewHolder.divider.setVisibility(View.INVISIBLE);
                } else {
                    folderViewHolder.divider.setVisibility(View.VISIBLE);
                }

                // subfoldersCount was filled by the string methods above during this same bind.
                // The arrow shows up or down from isClicked.
                if (item.subfoldersCount > 0) {
                    folderViewHolder.ivArrow.setVisibility(View.VISIBLE);
                    if (item.isClicked) {
                        folderViewHolder.ivArrow.setImageResource(R.drawable.ic_content_subup);
                    } else {
                        folderViewHolder.ivArrow.setImageResource(R.drawable.ic_content_subdown);
                    }
                } else {
                    folderViewHolder.ivArrow.setVisibility(View.INVISIBLE);
                }

                // The lambda captures the item, not the position, so the row index is looked up
                // again at click time because earlier inserts or removals may have moved it. The
                // whole list is refreshed because a subtree of any size was added or removed.
                folderViewHolder.ivArrow.setOnClickListener(view -> {
                    if (item.isClicked) {
                        item.isClicked = false;
                        int position1 = getItemPosition(item);
                        if (position1 != -1) {
                            removeSubfolders(item);
                        }
                        notifyDataSetChanged();
                    } else {
                        item.isClicked = true;
                        int position1 = getItemPosition(item);
                        if (position1 != -1) {
                            addSubfolders(item);
                            // Once the trash is expanded, the listener, if one is set, gets the
                            // trash row's position so the host can scroll it to the top. Without a
                            // listener nothing scrolls.
                            if ("trash".equals(item.realmGet$globalId())) {
                                if (scrollTrashToTopListener != null) {
                                    scrollTrashToTopListener.scrollToTrashTop(getItemPosition(item));
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                });

                onItemClickListener(folderViewHolder, item);
                onItemLongClickListener(folderViewHolder, item);
            }
        }
    }

    /**
     * A few fixed color values select a colored folder drawable. Zero and every other value keep
     * the theme's default folder icon.
     */
    private int getFolderIcoRes(int colorInt) {
        int result = folderIcoRes;
        switch (colorInt) {
            case -154055: {
                result = R.drawable.ic_folder_orange_24px;
                break;
            }
            case -1223596: {
                result = R.drawable.ic_folder_red_24px;
                break;
            }
            case -341713: {
                result = R.drawable.ic_folder_yellow_24px;
                break;
            }
            case -12409355: {
                result = R.drawable.ic_folder_blue_24px;
                break;
            }
            case -11177049: {
                result = R.drawable.ic_folder_dark_blue_24px;
                break;
            }
            case -7617718: {
                result = R.drawable.ic_folder_green_24px;
                break;
            }
            case -5005861: {
                result = R.drawable.ic_folder_pink_24px;
                break;
            }
            case 0://NO_COLOR
            {
                result = folderIcoRes;
                break;
            }
            default: {
                break;
            }
        }
        return result;
    }

    private boolean isTrashFolder(FolderObj folderObj) {
        return "trash".equals(folderObj.realmGet$globalId());
    }

    @Override
    protected boolean withTopMargin() {
        // Top margin is applied exactly when it is not set to be ignored.
        return !isIgnoreTopMargin();
    }

    /**
     * Must run while items still holds the old rows, since it reads their expanded flags. Null
     * rows are skipped, and the selected folder's ancestors are then forced to expanded.
     */
    private Map<String, Boolean> onSaveState() {
        Map<String, Boolean> savedStates = new HashMap<>();
        for (FolderObj item : items) {
            if (item != null) {
                savedStates.put(item.realmGet$globalId(), item.isClicked);
            }
        }
        saveExpandParentFolder(selection, savedStates);
        return savedStates;
    }

    /**
     * Loops by index while addSubfolders inserts children just after index i. Those children are
     * reached later in the same loop, so their saved flags cascade and reopen nested levels. The
     * list is refreshed even when there is nothing to restore.
     */
    private void onRestoreState(Map<String, Boolean> restoreState) {
        if (restoreState != null && restoreState.size() > 0) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null) {
                        try {
                            if (restoreState.containsKey(items.get(i).realmGet$globalId())) {
                                boolean savedState = restoreState.get(items.get(i).realmGet$globalId());
                                items.get(i).isClicked = savedState;
                                if (items.get(i).isClicked) {
                                    addSubfolders(items.get(i));
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row with a matching global id. The break is needed because the list
     * was changed during the for-each loop, and iterating further would fail.
     */
    public void remove(FolderObj object) {
        for (FolderObj folderObj : items) {
            if (folderObj.realmGet$globalId().equals(object.realmGet$globalId())) {
                items.remove(folderObj);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Has the same views as the tree holder, but the subtext is a collapsible text that shows the
     * folder's parent path instead of counts.
     */
    class SearchFolderViewHolder extends SelectionViewHolder {
        ImageView ivIco;
        LinearLayout llContainer;
        TextView tvStub;
        TextView tvTitle;
        CollapseTextView tvFullParentPath;
        ImageButton ivArrow;
        View divider;
        LinearLayout llRoot;

        public SearchFolderViewHolder(View itemView) {
            super(itemView);
            ivIco = itemView.findViewById(R.id.iv_ico);
            llContainer = itemView.findViewById(R.id.ll_container);
            tvStub = itemView.findViewById(R.id.tv_stub);
            tvTitle = itemView.findViewById(R.id.tv_text);
            tvFullParentPath = itemView.findViewById(R.id.tv_subtext);
            ivArrow = itemView.findViewById(R.id.iv_arrow_item_folders_list);
            divider = itemView.findViewById(R.id.divider);
            llRoot = itemView.findViewById(R.id.ll_root);
        }

        @Override
        public View getSelectionView() {
            return llContainer;
        }
    }

    class FolderViewHolder extends SelectionViewHolder {

        ImageView ivIco;
        LinearLayout llContainer;
        TextView tvStub;
        TextView tvTitle;
        TextView tvCount;
        ImageButton ivArrow;
        View divider;
        LinearLayout llRoot;

        FolderViewHolder(View itemView) {
            super(itemView);
            ivIco = itemView.findViewById(R.id.iv_ico);
            llContainer = itemView.findViewById(R.id.ll_container);
            tvStub = itemView.findViewById(R.id.tv_stub);
            tvTitle = itemView.findViewById(R.id.tv_text);
            tvCount = itemView.findViewById(R.id.tv_subtext);
            ivArrow = itemView.findViewById(R.id.iv_arrow_item_folders_list);
            divider = itemView.findViewById(R.id.divider);
            llRoot = itemView.findViewById(R.id.ll_root);
        }

        @Override
        public View getSelectionView() {
            return llContainer;
        }
    }

    /**
     * Lets the host scroll the list when the trash folder is expanded. It receives the trash row's
     * index at that moment.
     */
    public interface ScrollTrashToTopListener {
        void scrollToTrashTop(int itemPosition);
    }

    private ScrollTrashToTopListener scrollTrashToTopListener;

    public void setScrollTrashToTopListener(ScrollTrashToTopListener scrollTrashToTopListener) {
        this.scrollTrashToTopListener = scrollTrashToTopListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's index, so it does not follow a folder when rows shift after
        // expanding, collapsing or removing.
        return position;
    }
}
