/*
 * Shows tags in a RecyclerView built on AdapterTagsBase, adding a footer row that creates a tag
 * from the active search query and one invisible row after it. Each row's type comes from its
 * position relative to the count, so getItemCount, isPositionFooter and getItemViewType must
 * change together. setData reads the active and scroll-to tag ids and the search query from the
 * listener, picks the matching items, hands the list to the base and then filters it. Row clicks
 * update the active item and report back through AdapterTagListener.
 */
package co.lorretia.nimbusnote.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.lorretia.note.db.tables.TagObj
import co.lorretia.nimbusnote.views.FooterRecyclerViewAdapter

import com.bvblogic.nimbusnote.R

/**
 * Adapter списка тэгов с футером для создания нового тэга
 * и дополнительным пустым вью в конце списка.
 */
class AdapterTagsList(workSpaceID: String?,
                      recyclerView: RecyclerView,
                      private val l: AdapterTagListener) : AdapterTagsBase(workSpaceID, recyclerView, l) {
    /**
     * View type for the trailing invisible row; it must differ from
     * FooterRecyclerViewAdapter.TYPE_ITEM and TYPE_FOOTER, otherwise the when in
     * onCreateViewHolder takes another branch.
     */
    private val TYPE_EMPTY = 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val itemView: RecyclerView.ViewHolder?

        when (viewType) {
            FooterRecyclerViewAdapter.TYPE_ITEM -> itemView = getItemView(inflater, parent)
            FooterRecyclerViewAdapter.TYPE_FOOTER -> itemView = getFooterView(inflater, parent)
            TYPE_EMPTY -> itemView = getEmptyView(inflater, parent)
            else -> throw RuntimeException("there is no type that matches the type "
                    + viewType
                    + " + make sure your using types correctly")
        }

        return itemView ?: throw RuntimeException("ViewHolder can't be null")
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + 1//дополнительное пустое вью в конце
    }

    /**
     * If the base reports 5 rows, itemCount is 6, so this is true only at position 4 and position
     * 5 is the empty row.
     */
    override fun isPositionFooter(position: Int): Boolean {
        return position == itemCount - 2// два, так как у нас еще пустое вью в конце
    }

    /**
     * The footer check applies only when withFooter is set; without a footer, position itemCount -
     * 2 becomes a normal tag row and the last position is still the empty row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (withFooter && isPositionFooter(position)) {
            FooterRecyclerViewAdapter.TYPE_FOOTER
        } else if (position == itemCount - 1) {
            TYPE_EMPTY
        } else {
            FooterRecyclerViewAdapter.TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: TagObj?, pos: Int) {
        if (holder is ItemViewHolderMore && item != null) {
            // The highlight is set or cleared on every bind, because a recycled holder may still
            // carry the activated state from an earlier tag.
            if (l.isNeedSelectActiveTag) holder.llSelectableContainer.isActivated = (activeItem == item) else holder.llSelectableContainer.isActivated = false
            //если нельзя редактировать, то нельзя нажать more

            if (!canEdit) {
                holder.ivMore.visibility = View.GONE
            } else if (isSearchMode) {
                holder.ivMore.visibility = View.GONE
            } else {
                holder.ivMore.visibility = View.VISIBLE
            }

            // All rows are redrawn after the listener handles the menu choice, so the highlight
            // follows any change to the active tag.
            holder.ivMore.setOnClickListener {
                l.onChoiceMore(item)
                if (l.isNeedSelectActiveTag) updateAll()
            }
            holder.llSelectableContainer.setOnClickListener {
                // The active item is stored before the listener and refresh run, so
                // onChoiceSearchedTag receives the tag that was just tapped.
                setActiveItem(item)

                l.onChoiceActiveTag(item)

                if (l.isNeedSelectActiveTag) updateAll()
                if (hasSearchQuery) {
                    l.onChoiceSearchedTag(activeItem)
                }
            }

            computeCounts(holder.tvCount, item)
        } else if (holder is FooterViewHolder) {
            // The footer label joins the create string with the current search query.
            holder.tvTitle.setText(holder.tvTitle.context.getString(com.selvotro.cropper.R.string.text_create) + " " + l.activeSearchQuery)
            holder.clContainer.setOnClickListener { l.onChoiceAddNewTag() }
        }
    }

    /**
     * Listener ids are compared with each tag's title. When nothing matches, firstOrNull gives
     * null and no tag is active or scrolled to. Filtering runs only after the base holds the full
     * list, and only for a non-empty query.
     */
    fun setData(canEdit: Boolean, items: ArrayList<TagObj>) {
        setCanEdit(canEdit)

        val activeTagId = l.activeTagId
        val scrollTagId = l.scrollTagId

        setActiveItem(items.firstOrNull { it.title == activeTagId })
        setScrollToItem(items.firstOrNull { it.title == scrollTagId })

        setData(activeItem, scrollToItem, items)

        val activeSearchQuery = l.activeSearchQuery
        if (activeSearchQuery != null && activeSearchQuery.length > 0) {
            filter(activeSearchQuery)
        }
    }

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.tag_item_more, parent, false)
        return ItemViewHolderMore(view)
    }

    override fun getFooterView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.tag_footer_list_item, parent, false)
        return FooterViewHolder(view)
    }

    /**
     * Reuses the tag row layout set to INVISIBLE, so the trailing row takes up a tag row's space
     * without showing anything.
     */
    private fun getEmptyView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.tag_item_more, parent, false)
        view.visibility = View.INVISIBLE
        return EmptyView(view)
    }

    /**
     * The base tag-choice hook is ignored here; clicks go through the listeners set in
     * onBindViewHolder.
     */
    override fun onChoiceTag(item: TagObj?) {
        //do nothing
    }

    class ItemViewHolderMore(view: View) : AdapterTagsBase.ItemViewHolder(view) {
        val ivMore: ImageView = view.findViewById(R.id.iv_more)
        val llSelectableContainer: View = view.findViewById(R.id.ll_selectable_container)
        val tvCount: TextView = view.findViewById(R.id.tv_count)
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val clContainer: View = view.findViewById(R.id.cl_content_container)
    }

    class EmptyView(view: View) : RecyclerView.ViewHolder(view)

    interface AdapterTagListener : AdapterTagsBaseListener {
        val isNeedSelectActiveTag: Boolean

        val activeTagId: String?
        val scrollTagId: String?
        val activeSearchQuery: String?

        fun onChoiceAddNewTag()

        fun onChoiceMore(choice: TagObj)

        fun onChoiceActiveTag(choice: TagObj)
    }
}
