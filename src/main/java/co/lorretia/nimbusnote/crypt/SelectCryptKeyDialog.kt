package co.lorretia.nimbusnote.crypt

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.nimbusnote.crypt.adapter.SelectCryptKeyAdapter
import co.lorretia.nimbusnote.crypt.common.SelectKeyObj
import co.lorretia.nimbusnote.crypt.common.SelectKeyType
import co.lorretia.note.adapter.SelectableRecyclerAdapter
import co.lorretia.note.utils.AppConf

import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R

import kotlin.jvm.JvmStatic

/**
 * Lets the user pick the key a note is encrypted with: the account's keys (the newest checked
 * first), the row that creates a new key and, while enabled, the encryption tip. Picking a key
 * and confirming, or tapping the tip or the create row, closes the dialog and hands the item to
 * the callback.
 */
object SelectCryptKeyDialog {

    @JvmStatic
    fun show(ctx: Context, callback: (item: SelectKeyObj) -> Boolean): MaterialDialog {
        val keys = NoteCryptManager().getAllKeys()

        val items = ArrayList<SelectKeyObj>()
        if (AppConf.get().isNeedToShowSelectCryptKeyDialogTip) {
            items.add(SelectKeyObj(SelectKeyType.TIP))
        }
        keys.forEach { items.add(SelectKeyObj(SelectKeyType.BASE, it)) }
        items.add(SelectKeyObj(SelectKeyType.CREATE_NEW))

        val adapter = SelectCryptKeyAdapter(ctx)
        adapter.selectedUuid = keys.firstOrNull()?.uuid
        adapter.setItems(items)

        val list = RecyclerView(ctx)
        list.layoutManager = LinearLayoutManager(ctx)
        list.adapter = adapter

        val builder = BaseDialogCompat.getIntance(ctx)
                .title(R.string.dialog_select_crypt_key)
                .customView(list, false)
                .autoDismiss(false)
                .negativeText(R.string.text_cancel)
                .onNegative { dialog, _ -> dialog.dismiss() }
        if (keys.isNotEmpty()) {
            builder.positiveText(R.string.text_ok_change_tags_activity)
                    .onPositive { dialog, _ ->
                        adapter.getSelectKeyObj()?.let {
                            dialog.dismiss()
                            callback(it)
                        }
                    }
        }
        val dialog = builder.build()

        adapter.onClickListener = object : SelectableRecyclerAdapter.OnClickListener<SelectKeyObj> {
            override fun onItemClickListener(selectionInfo: SelectKeyObj) {
                dialog.dismiss()
                callback(selectionInfo)
            }

            override fun onItemLongClickListener(selectionInfo: SelectKeyObj) {
            }
        }
        dialog.show()
        return dialog
    }
}
