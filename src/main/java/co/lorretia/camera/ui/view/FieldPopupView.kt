/*
 * Inflates a popup layout holding a RecyclerView and fills it with the ci_items string array
 * through a FieldPopupAdapter. Until iniPopup runs, the list has no adapter. Items tapped in the
 * adapter are forwarded to the callback stored by setCallback.
 */
package co.lorretia.camera.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lorretia.camera.ui.adapter.FieldPopupAdapter
import com.selvotro.cropper.R

class FieldPopupView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(ctx, attrs, defStyleAttr) {
    private var callback: ((String)->Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_field_popup_view, this, true)
    }

    /**
     * Each call builds a new adapter and layout manager, replacing any earlier ones.
     * showCustomField is passed straight to the adapter.
     */
    fun iniPopup(showCustomField: Boolean){
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        val adapter = FieldPopupAdapter(showCustomField)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.items = resources.getStringArray(R.array.ci_items).toMutableList()

        // Wrapping the field, rather than passing it in, means the callback is read at tap time. A
        // later setCallback still takes effect, and taps before any callback is set are dropped.
        adapter.setCallback { item ->
            callback?.invoke(item)
        }
    }

    fun setCallback(callback: ((String)->Unit)){
        this.callback = callback
    }
}
