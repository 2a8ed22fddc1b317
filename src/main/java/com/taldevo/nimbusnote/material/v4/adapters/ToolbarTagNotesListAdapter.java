/*
 * Drives a toolbar spinner for tags in which each item is a plain string: a tag title or the
 * localized All Notes text. The constructor seeds the list with the current tag title, or with the
 * All Notes text when no such tag exists. setItems may then prepend All Notes before storing the
 * list and setting the header. currTag holds the selected string; the header shows it and the
 * dropdown highlights the row whose text equals it. All Notes is identified by its display text
 * rather than by a separate key, so every check against it is a plain string match.
 */
package com.taldevo.nimbusnote.material.v4.adapters;

import ablack13.blackhole_core.adapters.ViewHolderSupportBaseAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that represents current tag in Toolbar as hierarchy with dropdown-to-selection function.
 * On createing new, you must specify two args. First is currTagTitle that must be marked as selected in dropdown list.
 * Second is needAllNotesItem that show dropdown with the "All Notes" item.
 *
 */
public class ToolbarTagNotesListAdapter
        extends ViewHolderSupportBaseAdapter<String, ToolbarTagNotesListAdapter.ViewHolder>
        implements ViewHolderSupportBaseAdapter.DropDownViewHolderSupport<String, ToolbarTagNotesListAdapter.DropDownViewHolder> {

    private TagObjDao tagObjDao = DaoProvider.getTagObjDao();

    private int allNotesIco;
    private int tagIco;
    private String allNotesTextStr;
    /**
     * Selected entry as display text; a null title is stored as the All Notes text.
     */
    private String currTag;
    private boolean needAllNotesItem;

    public ToolbarTagNotesListAdapter(String currTagTitle, boolean needAllNotesItem) {
        // Starts with an empty list, which setItems at the end of the constructor replaces.
        super(new ArrayList<>());

        boolean isDark = ThemeUtils.isDarkTheme();
        allNotesIco = isDark ? R.drawable.ic_note_dark_16px : R.drawable.ic_note_light_16px;
        this.needAllNotesItem = needAllNotesItem;
        tagIco = isDark ? R.drawable.ic_tag_light_16px : R.drawable.ic_tag_dark_16px;
        allNotesTextStr = App.getGlobalAppContext().getString(R.string.text_all_notes);

        List<String> items = new ArrayList<>();

        // first item is the current tag, or "All Notes" when the tag isn't found
        TagObj currentTagObj = tagObjDao.get(currTagTitle);
        // An unknown tag yields the All Notes text as the first item, unless setItems prepends it
        // at index 0.
        if (currentTagObj == null) {
            // An unknown title "work" with needAllNotesItem false gives [All Notes]. A null title
            // or needAllNotesItem true leaves the list empty here, and setItems adds the text at
            // index 0 instead.
            if (currTagTitle != null && !needAllNotesItem)
                items.add(allNotesTextStr);
        } else {
            items.add(currTagTitle);
        }

        setItems(currTagTitle, items);
    }

    public void setCurrentTagAsHeader(String newCurrTagTitle) {
        currTag = newCurrTagTitle == null
                ? allNotesTextStr
                : newCurrTagTitle;
        notifyDataSetChanged();
    }

    public void setItems(String newCurrTagTitle, List<String> items) {
        // Modifies the caller's list in place. With needAllNotesItem true and tag "work", the
        // result is [All Notes, work].
        if (newCurrTagTitle == null || needAllNotesItem) {

            // add all notes obj to list
            items.add(0, allNotesTextStr);
        }

        // The list is stored without a notification; setCurrentTagAsHeader issues the one
        // notifyDataSetChanged.
        super.setItemsWithoutDataNotify(items);

        setCurrentTagAsHeader(newCurrTagTitle);
    }

    @Override
    protected void onBindViewHolder(ToolbarTagNotesListAdapter.ViewHolder holder, String model, int position) {
        // Every position shows the selected tag rather than the item at that position, so the
        // closed spinner always reads as the current tag.
        holder.tvText.setText(currTag != null ? currTag : allNotesTextStr);
    }

    private boolean isInSelection(String model) {
        return model.equals(currTag);
    }

    @Override
    protected ToolbarTagNotesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolbarTagNotesListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbar_spinner_item_notes_list_fragment_material, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The first row is type 1 and every other row is type 2.
        return position == 0 ? 1 : 2;
    }

    @Override
    public void onBindDropDownViewHolder(ToolbarTagNotesListAdapter.DropDownViewHolder holder, String model, int position) {
        holder.tvTitle.setText(model);
        holder.llRoot.setSelected(isInSelection(model));
        // Any entry whose text equals the All Notes string gets the notes icon.
        if (model.equals(allNotesTextStr)) {
            holder.ivIco.setImageResource(allNotesIco);
        } else {
            holder.ivIco.setImageResource(tagIco);
        }
    }

    @Override
    public ToolbarTagNotesListAdapter.DropDownViewHolder onCreateDropDownViewHolder(ViewGroup parent, int viewType) {
        return new ToolbarTagNotesListAdapter.DropDownViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbar_spinner_first_item_drop_tag_notes_list_fragment_material, parent, false));
    }

    public int getItemPosition(String currTagTitle) {
        // Returns 0 when the DAO has no tag with that title or the list doesn't contain it, so the
        // first row doubles as the fallback.
        int pos = 0;
        if (tagObjDao.get(currTagTitle) != null) {
            for (int i = 0; i < getItems().size(); i++)
                if (getItem(i).equals(currTagTitle))
                    return i;
        }
        return pos;
    }

    class ViewHolder extends ViewHolderSupportBaseAdapter.ViewHolder {
        private TextView tvText;

        public ViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.text1);
        }
    }

    class DropDownViewHolder extends ViewHolderSupportBaseAdapter.DropDownViewHolder {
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
    }
}
