/*
 * Shows a fixed palette of colors as a selectable RecyclerView list and reports the chosen color
 * to a Listener. Tapping an item calls setActive, which stores the color, rebinds every item so
 * only the matching one is activated, and then notifies the listener. Color.TRANSPARENT stands for
 * "no color" and is drawn as a crossed circle tinted with a theme color instead of a filled
 * ellipse.
 */
package co.lorretia.nimbusnote.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import co.lorretia.nimbusnote.extensions.getThemeColor
import com.bvblogic.nimbusnote.R

class AdapterChoiceColor(val listener: Listener) : RecyclerView.Adapter<AdapterChoiceColor.ViewHolder>() {

    val colors = arrayListOf(Color.TRANSPARENT,
            Color.parseColor("#ED5454"),
            Color.parseColor("#FDA639"),
            Color.parseColor("#FAC92F"),
            Color.parseColor("#42A5F5"),
            Color.parseColor("#5573A7"),
            Color.parseColor("#B39DDB"),
            Color.parseColor("#8BC34A"))

    var activeColor: Int = Color.TRANSPARENT
        private set

    init {
        // Ids come from the color values themselves in getItemId, which works only while every
        // palette entry is distinct.
        setHasStableIds(true)
    }

    fun setActive(color: Int?) {
        // A null color maps to transparent, so "unset" and "no color" are the same state. The
        // listener fires even when the color did not change.
        activeColor = color ?: Color.TRANSPARENT
        notifyDataSetChanged()
        listener.onChoiceColor(activeColor)
    }

    override fun getItemId(position: Int): Long {
        // Color ints convert to Long by sign extension, e.g. Color.TRANSPARENT (0) gives id 0,
        // while opaque colors give negative ids.
        return colors[position].toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_color_choice, parent, false))

    override fun getItemCount() = colors.size

    override fun onBindViewHolder(vh: ViewHolder, pos: Int) {
        val currColor = colors[pos]

        with(vh.itemView) {
            isActivated = currColor == activeColor
        }

        val isColorless = currColor == Color.TRANSPARENT
        val drawable = ContextCompat.getDrawable(vh.ivPreview.context,
                if (isColorless) R.drawable.ic_circle_crossed else R.drawable.ic_ellipse)!!
        // Tinting the colorless icon with its own transparent value would make it invisible, so a
        // theme color is used instead.
        val tintColor = if (isColorless) { vh.itemView.context.getThemeColor(com.selvotro.cropper.R.attr.ico_color_primary) } else { currColor }
        DrawableCompat.setTint(drawable, tintColor)
        vh.ivPreview.setImageDrawable(drawable)

        // The lambda captures this row's color at bind time.
        vh.itemView.setOnClickListener { setActive(currColor) }
    }

    class ViewHolder(root: View, val ivPreview: ImageView = root.findViewById(R.id.iv_preview)) : RecyclerView.ViewHolder(root)

    interface Listener {
        fun onChoiceColor(color: Int)
    }
}
