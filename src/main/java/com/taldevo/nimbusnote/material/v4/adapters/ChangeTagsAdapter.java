/*
 * Backs a tag-picking list with two sections: a header row, the tags already on the note (marked
 * checked), a second header row, then the remaining tags. setItems rebuilds a master list and its
 * header positions. filter derives the displayed list and header positions from that master by
 * title match. getItemViewType reads the header positions to pick between two row layouts, and
 * taps on tag rows are reported to an OnTagClickListener as an add or a remove by title.
 */
package com.taldevo.nimbusnote.material.v4.adapters;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class ChangeTagsAdapter extends RecyclerView.Adapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * tagList is what the RecyclerView shows, while tempTagList keeps the full unfiltered order
     * that filter restores from; the two sets below hold the indexes of header rows in each list.
     */
    private ArrayList<TagObj> tagList = new ArrayList<>();
    private ArrayList<TagObj> tempTagList = new ArrayList<>();
    private TreeSet<Integer> separatorSet = new TreeSet<>();
    private TreeSet<Integer> tempSeparatorSet = new TreeSet<>();

    /**
     * Fallback labels, replaced in the constructor by localized strings; filter compares titles
     * against these to find the header rows.
     */
    private String SELECTED_TAGS = "SELECTED TAGS";
    private String CHOOSE_TAGS = "CHOOSE TAGS";

    private OnTagClickListener onTagClickListener;
    private TagObjDao tagObjDao;
    private TagObj selectedTagsObj;
    private TagObj unselectedTagsObj;

    public ChangeTagsAdapter() {
        tagObjDao = DaoProvider.getTagObjDao();
        Resources resources = App.resources();
        SELECTED_TAGS = resources.getString(R.string.selected_tags_caps);
        CHOOSE_TAGS = resources.getString(R.string.choose_tags_caps);
        // The header rows are TagObj instances too, so they share tagList with real tags and are
        // told apart only by separatorSet and by title.
        selectedTagsObj = tagObjDao.create(SELECTED_TAGS);
        unselectedTagsObj = tagObjDao.create(CHOOSE_TAGS);
    }

    public void setItems(List<TagObj> noteTags, List<TagObj> unselectedTags) {
        fillSortedList(noteTags, unselectedTags);
        notifyDataSetChanged();
    }

    public List<TagObj> getItems() {
        return tagList;
    }

    /**
     * Searches the displayed list, so while a filter is active the index refers to the filtered
     * rows; returns -1 for a null title or no match.
     */
    public int getItemPositionByTagTitle(String tagTitle) {
        int pos = -1;
        if (tagTitle != null) {
            for (int i = 0; i < getItems().size(); i++) {
                if (getItems().get(i).getTitle().equals(tagTitle))
                    return i;
            }
        }
        return pos;
    }

    /**
     * Tags in noteTags get isChecked set to true before being added, while tags in the second list
     * keep whatever isChecked they already carry. Example: two note tags and three others give
     * headers at 0 and 3 and seven rows in all.
     */
    private void fillSortedList(List<TagObj> noteTags, List<TagObj> allTags) {
        clear();
        addSeparatorItem(selectedTagsObj);
        for (TagObj obj : noteTags) {
            obj.isChecked = true;
            addItem(obj);
        }

        addSeparatorItem(unselectedTagsObj);
        for (TagObj tagObj : allTags) {
            addItem(tagObj);
        }
    }

    /**
     * Appends to both lists so the master copy used by filter stays in step with the displayed
     * one.
     */
    public void addItem(final TagObj item) {
        tagList.add(item);
        tempTagList.add(item);
    }

    /**
     * The header index is taken after the append, so it is the new last position in both lists.
     */
    public void addSeparatorItem(final TagObj item) {
        tagList.add(item);
        tempTagList.add(item);
        separatorSet.add(tagList.size() - 1);
        tempSeparatorSet.add(tagList.size() - 1);
    }

    public void clear() {
        tagList.clear();
        tempTagList.clear();
        separatorSet.clear();
        tempSeparatorSet.clear();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_SEPARATOR ? SeparatorViewHolder.getViewHolder(parent) : ItemViewHolder.getViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SeparatorViewHolder) {
            final SeparatorViewHolder viewHolder = (SeparatorViewHolder) holder;
            viewHolder.tvTitle.setText(tagList.get(position).getTitle());
            viewHolder.checkBox.setChecked(tagList.get(position).isChecked);

        } else if (holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.tvTitle.setText(tagList.get(position).getTitle());
            viewHolder.checkBox.setChecked(tagList.get(position).isChecked);
            // The lambdas capture the bind-time position, and both the row and its checkbox route
            // to the same handler.
            viewHolder.llContainer.setOnClickListener(view -> onTagListStateChanged(tagList.get(position)));
            viewHolder.checkBox.setOnClickListener(view -> onTagListStateChanged(tagList.get(position)));
        }
    }


    @Override
    public int getItemViewType(int position) {
        return separatorSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    public void filter(String query) {
        // Each call starts from a copy of the master list, so a new query narrows the full set
        // rather than the previous result. separatorSet now refers to the same set object as
        // tempSeparatorSet, so the clears below change both.
        tagList = (ArrayList<TagObj>) tempTagList.clone();
        separatorSet = tempSeparatorSet;
        TagObj tag;
        ArrayList<TagObj> searchList;
        // On an empty or blank query the whole list is shown, and the headers are reset to index 0
        // and the index of the second header.
        if (StringUtils.isEmptyWithTrim(query)) {
            Collections.copy(tagList, tempTagList);
            separatorSet.clear();
            for (int i = 0; i < tagList.size(); i++) {
                tag = tagList.get(i);
                if (tag.getTitle().equalsIgnoreCase(CHOOSE_TAGS)) {
                    separatorSet.clear();
                    separatorSet.add(0);
                    separatorSet.add(i);
                    break;
                }
            }
            notifyDataSetChanged();
            return;
        }
        // Matching is a case-insensitive substring test on titles.
        query = query.toLowerCase();
        searchList = new ArrayList<>();
        // Section headers are always kept so both sections stay visible while searching
        for (TagObj tagObj : tagList) {
            if (tagObj.getTitle().equalsIgnoreCase(SELECTED_TAGS) || tagObj.getTitle().equalsIgnoreCase(CHOOSE_TAGS) || tagObj.getTitle().toLowerCase().contains(query)) {
                searchList.add(tagObj);
            }
        }
        // Header indexes are recomputed against the filtered list. Example: rows [SELECTED, work,
        // home, CHOOSE, walk, books] with query "wo" give [SELECTED, work, CHOOSE], so the headers
        // sit at 0 and 2.
        for (int i = 0; i < searchList.size(); i++) {
            tag = searchList.get(i);
            if (tag.getTitle().equalsIgnoreCase(CHOOSE_TAGS)) {
                separatorSet.clear();
                separatorSet.add(0);
                separatorSet.add(i);
                break;
            }
        }
        tagList = searchList;
        notifyDataSetChanged();
    }

    /**
     * An unchecked tag is reported through onAdd and a checked one through onRemove, and nothing
     * happens without a listener. isChecked is not changed here, so the checkbox state shown comes
     * from the items passed to setItems.
     */
    private void onTagListStateChanged(TagObj tagObj) {
        String tagTitle = tagObj.getTitle();
        if (onTagClickListener != null) {
            if (!tagObj.isChecked) {
                onTagClickListener.onAdd(tagTitle);
            } else {
                onTagClickListener.onRemove(tagTitle);
            }
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
        void onAdd(String tagTitle);

        void onRemove(String tagTitle);
    }

    /**
     * Header row holder; its checkbox shows the header TagObj's isChecked and gets no click
     * handler.
     */
    private static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private CheckBox checkBox;

        public SeparatorViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_tag_name_section_separator_change_tag);
            checkBox = itemView.findViewById(R.id.cb_section_separator_change_tag);
        }

        public static SeparatorViewHolder getViewHolder(ViewGroup parent) {
            return new SeparatorViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.section_separator_change_tag_activity, parent, false));
        }
    }

    /**
     * Tag row holder; clicks on llContainer and on checkBox are wired in onBindViewHolder.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private CheckBox checkBox;
        private LinearLayout llContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_tag_name_item_change_tags_activity);
            checkBox = itemView.findViewById(R.id.cb_item_change_tags_activity);
            llContainer = itemView.findViewById(R.id.ll_item_change_tags_activity);
        }

        public static ItemViewHolder getViewHolder(ViewGroup parent) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_change_tags_activity, parent, false));
        }
    }

    /**
     * Always returns null.
     */
    public String getNoteGlobalId() {
        return null;
    }
}
