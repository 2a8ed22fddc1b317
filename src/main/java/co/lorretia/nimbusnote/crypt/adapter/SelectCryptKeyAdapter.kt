/*
 * Feeds key-picker items into a selectable recycler list and passes view type, creation and
 * binding on to SelectCryptKeyFactory. The chosen key is kept as a uuid in selectedUuid, which the
 * bound view holders read and overwrite when a row is tapped.
 */
package co.lorretia.nimbusnote.crypt.adapter

import android.content.Context
import android.view.ViewGroup

import co.lorretia.nimbusnote.crypt.adapter.viewholder.SelectKeyBaseViewHolder
import co.lorretia.nimbusnote.crypt.common.SelectKeyObj
import co.lorretia.nimbusnote.crypt.common.SelectKeyType
import co.lorretia.note.adapter.SelectableRecyclerAdapter

class SelectCryptKeyAdapter(ctx: Context) : SelectableRecyclerAdapter<SelectKeyBaseViewHolder, SelectKeyObj>(ctx) {

    override fun withTopMargin() = false
    /**
     * Null means nothing is chosen, and then getSelectKeyObj matches a BASE item whose key or uuid
     * is null.
     */
    var selectedUuid: String? = null

    // Returns the base key item whose key uuid matches the selected uuid
    fun getSelectKeyObj(): SelectKeyObj? {
        // Scans in list order and returns the first match, so with duplicate uuids the earliest
        // item wins.
        items.forEach {
            if (it.type == SelectKeyType.BASE && it.key?.uuid == selectedUuid) {
                return it
            }
        }

        return null
    }

    override fun getItemViewType(position: Int): Int {
        return SelectCryptKeyFactory.getItemViewType(items[position])
    }

    override fun onBindViewHolder(viewHolder: SelectKeyBaseViewHolder?, item: SelectKeyObj, position: Int) {
        SelectCryptKeyFactory.onBindViewHolder(viewHolder, item, position, this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectKeyBaseViewHolder {
        return SelectCryptKeyFactory.onCreateViewHolder(parent, viewType)
    }
}
