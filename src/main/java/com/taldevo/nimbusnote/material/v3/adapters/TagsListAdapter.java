/*
 * Shows tag rows with a title and a count, and forwards taps and long presses on a row to an
 * OnTagClickListener. The owner can narrow the rows with a case-insensitive title search, or
 * reorder them by the sort mode held in Account.SORT_TAG_TYPE. The rows come from tagsList, while
 * tmpTagList keeps the list passed to the constructor so that filter can start every search from
 * the full set. sort and filter both end by notifying the view, so callers need not refresh it
 * themselves.
 */
package com.taldevo.nimbusnote.material.v3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSort19Comparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSort91Comparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSortAZComparator;
import com.taldevo.nimbusnote.material.v3.utils.comparators.TagSortZAComparator;
import com.taldevo.nimbusnote.utils.TagListItem;
import com.taldevo.nimbusnote.utils.SortType;

import java.util.ArrayList;
import java.util.Collections;

public class TagsListAdapter extends ArrayAdapter<TagListItem> implements Filterable {


    private LayoutInflater inflater;
    /**
     * Rows currently shown. getCount, getItem and getView read this list rather than the one held
     * by ArrayAdapter, so filter and setTags change what appears.
     */
    private ArrayList<TagListItem> tagsList;
    /**
     * Full list from the constructor. It starts as the same object as tagsList, so sorting before
     * any search reorders this list too.
     */
    private ArrayList<TagListItem> tmpTagList;
    private OnTagClickListener clickListener;


    public TagsListAdapter(Context context, ArrayList<TagListItem> tagsList, OnTagClickListener listener) {
        super(context, R.layout.item_tags_activity, tagsList);

        this.tagsList = tagsList;
        tmpTagList = tagsList;
        this.clickListener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setTags(ArrayList<TagListItem> items) {
        // Only the shown list is replaced and the view is not notified. The next filter call goes
        // back to tmpTagList, dropping these items.
        tagsList = items;
    }

    @Override
    public int getCount() {
        return tagsList.size();
    }

    @Override
    public TagListItem getItem(int position) {
        return tagsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current list, so the same tag gets a different id after sorting
        // or filtering.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final TagListItem tagItem;
        ViewHolder holder;

        // A null view means a new row. Otherwise the ViewHolder stored as the view's tag is
        // reused, which saves the findViewById calls.
        if (view == null) {
            view = inflater.inflate(R.layout.item_tags_list_material, parent, false);
            holder = new ViewHolder();

            holder.tvTitle = view.findViewById(R.id.tv_text);
            holder.tvCount = view.findViewById(R.id.tv_count);
            holder.llContainer = view.findViewById(R.id.ll_container);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        tagItem = tagsList.get(position);
        if (tagItem != null) {
            holder.tvTitle.setText(tagItem.getTitle());
            holder.tvCount.setText(tagItem.getCount());
            // Listeners are set on every bind, so a recycled row reports the item now at its
            // position rather than the one it showed before.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(tagItem);
                }
            });
            holder.llContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onLongClick(tagItem);
                    return true;
                }
            });
        }

        return view;
    }


    public class ViewHolder {
        TextView tvTitle;
        TextView tvCount;
        LinearLayout llContainer;
    }

    public  void sort(){
        // Only the four sort types listed reorder the rows. Any other value leaves the order as it
        // is, but the view is still notified.
        if (Account.SORT_TAG_TYPE == SortType.SORT_19){
            Collections.sort(tagsList, new TagSort19Comparator());
        }else if (Account.SORT_TAG_TYPE == SortType.SORT_91){
            Collections.sort(tagsList, new TagSort91Comparator());
        }else if (Account.SORT_TAG_TYPE == SortType.SORT_AZ){
            Collections.sort(tagsList, new TagSortAZComparator());
        }else if (Account.SORT_TAG_TYPE == SortType.SORT_ZA){
            Collections.sort(tagsList, new TagSortZAComparator());
        }
        notifyDataSetChanged();
    }

    public void filter(String query) {

        // Resetting first makes each query search the full list, so a shorter query after a longer
        // one can bring rows back. Example: with tags "Work" and "Home", query "OR" is lowercased
        // to "or" and keeps only "Work"; an empty query afterward shows both again.
        tagsList = tmpTagList;

        if (query != null && !query.equals("")) {
            query = query.toLowerCase();
            ArrayList<TagListItem> searchList = new ArrayList<TagListItem>();

            for (TagListItem tag : tagsList) {
                if (tag.getTitle().toLowerCase().indexOf(query) > -1) {
                    searchList.add(tag);
                }
            }
            tagsList = searchList;
            notifyDataSetChanged();
        } else {
            // On a null or empty query tagsList already points to tmpTagList, so every tag is
            // shown.
            Collections.copy(tagsList, tmpTagList);
            notifyDataSetChanged();
        }

    }

    public interface OnTagClickListener {
        void onClick(TagListItem tagItem);

        void onLongClick(TagListItem tagItem);
    }

}
