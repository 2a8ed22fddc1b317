/*
 * Binds tag rows in a lazily loaded list, each showing a tag title and its note count. The count
 * is fetched once per tag object through the tag DAO and then cached on that object. Callers
 * replace the whole list with swapItems and find a row index by selection id with getItemByTitle.
 */
package co.lorretia.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.adapter.base.LazyRecyclerBaseAdapter;
import co.lorretia.note.adapter.base.OrmaBaseViewHolder;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.TagObjDao;
import co.lorretia.note.db.tables.TagObj;

import com.bvblogic.nimbusnote.R;

import java.util.List;

public class TagsListAdapter extends LazyRecyclerBaseAdapter<TagObj, TagsListAdapter.TagViewHolder> {


    /**
     * DAO taken from the provider when the adapter is built. It is used only to count notes for
     * tags whose count is still unknown.
     */
    private TagObjDao tagObjDao = DaoProvider.getTagObjDao();

    public TagsListAdapter(Context context, OnDoubleClickListener<TagObj> onItemClickListener) {
        super(context, onItemClickListener, false);
    }

    /**
     * Replaces the backing list wholesale and redraws it. The data-changed listener hears the new
     * size only when filterText is null, empty or whitespace. With filter text such as "wo", the
     * listener is not called.
     */
    public void swapItems(String filterText, List<TagObj> containers) {
        boolean filtering = StringUtils.isNotEmptyWithTrim(filterText);
        this.items = containers;
        if (filtering) {
            notifyDataSetChanged();
        } else {
            if (onDataChangedListener != null) {
                onDataChangedListener.onDataChanged(containers.size());
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindRealmViewHolder(TagsListAdapter.TagViewHolder viewHolder, TagObj tag, int position) {
        if (tag != null) {
            viewHolder.tvTitle.setText(tag.getTitle());
            // The count read below is written back into the tag, so later binds of the same tag
            // object reuse it instead of querying again.
            if (tag.notesCount == -1) {
                // -1 means the note count has not been loaded yet
                tag.notesCount = tagObjDao.getTagSize(tag.getTitle());
            }
            viewHolder.tvCount.setText(String.valueOf(tag.notesCount));
            // Click and long-click handlers go on the container and are set again on every bind,
            // since a holder can be bound to a different tag each time.
            onItemClickListener(viewHolder.llContainer, tag);
            onItemLongClickListener(viewHolder.llContainer, tag);
        }
    }

    @Override
    public TagsListAdapter.TagViewHolder onCreateCursorViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tags_list_material, parent, false);
        return new TagsListAdapter.TagViewHolder(v);
    }

    @Override
    public int getItemNoteObjViewType(int position) {
        return 0;
    }

    public class TagViewHolder extends OrmaBaseViewHolder {
        TextView tvTitle;
        TextView tvCount;
        LinearLayout llContainer;

        public TagViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_text);
            tvCount = itemView.findViewById(R.id.tv_count);
            llContainer = itemView.findViewById(R.id.llContainer);
        }

        @Override
        public View getSelectionView() {
            return llContainer;
        }
    }

    /**
     * Returns the index of the first item whose getSelectionId equals title. It returns -1 for a
     * null title, an empty list or no match.
     */
    public int getItemByTitle(String title) {
        int pos = -1;
        if (title != null && getItemCount() > 0) {
            for (int i = 0; i < getItems().size(); i++) {
                TagObj note = getItem(i);
                if (note.getSelectionId().equals(title)) {
                    pos = i;
                    break;
                }
            }
            return pos;
        } else {
            return pos;
        }
    }
}
