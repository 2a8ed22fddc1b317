/*
 * Binds a search-result header card: the base class binds it first, then the card's learn-more
 * button is wired to report the bound item through the supplied click listener.
 */
package co.lorretia.nimbusnote.adapters.holders

import android.view.View
import android.widget.Button

import com.bvblogic.nimbusnote.R
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.AbstSearchResultViewHolder

class HeaderItemSearchFeaturesCardViewHolder(itemView: View): AbstSearchResultViewHolder<HeaderItemSearchFeaturesCardViewHolder>(itemView) {

    override fun onBindViewHolder(holder: HeaderItemSearchFeaturesCardViewHolder?, item: SearchResultItem?, onClickListener: OnClickListener?, changeListener: OnExpandChangeListener?) {
        super.onBindViewHolder(holder, item, onClickListener, changeListener)

        // A null holder, view, button or listener skips the wiring; the lambda captures this
        // bind's item.
        holder?.itemView?.findViewById<Button>(R.id.btnLearnMore)?.setOnClickListener {
            onClickListener?.onItemClick(item)
        }
    }
}
