/*
 * Row that offers to create a key. Taps on its container go to the adapter's click listener, and
 * its label is a first-key prompt when the user has no keys or a new-key prompt otherwise.
 */
package co.lorretia.nimbusnote.crypt.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.lorretia.nimbusnote.crypt.adapter.SelectCryptKeyAdapter
import co.lorretia.nimbusnote.crypt.common.SelectKeyObj
import co.lorretia.note.db.dao.DaoProvider

import com.bvblogic.nimbusnote.R

class SelectKeyCreateNewViewHolder(item: ViewGroup)
    : SelectKeyBaseViewHolder(
        LayoutInflater.from(item.context).inflate(R.layout.item_select_crypt_key_create, item, false)
) {

    override fun getSelectionView(): View? = null

    override fun onBindViewHolder(viewHolder: SelectKeyBaseViewHolder, key: SelectKeyObj?, position: Int, adapter: SelectCryptKeyAdapter) {
        onClick(key, adapter.getOnClickListener())
        // The key count is read from the DAO on every bind, so the label follows keys added or
        // removed once the list is rebound.
        viewHolder.itemView.findViewById<TextView>(R.id.tvText).setText(if (DaoProvider.getKeyObjDao().getUserAllKeysCount() == 0L) com.selvotro.cropper.R.string.dialog_create_first_key else com.selvotro.cropper.R.string.dialog_create_new_key)
    }
}
