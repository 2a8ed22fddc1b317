/*
 * Drives a toolbar spinner whose closed view shows the current folder title and whose dropdown
 * lists folders plus an optional All Notes entry. The constructor seeds the list with the current
 * folder, or with an All Notes entry when the folder can't be found. setItems may then prepend an
 * All Notes entry before storing the list and choosing the header. currFolder holds the selected
 * id, with the marker "ALL_NOTES" standing for All Notes; the header title and the dropdown
 * highlight are both derived from it. getItemPosition maps a folder id back to its index for the
 * spinner.
 */
package com.taldevo.nimbusnote.material.v4.adapters;

import ablack13.hierarchy_adapter.ListViewHierarchyAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.beans.FolderToolbarObj;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that represents current folder in Toolbar as hierarchy with dropdown-to-selection function.
 * On createing new, you must specify two args. First is currFolderId that must be marked as selected in dropdown list.
 * Second is needAllNotesItem that show dropdown with the "All Notes" item.
 *
 */
public class ToolbarFolderNotesListAdapter
        extends ListViewHierarchyAdapter<FolderToolbarObj, ToolbarFolderNotesListAdapter.ViewHolder>
        implements ListViewHierarchyAdapter.DropDownViewHolderSupport<FolderToolbarObj, ToolbarFolderNotesListAdapter.DropDownViewHolder> {

    private FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();

    /**
     * Text and icons are chosen once at construction from resources and the current theme.
     */
    private String allNotesTextStr;
    private int allNotesIco;
    private int folderIco;
    /**
     * Selected folder id, or "ALL_NOTES" when there is none; compared with each item's globalId.
     */
    private String currFolder;
    /**
     * When true, setItems always puts an All Notes entry at index 0.
     */
    private boolean needAllNotesItem;

    public ToolbarFolderNotesListAdapter(Context context, String currFolderId, boolean needAllNotesItem) {
        super(context);

        this.needAllNotesItem = needAllNotesItem;

        allNotesTextStr = App.getGlobalAppContext().getString(R.string.text_all_notes);

        boolean isDark = ThemeUtils.isDarkTheme();
        allNotesIco = isDark ? R.drawable.ic_note_dark_16px : R.drawable.ic_note_light_16px;
        folderIco = isDark ? R.drawable.ic_folder_light_16px : R.drawable.ic_folder_dark_16px;

        List<FolderToolbarObj> items = new ArrayList<>();

        // first item is the current folder, or "All Notes" when the folder isn't found
        FolderObj currentFolderObj = folderObjDao.get(currFolderId);
        // When no folder is found for currFolderId, the first item becomes an All Notes entry.
        // It is added here only when setItems will not prepend one at index 0.
        if (currentFolderObj == null) {
            // An unknown id "abc" with needAllNotesItem false gives [All Notes] from this branch.
            // A null id or needAllNotesItem true adds nothing here, and setItems supplies index 0
            // instead, so this branch yields one entry, not two.
            if (currFolderId != null && !needAllNotesItem)
                items.add(0, FolderToolbarObj.create(App.getGlobalAppContext().getString(R.string.text_all_notes), 0, "ALL_NOTES", "root"));
        } else {
            // A found folder becomes an item at level 0 under the "root" key; with
            // needAllNotesItem it ends up at index 1 after setItems.
            items.add(FolderToolbarObj.convertFromFolderObj(currentFolderObj, 0, "root"));
        }

        setItems(currFolderId, items);
    }

    /**
     * <p>Set params that will show current folder name in static view at Toolbar spinner
     *
     * @param newCurrFolderId current folder globalId.
     */
    public void setCurrentFolderAsHeader(String newCurrFolderId) {
        // Mapping null to the marker lets isInSelection highlight the All Notes item, whose
        // globalId is that same marker.
        currFolder = newCurrFolderId == null ? "ALL_NOTES" : newCurrFolderId;
        notifyDataSetChanged();
    }

    public void setItems(String newCurrFolderId, List<FolderToolbarObj> items) {
        // The list passed in is modified in place, so it must support add(0, ...).
        if (newCurrFolderId == null || needAllNotesItem) {
            // add "All Notes" obj to the list
            items.add(0, FolderToolbarObj.create(allNotesTextStr, 0, "ALL_NOTES", "root"));
        }

        // The list is stored without a notification; setCurrentFolderAsHeader below issues the
        // single notifyDataSetChanged.
        super.setItemsWithoutDataNotify(items);

        setCurrentFolderAsHeader(newCurrFolderId);
    }

    public int getItemPosition(String currFolderId) {
        // Returns 0 both for an id with no folder in the DAO and for a folder missing from the
        // list, so callers fall back to the first item.
        int pos = 0;
        if (folderObjDao.get(currFolderId) != null) {
            for (int i = 0; i < getItems().size(); i++)
                if (getItem(i).globalId.equals(currFolderId))
                    return i;
        }
        return pos;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindHierarchyViewHolder(ViewHolder holder, int position) {
        // The header ignores position and always shows currFolder. It falls back to the All Notes
        // text whenever the DAO finds no folder for that id.
        FolderObj currentFolderObj = folderObjDao.get(currFolder);
        holder.tvText.setText(currentFolderObj != null ? currentFolderObj.getTitle() : allNotesTextStr);
    }

    @Override
    public ViewHolder onCreateHierarchyViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbar_spinner_item_notes_list_fragment_material, parent, false));
    }

    @Override
    public void onBindDropDownHierarchyViewHolder(DropDownViewHolder holder, int position) {
        FolderToolbarObj model = getItem(position);
        if (model != null) {
            holder.tvTitle.setText(model.title);
            holder.llRoot.setSelected(isInSelection(model));
            // The All Notes entry gets the notes icon and no divider. Folders get the folder icon,
            // with a divider only when their parent key is "root".
            if (model.globalId.equals("ALL_NOTES")) {
                holder.ivIco.setImageResource(allNotesIco);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.ivIco.setImageResource(folderIco);
                holder.divider.setVisibility(model.getParentKey().equals("root") ? View.VISIBLE : View.GONE);
            }
        }
    }

    private boolean isInSelection(FolderToolbarObj model) {
        return model.globalId.equals(currFolder);
    }

    @Override
    public DropDownViewHolder onCreateDropDownHierarchyViewHolder(ViewGroup parent, int viewType) {
        return new DropDownViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbar_spinner_first_item_drop_folder_notes_list_fragment_material, parent, false));
    }

    /**
     * The closed header view returns 0 for all three view ids, whereas the dropdown holder returns
     * real ids from its layout.
     */
    class ViewHolder extends ListViewHierarchyAdapter.HierarchyViewHolder {
        private TextView tvText;

        public ViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.text1);
        }

        @Override
        public int getMarginViewId() {
            return 0;
        }

        @Override
        public int getLevelingViewId() {
            return 0;
        }

        @Override
        public int getRelativeLayoutContentViewId() {
            return 0;
        }
    }

    /**
     * Returns the ids of the margin, icon and content views in the dropdown layout to the
     * hierarchy base class.
     */
    public static class DropDownViewHolder extends ListViewHierarchyAdapter.DropDownHierarchyViewHolder {
        private TextView tvTitle;
        private ImageView ivIco;
        private View divider;
        private LinearLayout llRoot;

        public DropDownViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_text);
            ivIco = itemView.findViewById(R.id.iv_ico);
            divider = itemView.findViewById(R.id.divider);
            llRoot = itemView.findViewById(R.id.ll_root);
        }

        @Override
        public int getMarginViewId() {
            return R.id.view_margin;
        }

        @Override
        public int getLevelingViewId() {
            return R.id.iv_ico;
        }

        @Override
        public int getRelativeLayoutContentViewId() {
            return R.id.rl_content;
        }
    }

}
