package co.lorretia.nimbusnote.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.nimbusnote.views.FooterRecyclerViewAdapter;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.TagObj;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tags of a workspace as a list that can be filtered by a title query, with an active tag and
 * a tag to scroll to; the footer offers to create a tag.
 */
public abstract class AdapterTagsBase extends FooterRecyclerViewAdapter<TagObj> {

    /**
     * Hears which tag a search led to, and when the list has scrolled to its tag.
     */
    public interface AdapterTagsBaseListener {
        void onChoiceSearchedTag(TagObj choice);

        void onScrollToActiveTag();
    }

    protected final String workSpaceID;
    protected final RecyclerView recyclerView;
    private final AdapterTagsBaseListener listener;

    /**
     * Every tag of the list; {@link #filtered} holds those matching the query.
     */
    protected List<TagObj> origin = new ArrayList<>();

    protected TagObj activeItem;
    protected TagObj scrollToItem;
    protected boolean canEdit;
    protected boolean isSearchMode;
    protected boolean hasSearchQuery;

    public AdapterTagsBase(String workSpaceID, RecyclerView recyclerView, AdapterTagsBaseListener listener) {
        this.workSpaceID = workSpaceID;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setActiveItem(TagObj activeItem) {
        this.activeItem = activeItem;
    }

    public void setScrollToItem(TagObj scrollToItem) {
        this.scrollToItem = scrollToItem;
    }

    /**
     * Shows the items and scrolls to scrollToItem, when it is among them.
     */
    public void setData(TagObj activeItem, TagObj scrollToItem, ArrayList<TagObj> items) {
        this.activeItem = activeItem;
        this.scrollToItem = scrollToItem;
        this.origin = items;
        this.filtered = new ArrayList<>(items);
        updateAll();
        int position = scrollToItem == null ? -1 : filtered.indexOf(scrollToItem);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
            listener.onScrollToActiveTag();
        }
    }

    /**
     * Keeps the tags whose title contains the query (ignoring case); an empty query shows all.
     */
    public void filter(String query) {
        hasSearchQuery = query != null && !query.isEmpty();
        List<TagObj> result = new ArrayList<>();
        String lowerQuery = hasSearchQuery ? query.toLowerCase(Locale.getDefault()) : null;
        for (TagObj tag : origin) {
            String title = tag.getTitle();
            if (!hasSearchQuery || (title != null && title.toLowerCase(Locale.getDefault()).contains(lowerQuery))) {
                result.add(tag);
            }
        }
        filtered = result;
        updateAll();
    }

    public void onChoiceSearch(boolean searchMode) {
        isSearchMode = searchMode;
        updateAll();
    }

    public void updateAll() {
        notifyDataSetChanged();
    }

    /**
     * A tap on a tag, when the subclass sets no listener of its own.
     */
    public void onChoiceTag(TagObj item) {
        if (hasSearchQuery) {
            listener.onChoiceSearchedTag(item);
        }
    }

    /**
     * Shows how many notes carry the tag; nothing when none do.
     */
    protected void computeCounts(TextView tvCount, TagObj item) {
        long count = DaoProvider.getNoteObjDao(workSpaceID).getTagNotesCount(item.getTitle());
        tvCount.setText(count > 0 ? String.valueOf(count) : "");
        tvCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TagObj item = getItem(position);
        if (holder instanceof ItemViewHolder && item != null) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.tvTitle.setText(item.getTitle());
            itemHolder.clContainer.setOnClickListener(v -> onChoiceTag(item));
        }
        onBindViewHolder(holder, item, position);
    }

    @Override
    public RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(inflater.inflate(R.layout.tag_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {
        return new FooterViewHolder(inflater.inflate(R.layout.tag_footer_list_item, parent, false));
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View clContainer;
        public final TextView tvTitle;

        public ItemViewHolder(View view) {
            super(view);
            clContainer = view.findViewById(R.id.cl_content_container);
            tvTitle = view.findViewById(R.id.tv_title);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final View clContainer;
        public final TextView tvTitle;

        public FooterViewHolder(View view) {
            super(view);
            clContainer = view.findViewById(R.id.cl_content_container);
            tvTitle = view.findViewById(R.id.tv_title);
        }
    }
}
