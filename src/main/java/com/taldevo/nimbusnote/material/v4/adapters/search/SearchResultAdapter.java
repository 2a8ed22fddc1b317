/*
 * Main search results list, kept as one flat list of rows. Each top-level item is followed by its
 * headerItems, and expand or collapse events from the view holders insert or remove child rows
 * directly after their parent. Row type, holder creation and binding are handed to
 * SearchResultAdapterFactory. The theme flag and date format are read once in the constructor, and
 * the click and expand listeners are handed to each holder at bind time.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.AbstSearchResultViewHolder;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.utils.DateTime;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<AbstSearchResultViewHolder> {

    private boolean isDarkTheme;
    private DateFormat dateFormat;
    private List<SearchResultItem> items;
    private AbstSearchResultViewHolder.OnClickListener clickListener;

    /**
     * Handed to every holder on bind. It branches on item.expanded as it is when called, so the
     * holder must set the flag before calling.
     */
    private AbstSearchResultViewHolder.OnExpandChangeListener changeListener = new AbstSearchResultViewHolder.OnExpandChangeListener() {
        @Override
        public void onExpandChanged(SearchResultItem item) {
            if (item.expanded) {
                expandItems(item);
            } else {
                collapseItems(item);
            }
        }

        @Override
        public void onNoteExtendedExpandChanged(SearchResultItem item) {
            if (item.expanded) {
                expandNoteItems(item);
            } else {
                collapseNoteItems(item);
            }
        }
    };

    private void expandItems(SearchResultItem item) {
        try{
            // Children go in directly after the parent's current row; a parent not in the list
            // inserts nothing.
            int pos = items.indexOf(item);
            if(pos != -1){
                items.addAll(pos + 1, item.headerItems);
            }

            notifyDataSetChanged();
        }catch (Exception exp){
            HandlerUtils.post(SearchResultAdapter.this::notifyDataSetChanged);
        }
    }

    private void collapseItems(SearchResultItem item) {
        try{
            if (item.headerItems != null && item.headerItems.size() > 0) {
                for (SearchResultItem headerItem : item.headerItems) {
                    // Removed children have their own rows removed and are marked collapsed, so
                    // they show as collapsed when inserted again.
                    if (headerItem.expanded) {
                        collapseItems(headerItem);
                    }
                    headerItem.expanded = false;
                }

                // removeAll drops every row equal to one of the children, as judged by the items'
                // equals.
                items.removeAll(item.headerItems);
            }

            notifyDataSetChanged();
        }catch (Exception exp){
            HandlerUtils.post(SearchResultAdapter.this::notifyDataSetChanged);
        }
    }

    private void expandNoteItems(SearchResultItem item) {
        try{
            if (item.headerItems != null) {
                int pos = items.indexOf(item);
                if(pos != -1){
                    items.addAll(pos + 1, item.headerItems);
                }
            }

            notifyDataSetChanged();
        }catch (Exception exp){
            HandlerUtils.post(SearchResultAdapter.this::notifyDataSetChanged);
        }
    }

    private void collapseNoteItems(SearchResultItem item) {
        try{
            // Unlike collapseItems, this removes only direct children and leaves their expanded
            // flags unchanged.
            if (item.headerItems != null) {
                items.removeAll(item.headerItems);
            }

            notifyDataSetChanged();
        }catch (Exception exp){
            HandlerUtils.post(SearchResultAdapter.this::notifyDataSetChanged);
        }
    }

    public SearchResultAdapter() {
        isDarkTheme = ThemeUtils.isDarkTheme();
        dateFormat = DateTime.getDateFormatInstance(App.getGlobalAppContext());
        items = new ArrayList<>();
    }

    /**
     * Copies the given items into the adapter's own list. Only one level of headerItems is
     * flattened in, so deeper rows appear only when expandItems inserts them.
     */
    public void setItems(List<SearchResultItem> items) {
        this.items.clear();
        for (SearchResultItem item : items) {
            this.items.add(item);
            if (item.headerItems != null) {
                this.items.addAll(item.headerItems);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return SearchResultAdapterFactory.getItemViewType(items.get(position));
    }

    @Override
    public AbstSearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SearchResultAdapterFactory.onCreateViewHolder(parent, viewType, isDarkTheme, dateFormat);
    }

    @Override
    public void onBindViewHolder(AbstSearchResultViewHolder holder, int position) {
        SearchResultAdapterFactory.onBindViewHolder(holder, items.get(position), clickListener, changeListener);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setClickListener(AbstSearchResultViewHolder.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
