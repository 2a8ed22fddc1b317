/*
 * Binds a search-result header card, wiring its learn-more button to the shared result click
 * listener so a tap reports the bound item.
 */
package co.lorretia.nimbusnote.adapter.holders

import android.view.View
import android.widget.Button

import co.lorretia.note.adapter.search.bean.SearchResultItem
import co.lorretia.note.adapter.search.view_holders.AbstSearchResultViewHolder

import com.bvblogic.nimbusnote.R

class HeaderItemSearchFeaturesCardViewHolder(itemView: View) :
    AbstSearchResultViewHolder<HeaderItemSearchFeaturesCardViewHolder>(itemView) {

    override fun onBindViewHolder(
        query: String,
        holder: HeaderItemSearchFeaturesCardViewHolder?,
        item: SearchResultItem?,
        onClickListener: AbstSearchResultViewHolder.OnClickListener?,
        changeListener: AbstSearchResultViewHolder.OnExpandChangeListener?
    ) {
        // The base class binds first; this override only adds the button listener after it.
        super.onBindViewHolder(query, holder, item, onClickListener, changeListener)

        // A null holder, missing button or null listener skips the click silently; each bind
        // replaces the button's previous listener.
        holder?.itemView?.findViewById<Button>(R.id.btnLearnMore)?.setOnClickListener {
            onClickListener?.onItemClick(item)
        }

    }
}
