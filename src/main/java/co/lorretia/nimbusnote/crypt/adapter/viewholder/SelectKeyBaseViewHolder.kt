/*
 * Base for the key-picker rows. Each subclass binds itself through onBindViewHolder with the
 * adapter, and it can call onClick to route taps on its llContainer view to the adapter's
 * listener.
 */
package co.lorretia.nimbusnote.crypt.adapter.viewholder

import android.view.View

import co.lorretia.nimbusnote.crypt.adapter.SelectCryptKeyAdapter
import co.lorretia.nimbusnote.crypt.common.SelectKeyObj
import co.lorretia.note.adapter.SelectableRecyclerAdapter
import co.lorretia.note.adapter.base.SelectionViewHolder

import com.bvblogic.nimbusnote.R

abstract class SelectKeyBaseViewHolder(item: View) : SelectionViewHolder(item) {

    private val llContainer = item.findViewById<View>(R.id.llContainer)

    abstract fun onBindViewHolder(viewHolder: SelectKeyBaseViewHolder, key: SelectKeyObj?, position: Int, adapter: SelectCryptKeyAdapter)

    protected fun onClick(key: SelectKeyObj?, onClickListener: SelectableRecyclerAdapter.OnClickListener<SelectKeyObj>?) {
        // If a layout has no llContainer, this is null and no listener is set.
        llContainer?.setOnClickListener {
            onClickListener?.onItemClickListener(key)
        }
    }
}
