/*
 * Wraps an optional key with a row type and a mutable selected flag, identified for selection by
 * the key's uuid.
 */
package co.lorretia.nimbusnote.crypt.common

import co.lorretia.nimbusnote.db.table.KeyObj
import co.lorretia.note.adapter.base.SelectionViewHolder

data class SelectKeyObj(val type: SelectKeyType,
                        val key: KeyObj? = null,
                        var state: Boolean = false)
    : SelectionViewHolder.SelectionInfo {

    override fun isSelectInList() = true

    /**
     * Returns null when no key is held.
     */
    override fun getSelectionId() = key?.uuid
}
