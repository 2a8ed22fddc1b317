/*
 * Drives a toolbar spinner for choosing a folder filter. The closed header shows the current
 * folder's title, and the drop-down lists FolderToolbarObj rows, optionally headed by an all-notes
 * row whose global id is the sentinel "ALL_NOTES". The constructor builds the first rows and hands
 * them to setItems, which may prepend that row and stores the rows without a data notification.
 * setItems then records the current folder through setCurrentFolderAsHeader, the only step here
 * that calls notifyDataSetChanged. Both the header text and the selection highlight read
 * currFolder, so it must be set before views are bound.
 */
package co.lorretia.note.adapter;

import ablack13.hierarchy_adapter.ListViewHierarchyAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.adapter.beans.FolderToolbarObj;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.tables.FolderObj;

import com.selvotro.cropper.R;

import java.util.ArrayList;
import java.util.List;

public class ToolbarFolderNotesListAdapter extends ListViewHierarchyAdapter<FolderToolbarObj, ToolbarFolderNotesListAdapter.ViewHolder> implements
        ListViewHierarchyAdapter.DropDownViewHolderSupport<FolderToolbarObj, ToolbarFolderNotesListAdapter.DropDownViewHolder> {

    private FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();

    /**
     * Localized all-notes label and theme-dependent icons, resolved once in the constructor, so a
     * later theme change is not reflected by this adapter instance.
     */
    private String allNotesTextStr;
    private int allNotesIco;
    private int folderIco;

    /**
     * Global id of the selected folder, or "ALL_NOTES" when none is selected; it is never null
     * once setItems has run.
     */
    private String currFolder;
    /**
     * When true, setItems prepends the all-notes row whatever the current folder is.
     */
    private boolean needAllNotesItem;

    /**
     * A single view type, since the header and drop-down holders are created without looking at
     * viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * constructor
     *
     * @param context
     * @param currFolder    - folder global id
     * @param isFolderShown
     */
    public ToolbarFolderNotesListAdapter(Context context, String currFolder, boolean isFolderShown) {
        super(context);
        needAllNotesItem = isFolderShown;
        allNotesTextStr = App.getGlobalAppContext().getString(R.string.text_all_notes);
        boolean dark = ThemeUtils.isDarkTheme();
        allNotesIco = dark ? R.drawable.ic_note_dark_16px : R.drawable.ic_note_light_16px;
        folderIco = dark ? R.drawable.ic_folder_light_16px : R.drawable.ic_folder_dark_16px;

        List<FolderToolbarObj> folderToolbarObjList = new ArrayList<>();
        // Worked cases for the list that ends up stored. An existing folder with isFolderShown
        // true gives [ALL_NOTES, folder]. An unknown non-null id with isFolderShown false gives
        // [ALL_NOTES] from the branch below. An unknown non-null id with isFolderShown true gives
        // [ALL_NOTES] from setItems. The row is never added twice, because the second branch
        // requires needAllNotesItem to be false.
        FolderObj folderObj = folderObjDao.get(currFolder);
        if (folderObj != null) {
            folderToolbarObjList.add(FolderToolbarObj.convertFromFolderObj(folderObj, 0, "root"));
        } else if (currFolder != null && !needAllNotesItem) {
            folderToolbarObjList.add(0, FolderToolbarObj.create(App.getGlobalAppContext().getString(R.string.text_all_notes), 0, "ALL_NOTES", "root"));
        }

        setItems(currFolder, folderToolbarObjList);
    }

    public void setCurrentFolderAsHeader(String currentFolderGlobalId) {
        // Null maps to the "ALL_NOTES" sentinel, so the all-notes row matches in isInSelection and
        // the equality checks against currFolder need no null guard.
        this.currFolder = currentFolderGlobalId != null ? currentFolderGlobalId : "ALL_NOTES";
        notifyDataSetChanged();
    }

    /**
     * Prepends the all-notes row for a null current folder or when needAllNotesItem is set. The
     * passed list is modified in place with add(0, …), so callers must pass a mutable list.
     */
    public void setItems(String currentFolderGlobalId, List<FolderToolbarObj> folderToolbarObjList) {
        if (currentFolderGlobalId == null || needAllNotesItem) {
            folderToolbarObjList.add(0, FolderToolbarObj.create(allNotesTextStr, 0, "ALL_NOTES", "root"));
        }
        super.setItemsWithoutDataNotify(folderToolbarObjList);
        setCurrentFolderAsHeader(currentFolderGlobalId);
    }


    /**
     * Returns the index of the row whose globalId matches. It falls back to 0, the first row, when
     * the id names no stored folder or no row matches.
     */
    public int getItemPosition(String currentFolderGlobalId) {
        int pos = 0;
        FolderObj folderObj = folderObjDao.get(currentFolderGlobalId);
        if (folderObj != null) {
            for (int i = 0; i < getItems().size(); i++) {
                FolderToolbarObj note = getItem(i);
                if (note.globalId.equals(currentFolderGlobalId)) {
                    pos = i;
                    break;
                }
            }
            return pos;
        } else {
            return pos;
        }
    }

    /**
     * Ignores position: the header always shows the current folder looked up by id, and falls back
     * to the all-notes label when the lookup returns null.
     */
    @Override
    public void onBindHierarchyViewHolder(ViewHolder viewHolder, int position) {
        FolderObj currFolderObj = folderObjDao.get(currFolder);
        viewHolder.tvText.setText(currFolderObj != null ? currFolderObj.getTitle() : allNotesTextStr);
    }

    @Override
    public ViewHolder onCreateHierarchyViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.bvblogic.nimbusnote.R.layout.toolbar_spinner_item_notes_list_fragment_material, parent, false));
    }

    @Override
    public void onBindDropDownHierarchyViewHolder(DropDownViewHolder viewHolder, int position) {
        FolderToolbarObj item = getItem(position);
        if (item != null) {
            viewHolder.tvTitle.setText(item.title);
            viewHolder.llRoot.setSelected(isInSelection(item));

            // The all-notes row gets its own icon and no divider. Folder rows show a divider only
            // when their parent key is "root".
            if (item.globalId.equals("ALL_NOTES")) {
                viewHolder.ivIco.setImageResource(allNotesIco);
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.ivIco.setImageResource(folderIco);
                int visible = item.getParentKey().equals("root") ? View.VISIBLE : View.GONE;
                viewHolder.divider.setVisibility(visible);
            }
        }
    }

    private boolean isInSelection(FolderToolbarObj item) {
        return item.globalId.equals(currFolder);
    }

    @Override
    public DropDownViewHolder onCreateDropDownHierarchyViewHolder(ViewGroup parent, int viewType) {
        return new DropDownViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.bvblogic.nimbusnote.R.layout.toolbar_spinner_first_item_drop_folder_notes_list_fragment_material, parent, false));
    }


    class ViewHolder extends HierarchyViewHolder {

        private TextView tvText;

        public ViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(com.bvblogic.nimbusnote.R.id.text1);
        }

        /**
         * Each of these three methods returns 0 rather than a view id; the header layout is bound
         * only through tvText.
         */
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

    public static class DropDownViewHolder extends DropDownHierarchyViewHolder {

        private TextView tvTitle;
        private ImageView ivIco;
        private View divider;
        private LinearLayout llRoot;

        public DropDownViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_text);
            ivIco = itemView.findViewById(com.bvblogic.nimbusnote.R.id.iv_ico);
            divider = itemView.findViewById(com.bvblogic.nimbusnote.R.id.divider);
            llRoot = itemView.findViewById(com.bvblogic.nimbusnote.R.id.ll_root);
        }

        @Override
        public int getMarginViewId() {
            // Drop-down rows, unlike the header holder, supply real view ids here: the margin
            // view, the icon as the leveling view, and the content container.
            return com.bvblogic.nimbusnote.R.id.view_margin;
        }

        @Override
        public int getLevelingViewId() {
            return com.bvblogic.nimbusnote.R.id.iv_ico;
        }

        @Override
        public int getRelativeLayoutContentViewId() {
            return com.bvblogic.nimbusnote.R.id.rl_content;
        }
    }
}
