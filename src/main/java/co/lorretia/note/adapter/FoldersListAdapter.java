/*
 * Shows a folder tree as one flat list: expanding a folder inserts its direct subfolders right
 * after its row, and collapsing removes all its descendants recursively. swapItems chooses between
 * two modes. A non-blank search query gives a flat result list bound with parent paths (view type
 * 0). Otherwise the tree list (view type 1) gets the trash folder appended, and the expand state
 * saved from the old rows is re-applied. Each FolderObj carries its expanded flag in isClicked,
 * and its level, notesCount and subfoldersCount are loaded from folderObjDao on bind when they
 * hold -1, then cached on the object.
 */
package co.lorretia.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.adapter.base.SelectionViewHolder;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.view.collapse_text_view.CollapseTextView;

import com.selvotro.cropper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoldersListAdapter extends SelectableRecyclerAdapter<SelectionViewHolder, FolderObj> {

    /**
     * Maps folder globalId to its expanded flag. onSaveState rebuilds it from the current rows and
     * onRestoreState reads it back after the list is replaced.
     */
    private Map<String, Boolean> states = new HashMap<>();

    /**
     * Chosen once from the theme in the constructor; getFolderIcoRes falls back to folderIcoRes
     * for white or unknown colors.
     */
    private int trashIcoRes;
    private int folderIcoRes;

    /**
     * Set by swapItems and read by getItemViewType, so every row in the list shares one view type
     * per mode.
     */
    private boolean isInSearchMode;
    private ScrollTrashToTopListener scrollTrashToTopListener;

    public FoldersListAdapter(Context context) {
        super(context);

        boolean darkTheme = ThemeUtils.isDarkTheme();
        trashIcoRes = darkTheme ? R.drawable.ic_delete_ligt_24px : R.drawable.ic_delete_dark_24px;
        folderIcoRes = darkTheme ? R.drawable.ic_folder_light_16px : R.drawable.ic_folder_dark_16px;
    }


    /**
     * In search mode the rows are shown as given, with no trash row and no restored state. In tree
     * mode the expand state is saved from the old rows, the trash folder is appended, the device
     * flags are refreshed and the saved expansion is re-applied before a full refresh.
     */
    public void swapItems(Context context, String searchQuery, List<FolderObj> folders) {
        isInSearchMode = StringUtils.isNotEmptyWithTrim(searchQuery);
        if (isInSearchMode) {
            items = folders;
            notifyDataSetChanged();
        } else {
            // Must run before items is replaced, because it reads isClicked from the rows being
            // thrown away.
            onSaveState();

            items = folders;

            // Adds to the caller's list itself, so folders must be a modifiable list.
            items.add(getTrashFolder());

            initSelectMode(context);
            onRestoreState();
        }
    }

    private FolderObj getTrashFolder() {
        return folderObjDao.getTrashFolder();
    }

    /**
     * Inserts the parent's subfolders directly after the parent's current row, so they appear
     * nested beneath it in list order.
     */
    private void addSubfolders(FolderObj parentFolder) {
        List<FolderObj> subFolders = folderObjDao.getSubFoldersLite(parentFolder.realmGet$globalId());

        int parentFolderPos = getItemPosition(parentFolder);
        if (subFolders.size() > 0) {
            items.addAll(parentFolderPos + 1, subFolders);
        }
    }

    /**
     * Collapses each child and recurses before removing it, so grandchildren leave first. For
     * example, with A expanded to B and B expanded to C, calling this for A removes C, then B. The
     * position is looked up after the recursion because earlier removals shift indices.
     */
    private void removeSubfolders(FolderObj folderObj) {
        List<FolderObj> subFolders = getSubfolders(folderObj);

        if (subFolders.size() > 0) {
            for (FolderObj subFolder : subFolders) {
                if (subFolder == null) continue;

                subFolder.isClicked = false;

                removeSubfolders(subFolder);

                int pos = getItemPosition(subFolder);

                if (pos != -1) {
                    items.remove(pos);
                }

            }
        }
    }

    /**
     * Linear search by globalId rather than by reference, so a different object with the same id
     * still matches. Returns -1 for null or an absent item.
     */
    private int getItemPosition(FolderObj item) {
        int pos = -1;

        if (item == null) return pos;

        for (int i = 0; i < items.size(); i++) {
            FolderObj it = items.get(i);
            if (it.realmGet$globalId().equals(item.realmGet$globalId())) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Returns only direct children that are currently in items, matched by parentId, in list
     * order.
     */
    private List<FolderObj> getSubfolders(FolderObj parentFolder) {
        List<FolderObj> subFolders = new ArrayList<>();

        for (FolderObj item : items) {
            if (item.realmGet$parentId().equals(parentFolder.realmGet$globalId())) {
                subFolders.add(item);
            }
        }

        return subFolders;
    }

    /**
     * Expands every ancestor of the folder so that the folder becomes visible. An ancestor is
     * expanded only if its row is already in items when its id is processed, and rows inserted by
     * an earlier ancestor count because items.size() is re-read on every pass. No notify call is
     * made here.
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
     * globalId must be in the list, since getItem receives the position found for it. Only the
     * folder's own row is notified; the inserted subfolder rows are not announced here.
     */
    public void expandFolder(String globalId) {
        FolderObj folder = getItem(getItemByGlobalId(globalId));

        Logger.d("expandFolder", "folder:" + folder.getTitle());
        if (!folder.isClicked) {
            folder.isClicked = true;
            int position = getItemPosition(folder);
            if (position != -1) {
                notifyItemChanged(position);
                addSubfolders(folder);
            }
        }
    }

    /**
     * Marks every parent of the selected folder as expanded in states, so the selection stays
     * reachable after onRestoreState. If the selected id is no longer found by the dao, the
     * selection is cleared instead.
     */
    private void saveExpandParentFolder(String globalId, Map<String, Boolean> states) {
        List<String> result = new ArrayList<>();

        if (getItemCount() > 0) {

            FolderObj folder = folderObjDao.get(globalId);
            if (folder == null) {
                selection = null;
            } else {
                folderObjDao.fillFolderParents(folder.realmGet$globalId(), folder.level, result);

                for (String res : result) {
                    states.put(res, true);
                }
            }
        }
    }


    private void makeFolderLevelMargin(TextView v, FolderObj folder) {
        v.setText(makeMarginStrings(folder.level));
    }

    /**
     * Indents with six spaces per level; level 2 gives twelve spaces, and 0 or a negative level
     * gives an empty string.
     */
    private String makeMarginStrings(int level) {
        if (level <= 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append("      ");
        }
        return sb.toString();
    }

    /**
     * Chooses the word form by count: 1 uses text_note_count, 2 to 4 use text_4_notes_count, and 5
     * or more use text_notes_count. For example, 3 gives "3 " followed by text_4_notes_count. A
     * count of 0 writes an empty string, which onBindViewHolder uses to hide the view.
     */
    private void setFolderNotesCountStrLine(TextView v, FolderObj folderObj) {
        if (folderObj.notesCount == -1) {
            folderObj.notesCount = folderObjDao.getFolderNotTempNotesCount(folderObj.realmGet$globalId());
        }

        Context context = v.getContext();
        String tmp = "";
        if (folderObj.notesCount > 0) {
            if (folderObj.notesCount == 1) {
                tmp += folderObj.notesCount + " " + context.getString(R.string.text_note_count);
            } else if (folderObj.notesCount > 1 && folderObj.notesCount < 5) {
                tmp += folderObj.notesCount + " " + context.getString(R.string.text_4_notes_count);
            } else {
                tmp += folderObj.notesCount + " " + context.getString(R.string.text_notes_count);
            }
        }
        v.setText(tmp);
    }

    /**
     * Appends to the text already in the view, the notes count, joining with ", " when that text
     * is non-empty. It must therefore run after setFolderNotesCountStrLine on the same view. The
     * count ranges are 1, 2 to 4 and 5 or more, as for notes.
     */
    private void setTrashFoldersStrLine(TextView tvSubfolders, FolderObj folderObj) {

        if (folderObj.subfoldersCount == -1) {
            folderObj.subfoldersCount = folderObjDao.getFolderSubfoldersCount(folderObj.realmGet$globalId());
        }

        Context context = tvSubfolders.getContext();

        String tmp = tvSubfolders.getText().toString();
        if (folderObj.subfoldersCount > 0) {
            if (!tmp.equals("")) tmp += ", ";
            if (folderObj.subfoldersCount == 1) {
                tmp += folderObj.subfoldersCount + " " + context.getString(R.string.text_folder);
            } else if (folderObj.subfoldersCount > 1 && folderObj.subfoldersCount < 5) {
                tmp += folderObj.subfoldersCount + " " + context.getString(R.string.text_4_folders);
            } else {
                tmp += folderObj.subfoldersCount + " " + context.getString(R.string.text_folders);
            }

        }

        tvSubfolders.setText(tmp);
    }

    /**
     * Same append rules as the trash line but with subfolder wording. It also fills
     * subfoldersCount, which onBindViewHolder reads afterwards to decide whether the arrow is
     * shown.
     */
    private void setFolderSubfoldersStrLine(TextView tvSubfolders, FolderObj folderObj) {

        if (folderObj.subfoldersCount == -1) {
            folderObj.subfoldersCount = folderObjDao.getFolderSubfoldersCount(folderObj.realmGet$globalId());
        }

        Context context = tvSubfolders.getContext();
        String tmp = tvSubfolders.getText().toString();
        if (folderObj.subfoldersCount > 0) {
            if (!tmp.equals("")) tmp += ", ";
            if (folderObj.subfoldersCount == 1) {
                tmp += folderObj.subfoldersCount + " " + context.getString(R.string.text_subfolder);
            } else if (folderObj.subfoldersCount > 1 && folderObj.subfoldersCount < 5) {
                tmp += folderObj.subfoldersCount + " " + context.getString(R.string.text_4_subfolders);
            } else {
                tmp += folderObj.subfoldersCount + " " + context.getString(R.string.text_subfolders);
            }

        }

        tvSubfolders.setText(tmp);
    }

    @Override
    public int getItemViewType(int position) {
        if (isInSearchMode) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * View type 0 inflates the search row layout and any other type inflates the tree row layout.
     */
    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            return new SearchFolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.bvblogic.nimbusnote.R.layout.folders_list_search_item, parent, false));
        } else {
            return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.bvblogic.nimbusnote.R.layout.folders_list_item, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(SelectionViewHolder holder, FolderObj item, int position) {
        // Search rows show a title, a colored icon and the parent path, which is hidden when the
        // folder has no parents.
        if (holder instanceof SearchFolderViewHolder) {
            SearchFolderViewHolder vh = (SearchFolderViewHolder) holder;

            vh.tvTitle.setText(item.getTitle());

            vh.ivIco.setImageResource(getFolderIcoRes(item.getColorInt()));

            if (item.getParentsList().size() > 0) {
                vh.tvFullParentPath.setText(item.getParentsList());
                vh.tvFullParentPath.setVisibility(View.VISIBLE);
            } else {
                vh.tvFullParentPath.setVisibility(View.GONE);
            }

            onItemClickListener(vh, item);
            onItemLongClickListener(vh, item);

        } else {
            FoldersListAdapter.FolderViewHolder vh = (FoldersListAdapter.FolderViewHolder) holder;

            if (item != null) {

                // The trash row stays in items and keeps its adapter position even while it is
                // hidden.
                if (isTrashFolder(item) && !WorkSpaceManager.canManageThrash()) {
                    vh.itemView.setVisibility(View.GONE);
                } else {
                    vh.itemView.setVisibility(View.VISIBLE);
                }

                vh.tvTitle.setText(item.getTitle());

                // Reset because holders are recycled; only rows with level above 0 write an indent
                // back, so without this a top-level row could keep an old indent.
                vh.tvStub.setText("");

                // Order matters: the notes count is written first and the subfolder part is
                // appended to it, then the visibility check below reads the combined text.
                setFolderNotesCountStrLine(vh.tvCount, item);

                if (isTrashFolder(item)) {
                    setTrashFoldersStrLine(vh.tvCount, item);
                } else {
                    setFolderSubfoldersStrLine(vh.tvCount, item);
                }

                if (isTrashFolder(item)) {
                    vh.ivIco.setImageResource(trashIcoRes);
                } else {
                    vh.ivIco.setImageResource(getFolderIcoRes(item.getColorInt()));
                }

                if (vh.tvCount.getText().toString().isEmpty()) {
                    vh.tvCount.setVisibility(View.GONE);
                } else {
                    vh.tvCount.setVisibility(View.VISIBLE);
                }

                // A level of -1 means not loaded yet; it is fetched once and cached on the item.
                if (item.level == -1) {
                    item.level = folderObjDao.getFolderLevel(item.realmGet$globalId());
                }

                // Nested rows get an indent and a hidden divider, while top-level rows show the
                // divider.
                if (item.level > 0) {
                    makeFolderLevelMargin(vh.tvStub, item);
                    vh.divider.setVisibility(View.INVISIBLE);
                } else {
                    vh.divider.setVisibility(View.VISIBLE);
                }

                // subfoldersCount was filled by the line builder above, so it is no longer -1
                // here.
                if (item.subfoldersCount > 0) {
                    vh.ivArrow.setVisibility(View.VISIBLE);

                    if (item.isClicked) {
                        vh.ivArrow.setImageResource(R.drawable.ic_content_subup);
                    } else {
                        vh.ivArrow.setImageResource(R.drawable.ic_content_subdown);
                    }

                } else {
                    vh.ivArrow.setVisibility(View.INVISIBLE);
                }


                // Toggles expansion. Collapsing removes all descendants and expanding inserts the
                // direct children; a full refresh follows either way because positions shift. When
                // the trash row is expanded, the listener receives its position after insertion.
                vh.ivArrow.setOnClickListener((e) -> {
                    if (item.isClicked) {
                        item.isClicked = false;
                        int pos = getItemPosition(item);
                        if (pos != -1) {
                            removeSubfolders(item);
                        }

                        notifyDataSetChanged();
                    } else {
                        item.isClicked = true;
                        int pos = getItemPosition(item);
                        if (pos != -1) {
                            addSubfolders(item);
                            if ("trash".equals(item.realmGet$globalId())) {
                                if (scrollTrashToTopListener != null) {
                                    scrollTrashToTopListener.scrollToTrashTop(getItemPosition(item));
                                }
                            }
                        }

                        notifyDataSetChanged();
                    }
                });

                onItemClickListener(vh, item);
                onItemLongClickListener(vh, item);
            }
        }
    }

    /**
     * Maps each known folder color to a colored icon. White and any unlisted color keep the
     * theme-based default.
     */
    private int getFolderIcoRes(int color) {

        int icoRes = folderIcoRes;

        switch (color) {
            case NoteObj.COLOR_WHITE_INT:
                icoRes = folderIcoRes;
                break;
            case NoteObj.COLOR_RED_INT:
                icoRes = R.drawable.ic_folder_red_24px;
                break;
            case NoteObj.COLOR_BLUE_INT:
                icoRes = R.drawable.ic_folder_blue_24px;
                break;
            case NoteObj.COLOR_YELLOW_INT:
                icoRes = R.drawable.ic_folder_yellow_24px;
                break;
            case NoteObj.COLOR_GREEN_INT:
                icoRes = R.drawable.ic_folder_green_24px;
                break;
            case NoteObj.COLOR_VIOLET_INT:
                icoRes = R.drawable.ic_folder_pink_24px;
                break;
            case NoteObj.COLOR_ORANGE_INT:
                icoRes = R.drawable.ic_folder_orange_24px;
                break;
            case NoteObj.COLOR_NAVY_BLUE_INT:
                icoRes = R.drawable.ic_folder_dark_blue_24px;
                break;
        }

        return icoRes;
    }

    /**
     * The trash folder is recognised only by its globalId being "trash".
     */
    private boolean isTrashFolder(FolderObj item) {
        return "trash".equals(item.realmGet$globalId());
    }

    @Override
    protected boolean withTopMargin() {
        return !isIgnoreTopMargin();
    }

    /**
     * Records every row's expanded flag, then adds the selected folder's parents as expanded, so
     * those entries can override a collapsed flag.
     */
    public void onSaveState() {

        states = new HashMap<>();

        for (FolderObj folder : items) {
            if (folder != null) {
                states.put(folder.realmGet$globalId(), folder.isClicked);
            }
        }

        saveExpandParentFolder(selection, states);
    }

    /**
     * Walks items by index while addSubfolders inserts rows after the current one, so the inserted
     * children are reached later in the same loop. For example, with A and its child B both saved
     * as expanded, A inserts B, then B's turn inserts B's children. A full refresh is issued even
     * when nothing was restored.
     */
    private void onRestoreState() {
        if (states != null && states.size() > 0 && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null) {
                    try {
                        if (states.containsKey(items.get(i).realmGet$globalId())) {
                            boolean isClicked = states.get(items.get(i).realmGet$globalId());
                            items.get(i).isClicked = isClicked;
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
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row with a matching globalId; its subfolder rows stay in the list.
     */
    public void remove(FolderObj folderObj) {
        for (FolderObj item : items) {
            if (item.realmGet$globalId().equals(folderObj.realmGet$globalId())) {
                items.remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Ids equal positions, and the base adapter forces stable ids on, so a row's id changes
     * whenever rows above it are inserted or removed.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }


    /**
     * Tree row holder; selection highlighting and click listeners attach to llContainer.
     */
    class FolderViewHolder extends SelectionViewHolder {

        ImageView ivIco;
        LinearLayout llContainer;
        LinearLayout llRoot;
        TextView tvStub;
        TextView tvTitle;
        TextView tvCount;

        ImageButton ivArrow;
        View divider;

        FolderViewHolder(View itemView) {
            super(itemView);

            ivIco = itemView.findViewById(com.bvblogic.nimbusnote.R.id.iv_ico);
            llContainer = itemView.findViewById(com.bvblogic.nimbusnote.R.id.ll_container);
            tvStub = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_stub);
            tvTitle = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_text);
            tvCount = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_subtext);
            ivArrow = itemView.findViewById(com.bvblogic.nimbusnote.R.id.iv_arrow_item_folders_list);
            divider = itemView.findViewById(com.bvblogic.nimbusnote.R.id.divider);
            llRoot = itemView.findViewById(com.bvblogic.nimbusnote.R.id.ll_root);
        }

        @Override
        public View getSelectionView() {
            return llContainer;
        }
    }

    /**
     * Search row holder; tv_subtext is bound as a CollapseTextView holding the parent path instead
     * of counts.
     */
    class SearchFolderViewHolder extends SelectionViewHolder {

        ImageView ivIco;
        LinearLayout llContainer;
        LinearLayout llRoot;
        TextView tvStub;
        TextView tvTitle;
        CollapseTextView tvFullParentPath;

        ImageButton ivArrow;
        View divider;

        public SearchFolderViewHolder(View itemView) {
            super(itemView);

            ivIco = itemView.findViewById(com.bvblogic.nimbusnote.R.id.iv_ico);
            llContainer = itemView.findViewById(com.bvblogic.nimbusnote.R.id.ll_container);
            tvStub = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_stub);
            tvTitle = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_text);
            tvFullParentPath = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_subtext);
            ivArrow = itemView.findViewById(com.bvblogic.nimbusnote.R.id.iv_arrow_item_folders_list);
            divider = itemView.findViewById(com.bvblogic.nimbusnote.R.id.divider);
            llRoot = itemView.findViewById(com.bvblogic.nimbusnote.R.id.ll_root);
        }

        @Override
        public View getSelectionView() {
            return llContainer;
        }
    }

    public void setScrollTrashToTopListener(ScrollTrashToTopListener scrollTrashToTopListener) {
        this.scrollTrashToTopListener = scrollTrashToTopListener;
    }

    /**
     * Receives the trash row's position after the trash folder has been expanded.
     */
    public interface ScrollTrashToTopListener {
        void scrollToTrashTop(int position);
    }
}
