/*
 * Shows tags as a selectable list that sticky headers split into a selected group and an
 * unselected group. selectedItems holds the selection, and getHeaderId, the close-icon state and
 * the TagComparator order in updateAll all read it. For that reason every change to the selection
 * goes through updateAll or setData, which re-sort the list. setData loads the tags and the edit
 * flag and reapplies any active search. The footer offers to create a tag named after the
 * listener's query.
 */
package co.lorretia.nimbusnote.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.lorretia.note.db.tables.TagObj
import co.lorretia.nimbusnote.utils.TagComparator
import com.selvotro.cropper.R
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

open class AdapterSelectTagsList(workSpaceID: String?, recyclerView: RecyclerView, private val l: AdapterSelectTagListener) : AdapterTagsBase(workSpaceID, recyclerView, l), StickyRecyclerHeadersAdapter<AdapterSelectTagsList.HeaderViewHolder> {
    /**
     * setData replaces this with a copy of the caller's list, while getSelectedItems returns this
     * list itself, not a copy.
     */
    private var selectedItems = ArrayList<TagObj>()

    override fun updateAll() {
        // TagComparator is built from the current selection, so the order is recomputed after
        // every toggle before the base update runs.
        filtered = filtered.sortedWith(TagComparator(selectedItems))
        super.updateAll()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: TagObj?, pos: Int) {
        if (holder is ItemViewHolderWithClose && item != null) {
            // The click listeners keep this bind-time value and pass it to setSelected, which
            // removes the tag when true and adds it when false.
            val selected = selectedItems.contains(item)
            holder.clContainer.isEnabled = canEdit
            // The close icon shows only for selected tags in editable mode; with canEdit false the
            // row is disabled and setSelected ignores taps.
            if (canEdit) {
                if (selected) {
                    holder.ivClose.visibility = View.VISIBLE
                } else {
                    holder.ivClose.visibility = View.GONE
                }
            } else {
                holder.ivClose.visibility = View.GONE
            }
            holder.ivClose.setOnClickListener {
                setSelected(selected, item)
            }
            holder.clContainer.setOnClickListener {
                setSelected(selected, item)
            }
            computeCounts(holder.tvCount, item)
        } else if (holder is AdapterTagsBase.FooterViewHolder) {
            // The footer title is the create text, a space, then the active query, so a null query
            // is shown as the text null.
            holder.tvTitle.text = "${holder.tvTitle.context.getString(R.string.text_create)} ${l.getActiveSearchQuery()}"
            holder.clContainer.setOnClickListener {
                l.onChoiceAddNewTag()
            }
        }
    }


    private fun setSelected(selected: Boolean, item: TagObj) {
        if (!canEdit) return
        if (selected) {
            selectedItems.remove(item)
        } else {
            selectedItems.add(item)
        }
        updateAll()
    }

    fun getSelectedItems(): List<TagObj> {
        return selectedItems
    }

    fun addItem(item: TagObj) {
        selectedItems.add(item)
        // The new tag joins both the selection and origin, and setData then reloads from origin so
        // the tag lands among the selected ones.
        origin.add(item)
        setData(canEdit, origin.sortedWith(TagComparator(selectedItems)), selectedItems)
    }

    fun setData(canEdit: Boolean, allItems: List<TagObj>, selectedItems: List<TagObj>) {
        // Copied so that later toggles leave the caller's list unchanged.
        this.selectedItems = ArrayList(selectedItems)
        this.canEdit = canEdit
        val scrollTagId = l.getScrollTagId()
        // The active item is the first tag without a title, and the scroll target is matched by
        // title against getScrollTagId.
        activeItem = allItems.firstOrNull { it.title == null }
        scrollToItem = allItems.firstOrNull { it.title == scrollTagId }
        setData(activeItem, scrollToItem, ArrayList(allItems))
        val activeSearchQuery = l.getActiveSearchQuery()
        // Reapplying the listener's query keeps a search that was active before the reload.
        if (activeSearchQuery != null && activeSearchQuery.isNotEmpty()) {
            filter(activeSearchQuery)
        }
    }

    class ItemViewHolderWithClose(view: View) : ItemViewHolder(view) {
        val ivClose: View = view.findViewById(com.bvblogic.nimbusnote.R.id.iv_close)
        val tvCount: TextView = view.findViewById(com.bvblogic.nimbusnote.R.id.tv_count)
    }

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(com.bvblogic.nimbusnote.R.layout.tag_item, parent, false)
        return ItemViewHolderWithClose(view)
    }

    override fun getHeaderId(pos: Int): Long {
        val item = getItem(pos)
        // Header id 0 marks selected tags and 1 marks the rest; onBindHeaderViewHolder gives each
        // id its title.
        return if (selectedItems.contains(item)) 0 else 1
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): HeaderViewHolder {
        return HeaderViewHolder(LayoutInflater.from(parent?.context!!).inflate(com.bvblogic.nimbusnote.R.layout.tag_header_item, parent, false))
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder?, position: Int) {
        if (holder != null) {
            val headerId = getHeaderId(position)
            when (headerId) {
                0L -> {
                    holder.tvTitle.visibility = View.VISIBLE
                    holder.tvTitle.setText(R.string.selected_tags)
                }
                1L -> {
                    holder.tvTitle.visibility = View.VISIBLE
                    holder.tvTitle.setText(R.string.select_tags)
                }
            }
        }
    }


    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(com.bvblogic.nimbusnote.R.id.tv_title)
    }

    interface AdapterSelectTagListener : AdapterTagsBase.AdapterTagsBaseListener {
        fun onChoiceAddNewTag()
        fun getActiveSearchQuery(): String?
        fun getScrollTagId(): String?
    }
}
