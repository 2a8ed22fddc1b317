/*
 * Row that shows a hint followed by a highlighted learn-more phrase, built as HTML and shown in
 * one TextView. Taps on the row container reach the adapter's click listener with this item.
 */
package co.lorretia.nimbusnote.crypt.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.lorretia.nimbusnote.crypt.adapter.SelectCryptKeyAdapter
import co.lorretia.nimbusnote.crypt.common.SelectKeyObj
import co.lorretia.note.utils.HtmlCompat

import com.bvblogic.nimbusnote.R

class SelectKeyTipViewHolder(item: ViewGroup)
    : SelectKeyBaseViewHolder(
        LayoutInflater.from(item.context).inflate(R.layout.item_select_crypt_key_tip, item, false)
) {
    override fun getSelectionView(): View? = null

    override fun onBindViewHolder(viewHolder: SelectKeyBaseViewHolder, key: SelectKeyObj?, position: Int, adapter: SelectCryptKeyAdapter) {
        val context = viewHolder.itemView.context
        // The tip fills the first %s and the learn-more text fills the second; only the second
        // sits inside the font tag, so only that phrase takes the colour.
        viewHolder.itemView.findViewById<TextView>(R.id.tvTipText).text = HtmlCompat.fromHtml(String.format("%s <font color='#009eb7'>%s</font>"
                , context.getString(com.selvotro.cropper.R.string.dialog_select_key_tip)
                , context.getString(com.selvotro.cropper.R.string.dialog_select_key_tip_learn_more)
        ))

        onClick(key, adapter.getOnClickListener())
    }
}
