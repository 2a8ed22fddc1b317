/*
 * Shows one key as a radio button with its name. Tapping the button or the row container stores
 * that key's uuid on the adapter and rebinds the whole list, so the radio of the previously chosen
 * row unchecks.
 */
package co.lorretia.nimbusnote.crypt.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import co.lorretia.nimbusnote.crypt.adapter.SelectCryptKeyAdapter
import co.lorretia.nimbusnote.crypt.common.SelectKeyObj

import com.bvblogic.nimbusnote.R

class SelectKeyBaseItemViewHolder(parent: ViewGroup)
    : SelectKeyBaseViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_select_crypt_key_base, parent, false)
) {
    override fun getSelectionView(): View? = null

    override fun onBindViewHolder(viewHolder: SelectKeyBaseViewHolder, key: SelectKeyObj?, position: Int, adapter: SelectCryptKeyAdapter) {

        val selectedUuid = adapter.selectedUuid

        // The radio is checked when the adapter's selected uuid equals this item's uuid; a null
        // selection also checks rows whose key or uuid is null.
        viewHolder.itemView.findViewById<RadioButton>(R.id.rbSelected).isChecked = selectedUuid == key?.key?.uuid
        viewHolder.itemView.findViewById<TextView>(R.id.tvKeyName).text = key?.key?.name
        viewHolder.itemView.findViewById<RadioButton>(R.id.rbSelected).setOnClickListener {
            adapter.selectedUuid = key?.key?.uuid
            // Rebinding every row makes each radio reflect the new selection, not just the tapped
            // one.
            adapter.notifyDataSetChanged()
        }
        viewHolder.itemView.findViewById<LinearLayout>(R.id.llContainer).setOnClickListener {
            adapter.selectedUuid = key?.key?.uuid
            adapter.notifyDataSetChanged()
        }
    }
}
