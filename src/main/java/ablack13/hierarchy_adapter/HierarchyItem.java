package ablack13.hierarchy_adapter;

/**
 * An item of a tree shown as a flat list: its id, its depth (0 at the top) and the ids of its
 * ancestors from the top down, the last being its parent.
 */
public class HierarchyItem {

    private final String itemId;
    private final int level;
    private final String[] parentalIds;

    public HierarchyItem(String itemId, int level, String... parentalIds) {
        this.itemId = itemId;
        this.level = level;
        this.parentalIds = parentalIds != null ? parentalIds : new String[0];
    }

    public String getItemId() {
        return itemId;
    }

    public int getLevel() {
        return level;
    }

    public String[] getParentalIds() {
        return parentalIds;
    }

    /**
     * The parent's id, or null for an item given no ancestors.
     */
    public String getParentKey() {
        return parentalIds.length > 0 ? parentalIds[parentalIds.length - 1] : null;
    }
}
