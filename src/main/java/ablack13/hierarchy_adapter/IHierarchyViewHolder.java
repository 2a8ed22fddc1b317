/*
 * Row holders report the view ids of their margin, leveling and content views.
 */
package ablack13.hierarchy_adapter;

interface IHierarchyViewHolder {
    int getMarginViewId();
    int getLevelingViewId();
    int getRelativeLayoutContentViewId();
}
