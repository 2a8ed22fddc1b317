/*
 * Search results list that flattens each result and its child header items into one list, then
 * inserts or removes those children when a holder reports an expand change. On every bind, a
 * holder gets the current query, the click listener and the shared expand listener, while the
 * factory picks the view type and holder from each item's type. Every list change is followed by a
 * full notifyDataSetChanged. If that step throws, the refresh is posted through HandlerUtils
 * instead.
 */
package co.lorretia.note.adapter.search;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.adapter.search.view_holders.AbstSearchResultViewHolder;
import co.lorretia.note.app.App;
import co.lorretia.note.utils.DateTime;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<AbstSearchResultViewHolder> {

    /**
     * Read once when the adapter is created, so holders made later by this adapter keep that theme
     * flag.
     */
    private boolean isDarkTheme = ThemeUtils.isDarkTheme();

    private String query;
    private DateFormat dateFormat;
    private List<SearchResultItem> items;
    private AbstSearchResultViewHolder.OnClickListener clickListener;

    {
        // Built from the app-wide context and shared by every holder the factory creates.
        dateFormat = DateTime.getDateFormatInstance(App.getGlobalAppContext());
        items = new ArrayList<>();
    }

    /**
     * Passed to each holder on bind; the item's expanded flag picks whether its children are
     * inserted or removed.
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
        try {
            int pos = items.indexOf(item);
            if (pos != -1) {
                // Children go right after their parent, e.g. a parent at index 3 with two children
                // puts them at 4 and 5.
                items.addAll(pos + 1, item.headerItems);
            }

            notifyDataSetChanged();
        } catch (Exception e) {
            // If the insert or refresh throws, the refresh is posted through HandlerUtils rather
            // than the exception propagating.
            HandlerUtils.post(this::notifyDataSetChanged);
        }
    }

    private void collapseItems(SearchResultItem item) {
        try {
            if (item.headerItems != null && item.headerItems.size() > 0) {
                // removeAll drops every entry equal to any of the children, wherever it sits in
                // the list.
                items.removeAll(item.headerItems);
            }

            notifyDataSetChanged();
        } catch (Exception e) {
            HandlerUtils.post(this::notifyDataSetChanged);
        }
    }

    private void expandNoteItems(SearchResultItem item) {
        try {
            if (item.headerItems != null) {
                int pos = items.indexOf(item);
                if (pos != -1) {
                    // Same placement as expandItems: children follow their parent, and a parent
                    // not in the list adds nothing.
                    items.addAll(pos + 1, item.headerItems);
                }
            }

            notifyDataSetChanged();
        } catch (Exception e) {
            HandlerUtils.post(this::notifyDataSetChanged);
        }
    }

    private void collapseNoteItems(SearchResultItem item) {
        try {
            if (item.headerItems != null) {
                items.removeAll(item.headerItems);
            }

            notifyDataSetChanged();
        } catch (Exception e) {
            HandlerUtils.post(this::notifyDataSetChanged);
        }
    }


    public List<SearchResultItem> getItems() {
        return items;
    }

    public void setItems(String query, List<SearchResultItem> items) {
        // The existing list is cleared and refilled, so a list got earlier from getItems shows the
        // new contents.
        this.items.clear();
        this.query = query;

        // Each result is followed by its children, e.g. [A(h1, h2), B] becomes [A, h1, h2, B], so
        // children are listed from the start.
        for (SearchResultItem item : items) {
            this.items.add(item);

            if (item.headerItems != null) this.items.addAll(item.headerItems);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions index the flattened list, so child rows get their own view type.
        return SearchResultAdapterFactory.getItemViewType(items.get(position));
    }

    @Override
    public AbstSearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SearchResultAdapterFactory.onCreateViewHolder(parent, viewType, isDarkTheme, dateFormat);
    }

    @Override
    public void onBindViewHolder(AbstSearchResultViewHolder holder, int position) {
        holder.onBindViewHolder(query, holder, items.get(position), clickListener, changeListener);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setClickListener(AbstSearchResultViewHolder.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
