/*
 * Shows a note's tags as a list with header rows: the note's own tags, marked checked, under a
 * "selected" header and, only when editing is allowed, the remaining tags under a "choose" header.
 * setItems builds the rows through fillSortedList and records header positions in separatorSet,
 * which getItemViewType reads to pick the separator layout. tempTagList and tempSeparatorSet keep
 * the full list so filter can rebuild from it on each query. A row click does not change the list;
 * it reports onAdd or onRemove to the registered listener based on the row's current isChecked, so
 * the caller must call setItems again to show the new state.
 */
package co.lorretia.note.adapter;

import android.content.res.Resources;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.TagObjDao;
import co.lorretia.note.db.tables.TagObj;

import com.selvotro.cropper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class ChangeTagsAdapter extends RecyclerView.Adapter {

    /**
     * Rows currently shown; every position in separatorSet indexes into this list.
     */
    private ArrayList<TagObj> tagList = new ArrayList<>();
    /**
     * Every row added since the last clear, so filter can restore or narrow from the full set.
     */
    private ArrayList<TagObj> tempTagList = new ArrayList<>();
    private TreeSet<Integer> separatorSet = new TreeSet<>();
    private TreeSet<Integer> tempSeparatorSet = new TreeSet<>();
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * Decides whether the unselected section is built and whether checkboxes are enabled and
     * clickable.
     */
    private boolean canEdit;
    private TagObjDao tagObjDao;

    /**
     * The constructor replaces these defaults with localized strings, and filter recognizes header
     * rows by comparing titles with them, so a real tag whose title matches one of them, ignoring
     * case, is handled as a header.
     */
    private String SELECTED_TAGS = "SELECTED TAGS";
    private String CHOOSE_TAGS = "CHOOSE TAGS";

    private TagObj selectedTagsObj;
    private TagObj unselectedTagsObj;

    private OnTagClickListener onTagClickListener;

    public ChangeTagsAdapter() {
        this.tagObjDao = DaoProvider.getTagObjDao();

        Resources resources = App.resources();
        SELECTED_TAGS = resources.getString(R.string.selected_tags_caps);
        CHOOSE_TAGS = resources.getString(R.string.choose_tags_caps);

        // Header rows are TagObj instances created by the DAO with the header text as their title,
        // so they sit in tagList beside the real tags.
        selectedTagsObj = tagObjDao.create(SELECTED_TAGS);
        unselectedTagsObj = tagObjDao.create(CHOOSE_TAGS);
    }

    public void setItems(List<TagObj> noteTags, List<TagObj> unselectedTags, boolean canEdit) {
        this.canEdit = canEdit;

        fillSortedList(noteTags, unselectedTags);

        notifyDataSetChanged();
    }

    public List<TagObj> getItems() {
        return tagList;
    }

    /**
     * Scans the shown list, so the position depends on the current filter; returns -1 for null or
     * no match. Example: after setItems with one note tag "work", it is at 1, because 0 is the
     * header.
     */
    public int getItemPositionByTagTitle(String tagTitle) {
        int pos = -1;
        if(tagTitle == null) return pos;

        for(int i = 0; i < getItems().size(); i++) {
            if(getItems().get(i).getTitle().equals(tagTitle)) {
                return i;
            }
        }

        return pos;
    }

    /**
     * Example: two note tags and three others with canEdit gives the header at 0, checked tags at
     * 1-2, the second header at 3 and the others at 4-6, so separatorSet is {0, 3}. Note tags get
     * isChecked set on the passed objects themselves; tags from allTags keep whatever isChecked
     * they carry.
     */
    private void fillSortedList(List<TagObj> noteTags, List<TagObj> allTags) {
        clear();

        addSeparatorItem(selectedTagsObj);

        for(TagObj obj : noteTags) {
            obj.isChecked = true;
            addItem(obj);
        }

        if(canEdit) {
            addSeparatorItem(unselectedTagsObj);

            for(TagObj tagObj : allTags) {
                addItem(tagObj);
            }
        }
    }

    public void addItem(final TagObj item) {
        tagList.add(item);
        tempTagList.add(item);
    }

    public void addSeparatorItem(final TagObj item) {
        tagList.add(item);
        tempTagList.add(item);
        // The recorded index is that of the row just appended, so headers must be added in order
        // with the rows for positions to match.
        separatorSet.add(tagList.size() - 1);
        tempSeparatorSet.add(tagList.size() - 1);
    }

    /**
     * Clearing all four collections keeps the shown and full lists in step before a rebuild.
     */
    public void clear() {
        tagList.clear();
        tempTagList.clear();
        separatorSet.clear();
        tempSeparatorSet.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than TYPE_SEPARATOR falls through to a tag row.
        switch (viewType) {
            case TYPE_SEPARATOR:
                return new SeparatorViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(com.bvblogic.nimbusnote.R.layout.section_separator_change_tag_activity, parent, false));

            default:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(com.bvblogic.nimbusnote.R.layout.item_change_tags_activity, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SeparatorViewHolder) {
            SeparatorViewHolder viewHolder = (SeparatorViewHolder) holder;
            viewHolder.tvTitle.setText(tagList.get(position).getTitle());
            // Hidden on every bind, whatever the constructor set from canEdit.
            viewHolder.checkBox.setVisibility(View.GONE);

        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.tvTitle.setText(tagList.get(position).getTitle());
            viewHolder.checkBox.setChecked(tagList.get(position).isChecked);
            viewHolder.checkBox.setEnabled(canEdit);

            if (canEdit) {
                // Row and checkbox clicks both go to onTagListStateChanged with the tag at the
                // bound position.
                viewHolder.llContainer.setOnClickListener(view -> onTagListStateChanged(tagList.get(position)));
                viewHolder.checkBox.setOnClickListener(view -> onTagListStateChanged(tagList.get(position)));
            }else {
                // Listeners are cleared because a recycled holder may still carry them from an
                // earlier bind.
                viewHolder.llContainer.setOnClickListener(null);
                viewHolder.checkBox.setOnClickListener(null);
            }
            viewHolder.checkBox.setVisibility(View.VISIBLE);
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

    private class SeparatorViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private CheckBox checkBox;

        public SeparatorViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_tag_name_section_separator_change_tag);
            checkBox = itemView.findViewById(com.bvblogic.nimbusnote.R.id.cb_section_separator_change_tag);
            // Reads canEdit when the holder is created; onBindViewHolder hides this checkbox
            // anyway.
            checkBox.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private CheckBox checkBox;
        private LinearLayout llContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_tag_name_item_change_tags_activity);
            checkBox = itemView.findViewById(com.bvblogic.nimbusnote.R.id.cb_item_change_tags_activity);
            checkBox.setVisibility(canEdit ? View.VISIBLE : View.GONE);

            llContainer = itemView.findViewById(R.id.ll_item_change_tags_activity);
        }
    }

    /**
     * Each call starts from a copy of the full list, so successive queries do not narrow each
     * other. separatorSet becomes the same object as tempSeparatorSet, so positions recomputed
     * below also replace the stored full-list positions. Example: full list [SELECTED, work,
     * CHOOSE, home, hobby] with query "ho" keeps [SELECTED, CHOOSE, home, hobby] and sets
     * separators {0, 1}.
     */
    public void filter(final String query) {
        tagList = (ArrayList<TagObj>) tempTagList.clone();
        separatorSet = tempSeparatorSet;

        // A null, empty or whitespace-only query restores the full list.
        if (StringUtils.isEmptyWithTrim(query)) {
            Collections.copy(tagList, tempTagList);

            // The set is emptied first and refilled with 0, the SELECTED_TAGS header, and with the
            // CHOOSE_TAGS header index when a row with that title is found.
            separatorSet.clear();
            separatorSet.add(0);

            for (int i = 0; i < tagList.size(); i++) {
                TagObj tag = tagList.get(i);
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

        // Matching is a case-insensitive substring test on the title; both header rows are always
        // kept.
        final String s = query.toLowerCase();
        final ArrayList<TagObj> searchList = new ArrayList<>();

        for (TagObj tag : tagList) {
            if ((tag.getTitle().equalsIgnoreCase(SELECTED_TAGS) || tag.getTitle().equalsIgnoreCase(CHOOSE_TAGS) || tag.getTitle().toLowerCase().contains(s))) {
                searchList.add(tag);
            }
        }

        // If no CHOOSE_TAGS row is in the result, as when canEdit is false, separatorSet is left
        // as it was.
        for (int i = 0; i < searchList.size(); i++) {
            TagObj tag = searchList.get(i);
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
     * The choice uses isChecked as it is before any change: an unchecked tag triggers onAdd, a
     * checked one onRemove. Nothing happens when no listener is set, and the tag's isChecked is
     * not changed here.
     */
    private void onTagListStateChanged(final TagObj tagObj) {
        final String tagTitle = tagObj.getTitle();

        if (onTagClickListener != null) {
            if (!tagObj.isChecked) {
                onTagClickListener.onAdd(tagTitle);
            } else {
                onTagClickListener.onRemove(tagTitle);
            }
        }
    }

    public String getNoteGlobalId() {
        return null;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
        void onAdd(String tagTitle);
        void onRemove(String tagTitle);
    }

}
