package co.lorretia.nimbusnote.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.nimbusnote.extensions.HierarchyFolder;
import co.lorretia.nimbusnote.views.FooterRecyclerViewAdapter;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The folder tree of a workspace as an expandable list: expanded folders show their subfolders
 * below them, and a title query lists the matching folders flat.
 */
public abstract class AdapterFoldersBase extends FooterRecyclerViewAdapter<HierarchyFolder> {

    /**
     * Hears which folder a search led to.
     */
    public interface AdapterFoldersBaseListener {
        void onChoiceSearchedFolder(HierarchyFolder item);
    }

    /**
     * Which folders are expanded, by global ID; kept while the list is rebuilt.
     */
    public static class StateMap {
        private final Map<String, Boolean> states = new HashMap<>();

        public void setState(String globalId, boolean expanded) {
            states.put(globalId, expanded);
        }

        public boolean getState(String globalId) {
            Boolean state = states.get(globalId);
            return state != null && state;
        }
    }

    protected final String workSpaceID;
    protected final RecyclerView recyclerView;
    protected final StateMap stateMap = new StateMap();
    protected HierarchyFolder activeItem;
    protected boolean hasSearchQuery;

    private List<HierarchyFolder> roots = new ArrayList<>();

    public AdapterFoldersBase(String workSpaceID, RecyclerView recyclerView, AdapterFoldersBaseListener listener) {
        this.workSpaceID = workSpaceID;
        this.recyclerView = recyclerView;
    }

    /**
     * Builds the tree from the folders ("root" is the top level) and shows it.
     */
    public void setData(List<FolderObj> folders) {
        Map<String, HierarchyFolder> nodes = new HashMap<>();
        for (FolderObj folder : folders) {
            nodes.put(folder.getGlobalId(), new HierarchyFolder(folder, new ArrayList<>()));
        }
        List<HierarchyFolder> top = new ArrayList<>();
        for (FolderObj folder : folders) {
            HierarchyFolder node = nodes.get(folder.getGlobalId());
            HierarchyFolder parent = nodes.get(folder.getParentId());
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildes().add(node);
            } else {
                top.add(node);
            }
        }
        roots = top;
        invalidateList();
    }

    /**
     * Shows the tree again as the expanded states say.
     */
    public void invalidateList() {
        ArrayList<HierarchyFolder> result = new ArrayList<>();
        addVisible(result, roots);
        filtered = result;
        notifyDataSetChanged();
    }

    private void addVisible(List<HierarchyFolder> result, List<HierarchyFolder> items) {
        for (HierarchyFolder item : items) {
            result.add(item);
            item.setExpanded(stateMap.getState(item.getFolderObj().getGlobalId()));
            if (item.isExpanded()) {
                addVisible(result, item.getChildes());
            }
        }
    }

    /**
     * Lists the folders whose title contains the query (ignoring case); an empty query shows the
     * tree.
     */
    public void filter(String query) {
        if (query == null || query.isEmpty()) {
            invalidateList();
            return;
        }
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        ArrayList<HierarchyFolder> result = new ArrayList<>();
        for (HierarchyFolder item : co.lorretia.nimbusnote.extensions.HierarchyFolderKt.asOneList(roots)) {
            String title = item.getFolderObj().getTitle();
            if (title != null && title.toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                result.add(item);
            }
        }
        filtered = result;
        notifyDataSetChanged();
    }

    /**
     * Collapses the given folders, and forgets their expanded state when asked to.
     */
    protected void clearExpand(List<HierarchyFolder> items, boolean clearState) {
        for (HierarchyFolder item : items) {
            item.setExpanded(false);
            if (clearState) {
                stateMap.setState(item.getFolderObj().getGlobalId(), false);
            }
        }
    }

    /**
     * Every folder of the tree, each before its subfolders.
     */
    public List<HierarchyFolder> allItems() {
        return co.lorretia.nimbusnote.extensions.HierarchyFolderKt.asOneList(roots);
    }

    /**
     * Marks the folder expanded; the list shows it at the next rebuild.
     */
    public void expand(HierarchyFolder item) {
        stateMap.setState(item.getFolderObj().getGlobalId(), true);
    }

    /**
     * Makes the folder the chosen one and shows the tree again.
     */
    public void select(HierarchyFolder item) {
        activeItem = item;
        invalidateList();
    }

    public HierarchyFolder selectedItem() {
        return activeItem;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HierarchyFolder item = getItem(position);
        if (holder instanceof ItemViewHolder && item != null) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            FolderObj folder = item.getFolderObj();
            itemHolder.tvTitle.setText(folder.getTitle());
            int indent = (int) (16 * item.getLevel() * holder.itemView.getResources().getDisplayMetrics().density);
            itemHolder.clContainer.setPadding(indent, itemHolder.clContainer.getPaddingTop(), itemHolder.clContainer.getPaddingRight(), itemHolder.clContainer.getPaddingBottom());
            itemHolder.clContainer.setActivated(item == activeItem);
            itemHolder.ivExpand.setVisibility(item.getChildes().isEmpty() || hasSearchQuery ? View.INVISIBLE : View.VISIBLE);
            itemHolder.ivExpand.setRotation(item.isExpanded() ? 180 : 0);
        }
        onBindViewHolder(holder, item, position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View clContainer;
        public final TextView tvTitle;
        public final View ivExpand;

        public ItemViewHolder(View view) {
            super(view);
            clContainer = view.findViewById(R.id.cl_content_container);
            tvTitle = view.findViewById(R.id.tv_title);
            ivExpand = view.findViewById(R.id.iv_expand);
        }
    }
}
