/*
 * Gives each row of the key-picking list its view holder by row kind, so the adapter needs no type
 * switch: the adapter asks for a view type, creates holders from it, and passes each bind on to
 * the holder.
 */
package co.lorretia.nimbusnote.crypt.adapter

import android.view.ViewGroup

import co.lorretia.nimbusnote.crypt.adapter.viewholder.SelectKeyBaseItemViewHolder
import co.lorretia.nimbusnote.crypt.adapter.viewholder.SelectKeyBaseViewHolder
import co.lorretia.nimbusnote.crypt.adapter.viewholder.SelectKeyCreateNewViewHolder
import co.lorretia.nimbusnote.crypt.adapter.viewholder.SelectKeyTipViewHolder
import co.lorretia.nimbusnote.crypt.common.SelectKeyObj
import co.lorretia.nimbusnote.crypt.common.SelectKeyType

/**
 * One row kind per SelectKeyType: the tip, a key, and the row that creates a new key. The view
 * type is the kind's ordinal.
 */
object SelectCryptKeyFactory {

    fun getItemViewType(item: SelectKeyObj): Int = item.type.ordinal

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectKeyBaseViewHolder {
        // The view type is turned back into a kind by index, so only ints made by getItemViewType
        // are valid here.
        return when (SelectKeyType.values()[viewType]) {
            SelectKeyType.TIP -> SelectKeyTipViewHolder(parent)
            SelectKeyType.CREATE_NEW -> SelectKeyCreateNewViewHolder(parent)
            SelectKeyType.BASE -> SelectKeyBaseItemViewHolder(parent)
        }
    }

    fun onBindViewHolder(viewHolder: SelectKeyBaseViewHolder?, item: SelectKeyObj, position: Int, adapter: SelectCryptKeyAdapter) {
        // A null holder binds nothing.
        viewHolder?.onBindViewHolder(viewHolder, item, position, adapter)
    }
}
