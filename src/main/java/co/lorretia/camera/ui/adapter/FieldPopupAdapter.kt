/*
 * Backs a popup list whose first row is a header with edit and delete actions and whose remaining
 * rows are text menu entries. Assigning items prepends a header placeholder and refreshes the
 * list. View type 0 marks position 0 and selects the header layout, and every other position gets
 * a menu row. Header actions and row taps all report a string through one shared callback, which
 * must be set before taps reach anyone.
 */
package co.lorretia.camera.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvotro.cropper.R

class FieldPopupAdapter (val showCustomField: Boolean) : RecyclerView.Adapter<FieldPopupAdapter.BaseHolder> () {

    open class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class MenuItemHolder(itemView: View) : BaseHolder(itemView)

    class HeaderHolder(itemView: View) : BaseHolder(itemView)

    var items: MutableList<String> = ArrayList()
        set(value) {
            field = value
            // Position 0 is reserved for the header row
            field.add(0, "header")
            notifyDataSetChanged()
        }

    private var callback: ((String) -> Unit)? = null

    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        return if (viewType == 0) {
            HeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_header_popup_view, parent, false))
        } else {
            MenuItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_menu_popup_view, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        if (holder is HeaderHolder) {
            // Hides only the edit action when custom fields are off; the delete action stays
            // tappable either way.
            holder.itemView.findViewById<LinearLayout>(R.id.llEdit).visibility = if (showCustomField) View.VISIBLE else View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.llEdit).setOnClickListener {
                callback?.invoke(holder.itemView.resources.getString(R.string.ci_custom_field))
            }
            holder.itemView.findViewById<LinearLayout>(R.id.llDelete).setOnClickListener {
                callback?.invoke(holder.itemView.resources.getString(R.string.ci_delete_field))
            }
        } else if (holder is MenuItemHolder) {
            holder.itemView.findViewById<TextView>(R.id.tvText).text = items[position]
            holder.itemView.findViewById<LinearLayout>(R.id.llContainer).setOnClickListener {
                callback?.invoke(items[position])
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }
    }
}
