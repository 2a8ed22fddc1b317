/*
 * Drives a folder picker list on top of AdapterFoldersBase. Tapping a folder row expands or
 * collapses its subtree in the filtered list, or, during a search, reports that folder as the
 * choice. A footer row asks for a new folder. Expansion state is saved in stateMap under each
 * folder's globalId, and filter() sets both search mode and footer visibility.
 */
package co.lorretia.nimbusnote.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.lorretia.nimbusnote.extensions.HierarchyFolder
import co.lorretia.nimbusnote.extensions.asOneList
import com.bvblogic.nimbusnote.R

class AdapterSelectFolder(workSpaceID : String,
                          recyclerView : RecyclerView,
                          private val l: AdapterChoiceFolderListener) : AdapterFoldersBase(workSpaceID, recyclerView, l) {
    /**
     * The footer starts visible; filter() hides it whenever a non-empty query is applied.
     */
    init {
        withFooter = true
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: HierarchyFolder?, pos: Int) {
        if (holder is AdapterFoldersBase.ItemViewHolder && item != null) {
            holder.clContainer.setOnClickListener {
                // The row toggles only when it is already active or collapsed; tapping an expanded
                // row that is not active just makes it active.
                val openedAlready = activeItem == item
                recyclerView.scrollToPosition(pos + 1)
                activeItem = item
                if (!hasSearchQuery) {
                    if (openedAlready || !item.isExpanded) {
                        item.isExpanded = !item.isExpanded
                        stateMap.setState(item.folderObj.globalId, item.isExpanded)
                        // Direct children are inserted right after the parent: a parent at pos 3
                        // with two children puts them at positions 4 and 5.
                        if (item.isExpanded) {
                            (filtered as ArrayList<HierarchyFolder>).addAll(pos + 1, item.childes)
                        } else {
                            // Collapsing removes the whole flattened subtree from asOneList, not
                            // just the direct children, after clearExpand runs on that same list.
                            val openedItemList = asOneList(item.childes)
                            clearExpand(openedItemList,true)
                            (filtered as ArrayList<HierarchyFolder>).removeAll(openedItemList)
                        }
                    }
                    notifyDataSetChanged()
                } else {
                    // In search mode the parent is marked expanded and the query is cleared before
                    // the listener hears of the choice.
                    item.parent?.folderObj?.let { stateMap.setState(it.globalId, true) }
                    filter("")
                    l.onChoiceSearchedFolder(item)
                    invalidateList()
                }
            }
        }
        if (holder is FooterViewHolder) {
            holder.clContainer.setOnClickListener {
                l.onChoiceNewFolder()
            }
        }
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val clContainer: View = view.findViewById(R.id.cl_content_container)
    }

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.folder_list_item_v2, parent,
                false)
        return AdapterFoldersBase.ItemViewHolder(view)
    }

    override fun getFooterView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.folder_footer_list_item_v2, parent,
                false)
        return FooterViewHolder(view)
    }

    override fun filter(query: String?) {
        // A null or empty query counts as no search and brings the footer back; both flags are set
        // before super.filter runs.
        hasSearchQuery = query?.isNotEmpty() ?: false
        withFooter = !hasSearchQuery
        super.filter(query)
    }

    interface AdapterChoiceFolderListener : AdapterFoldersBase.AdapterFoldersBaseListener {
        fun onChoiceNewFolder()
    }
}
